/*
 * Holds the app authentication reply as a single data string, read through getData.
 */
package cn.torvenia.app.common.entity;

/**
 * 应用认证(auth) data为接口的token
 */
public class TokenEntity {

    private String data;

    public String getData() {
        return data;
    }
}
