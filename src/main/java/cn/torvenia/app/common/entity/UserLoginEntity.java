/*
 * Holds the reply of both phone login and third-party login, which share one data shape. Which ID
 * field carries the user depends on the login path, so code reading it must know which call
 * produced the entity.
 */
package cn.torvenia.app.common.entity;

/**
 * 手机号登录(phone_auth)和第三方登录(thirdUserLogin)的返回
 */
public class UserLoginEntity {

    private String success;
    private String msg;
    private DataBean data;

    public String getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * 用户 手机号登录读id 第三方登录读user_id
     */
    public static class DataBean {

        private String id;
        private String user_id;
        private String tel;
        private String name;
        private String head_pic_path;

        public String getId() {
            return id;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getTel() {
            return tel;
        }

        public String getName() {
            return name;
        }

        public String getHead_pic_path() {
            return head_pic_path;
        }
    }
}
