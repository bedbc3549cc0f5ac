/*
 * Holds a single auth token read from the token reply.
 */
package cn.torvenia.app.common.entity;

/**
 * 商城的token(getToken)
 */
public class BizTokenEntity {

    private String auth_token;

    public String getAuth_token() {
        return auth_token;
    }
}
