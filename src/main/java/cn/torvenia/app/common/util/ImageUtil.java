/*
 * Bitmap helpers that each work alone: decode a file at reduced resolution, save as quality-80
 * JPEG, stretch to exact dimensions, and re-encode as JPEG at falling quality until the bytes are
 * near 100 KB. The one-argument getSmallBitmap delegates with a 480x800 target.
 */
package cn.torvenia.app.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理 缩放 压缩 保存
 */
public class ImageUtil {

    private ImageUtil() {

    }

    /**
     * 按480x800读取缩小的图片
     */
    public static Bitmap getSmallBitmap(String filePath) {
        return getSmallBitmap(filePath, 480, 800);
    }

    /**
     * 按目标宽高计算采样率 读取缩小的图片
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes bounds only, filling outWidth and outHeight without allocating
        // pixels, so the sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
            int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
            // The smaller rounded ratio is used, so the sample size follows the side closer to its
            // target; e.g. 1920x2560 against 480x800 gives width ratio 4 and height ratio
            // round(3.2)=3, so 3. A side far below its target can round to 0, which the decoder
            // treats as 1.
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 保存为JPEG文件
     */
    public static void savaImage(Context context, Bitmap bitmap, String filePath) {
        try {
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Quality 80 JPEG is written straight into the file stream, which is then flushed and
            // closed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缩放到指定宽高
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Separate x and y factors stretch to exactly width by height without keeping the aspect
        // ratio; e.g. 200x100 to 100x100 scales x by 0.5 and y by 1.0.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // The true flag filters the resampled pixels for smoother output.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 质量压缩到100KB以内
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Quality drops by 10 from 100 while the size in whole KB exceeds 100, and never below 10;
        // e.g. still too big at 20, it is encoded once more at 10 and kept. Integer division means
        // anything under 101 KB passes.
        while (baos.toByteArray().length / 1024 > 100 && options > 10) {
            // The buffer is reset so each attempt starts empty instead of appending to the
            // previous encoding.
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // The result is a new Bitmap decoded from the final JPEG bytes, so it carries the
        // compression loss at the same pixel size.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
    }
}
