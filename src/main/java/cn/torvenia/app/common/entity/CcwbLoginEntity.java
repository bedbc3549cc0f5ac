/*
 * Holder for a third-party login result (login_type WX, SINA or QQ), plus a machine ID and
 * coordinates, that is turned into JSON for a web page. It has only setters, so its field names
 * are the JSON keys the page receives, and renaming a field changes those keys.
 */
package cn.torvenia.app.common.entity;

/**
 * 第三方登录的用户信息 转成JSON交给网页 login_type: WX SINA QQ
 */
public class CcwbLoginEntity {

    private String login_id;
    private String login_name;
    private String head_pic;
    private String login_type;
    private String cw_machine_id;
    /**
     * Latitude and longitude are carried as strings, not numbers, so they appear in the JSON as
     * text.
     */
    private String cw_latitude;
    private String cw_longitude;

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public void setCw_machine_id(String cw_machine_id) {
        this.cw_machine_id = cw_machine_id;
    }

    public void setCw_latitude(String cw_latitude) {
        this.cw_latitude = cw_latitude;
    }

    public void setCw_longitude(String cw_longitude) {
        this.cw_longitude = cw_longitude;
    }
}
