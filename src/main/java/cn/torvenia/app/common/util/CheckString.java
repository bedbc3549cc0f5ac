/*
 * Static format checks that return false for null instead of throwing.
 */
package cn.torvenia.app.common.util;

/**
 * 字符串格式校验
 */
public class CheckString {

    private CheckString() {

    }

    /**
     * 手机号: 1开头的11位数字
     */
    public static boolean checkTel(String tel) {
        // matches needs the whole string: "12345678901" passes, while "+12345678901" or twelve
        // digits fail.
        return tel != null && tel.matches("1\\d{10}");
    }

    /**
     * 邮箱地址
     */
    public static boolean checkEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }
}
