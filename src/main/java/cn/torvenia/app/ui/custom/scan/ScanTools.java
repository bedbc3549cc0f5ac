/*
 * Reads the text of a QR or other barcode through ZXing in two ways. scanCode posts to the view's
 * thread, renders the view into a bitmap, wraps its pixels in an RGBLuminanceSource and passes
 * that to decode. It then calls back with the text or a fixed message. decode can also take a
 * luminance source built elsewhere, such as from a camera frame, and returns null when nothing is
 * found.
 */
package cn.torvenia.app.ui.custom.scan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码识别: 识别控件当前画面(如网页里的二维码图片)或相机一帧画面中的二维码
 */
public class ScanTools {

    public interface ScanCall {
        /**
         * 识别出的文字, 没有二维码时是提示语
         */
        void getCode(String msg);
    }

    /**
     * 识别控件当前显示内容里的二维码, 在主线程取画面并回调(可从任意线程调用)
     */
    public static void scanCode(final View view, final ScanCall call) {
        // post runs the work on the UI thread after what is already queued, so both drawing the
        // view and the callback happen there.
        view.post(new Runnable() {
            @Override
            public void run() {
                String code = null;
                int width = view.getWidth();
                int height = view.getHeight();
                // A view that has not been laid out has zero size. No bitmap is made, and the
                // callback gets the not-found message.
                if (width > 0 && height > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                    // One int per pixel. Example: a 1080x1920 view needs 2,073,600 ints, about 8
                    // MB.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    // The pixels are already copied into the array, so the bitmap can be recycled
                    // before decoding starts.
                    bitmap.recycle();
                    code = decode(new RGBLuminanceSource(width, height, pixels));
                }
                call.getCode(code != null ? code : "未识别到二维码");
            }
        });
    }

    /**
     * 识别一帧灰度画面, 没有二维码时返回 null
     */
    public static String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER spends more time searching for a code. CHARACTER_SET tells the reader how to
        // decode byte content into text.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            // No code found gives null here, which scanCode turns into the not-found message.
            return null;
        }
    }
}
