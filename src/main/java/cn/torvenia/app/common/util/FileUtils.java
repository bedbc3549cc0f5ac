/*
 * Deletes a file if it exists, and writes a string to a file as UTF-8 bytes after creating any
 * missing parent directories; write failures are printed, not thrown.
 */
package cn.torvenia.app.common.util;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件写入与删除
 */
public class FileUtils {

    private FileUtils() {

    }

    public static void delFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 写入文本文件(UTF-8) 目录不存在时先创建
     */
    public static void writeText(String path, String text) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            // No append flag is passed, so an existing file is overwritten from the start.
            FileOutputStream out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
