/*
 * Turns a picked Uri into a local path. A file Uri returns its own path. A content Uri is queried
 * for the media DATA column. Any other scheme, or a query that fails or finds no value, gives an
 * empty string.
 */
package cn.torvenia.app.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选择文件返回的Uri转为本地文件路径 无法取得时返回""
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the first row's single projected column is read; a null value leaves path
                // as the empty string.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    path = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally, so it is released even when the query or the
                // read throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }
}
