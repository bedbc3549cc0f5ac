/*
 * Holds user info passed from the web login, but its only parser reads the older reply with just
 * success and msg.
 */
package cn.torvenia.app.common.entity;

import org.json.JSONObject;

/**
 * 网页登录后传来的用户信息(getUserInfo)
 */
public class LoginEntity {

    private String success;
    private String msg;
    private String user_id;
    private String name;
    private String head_pic_path;
    private String bg_pic_path;

    /**
     * 旧版本注册接口的返回(success, msg)
     */
    public LoginEntity getEntity(String mJson) throws Exception {
        // Only success and msg are read, so user_id, name and both picture paths stay null in the
        // returned entity; missing keys give empty strings and invalid JSON throws.
        JSONObject obj = new JSONObject(mJson);
        LoginEntity entity = new LoginEntity();
        entity.success = obj.optString("success");
        entity.msg = obj.optString("msg");
        return entity;
    }

    public String getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getHead_pic_path() {
        return head_pic_path;
    }

    public String getBg_pic_path() {
        return bg_pic_path;
    }
}
