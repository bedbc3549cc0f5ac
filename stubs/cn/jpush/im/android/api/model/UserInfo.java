/*
 * Stand-in for UserInfo (JMessage Android SDK, not served by any registry): an IM user as
 * JMessageClient.getMyInfo gives it.
 */
package cn.jpush.im.android.api.model;

public class UserInfo {

    private final long userID;
    private final String userName;
    private final String appKey;

    public UserInfo(long userID, String userName, String appKey) {
        this.userID = userID;
        this.userName = userName;
        this.appKey = appKey;
    }

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    /** No nickname is ever set, so it is the empty string. */
    public String getNickname() {
        return "";
    }

    public String getAppKey() {
        return appKey;
    }
}
