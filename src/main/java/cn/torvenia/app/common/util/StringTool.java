/*
 * Builds random strings of uppercase letters and digits.
 */
package cn.torvenia.app.common.util;

import java.util.Random;

/**
 * 字符串工具
 */
public class StringTool {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * 指定长度的随机字母数字串
     */
    public static String getRandom(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 36 in CHARS; a length of zero or less
            // gives an empty string.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
