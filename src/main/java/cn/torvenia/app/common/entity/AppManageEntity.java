/*
 * Reply to a sort-order update, holding a success flag and a message as read-only strings.
 */
package cn.torvenia.app.common.entity;

/**
 * 应用号排序(updateAppSortIndex)的返回
 */
public class AppManageEntity {

    private String success;
    private String msg;

    public String getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
