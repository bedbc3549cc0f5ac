/*
 * Common reply fields, a success flag, a message and an ID, all strings with getters and setters,
 * so they can be filled by a mapper or by hand.
 */
package cn.torvenia.app.common.entity;

/**
 * 接口返回的公共字段
 */
public class BaseEntity {

    private String success;
    private String msg;
    private String id;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
