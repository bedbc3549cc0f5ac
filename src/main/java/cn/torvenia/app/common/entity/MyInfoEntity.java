/*
 * Parses the personal info JSON into a new entity of eight string fields, one per key. Each is
 * read with optString, so a missing key yields an empty string rather than an error; only
 * malformed JSON makes getEntity throw.
 */
package cn.torvenia.app.common.entity;

import org.json.JSONObject;

/**
 * 个人信息(myinfo.wb)
 */
public class MyInfoEntity {

    private String head;
    private String head_pic_n;
    private String login_name;
    private String sign_word;
    private String tel;
    private String realName;
    private String sex;
    private String brithday;

    public MyInfoEntity getEntity(String mJson) throws Exception {
        JSONObject obj = new JSONObject(mJson);
        MyInfoEntity entity = new MyInfoEntity();
        entity.head = obj.optString("head");
        entity.head_pic_n = obj.optString("head_pic_n");
        entity.login_name = obj.optString("login_name");
        entity.sign_word = obj.optString("sign_word");
        entity.tel = obj.optString("tel");
        // The key is all lower case "realname" while the field is camel case.
        entity.realName = obj.optString("realname");
        entity.sex = obj.optString("sex");
        // The key string is spelled "brithday", and getBrithday returns whatever was read under
        // that exact key.
        entity.brithday = obj.optString("brithday");
        return entity;
    }

    public String getHead() {
        return head;
    }

    public String getHead_pic_n() {
        return head_pic_n;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getSign_word() {
        return sign_word;
    }

    public String getTel() {
        return tel;
    }

    public String getRealName() {
        return realName;
    }

    public String getSex() {
        return sex;
    }

    public String getBrithday() {
        return brithday;
    }
}
