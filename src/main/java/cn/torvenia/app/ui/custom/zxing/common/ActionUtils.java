/*
 * One ACTION_PICK intent restricted to external images; the calling activity must read the picked
 * URI from the returned data itself.
 */
package cn.torvenia.app.ui.custom.zxing.common;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 打开系统相册选图, 结果回到 onActivityResult(requestCode)
 */
public class ActionUtils {

    public static void startActivityForGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // setDataAndType sets both at once, because a separate setType call would clear the data
        // URI and setData would clear the type.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
