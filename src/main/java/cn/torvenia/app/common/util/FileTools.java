/*
 * Static helpers to check for, read and delete files.
 */
package cn.torvenia.app.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 文件读取
 */
public class FileTools {

    private FileTools() {

    }

    public static boolean isExists(File file) {
        return file != null && file.exists();
    }

    /**
     * 读取文本文件(UTF-8) 读不到时返回""
     */
    public static String readTxtFile(File file) {
        try {
            // A missing file makes FileInputStream throw, which lands in the catch and gives "".
            return readTxtFile(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 读取文本流(UTF-8)并关闭 读不到时返回""
     */
    public static String readTxtFile(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Copies in 4096 byte chunks until read returns -1, then decodes all bytes at once, so
            // a multi-byte character split across chunks is still decoded whole.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 删除文件或整个文件夹(连同其中内容)
     */
    public static void deleteRecursively(File file) {
        // listFiles returns null for a plain file, so only directories recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because a directory must be empty before delete can remove it.
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
