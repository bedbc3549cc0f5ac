/*
 * Holds one reply on a news item and turns a server JSON reply list into these objects.
 * getListEntity is an instance method that does not use its own fields: it reads the "newslist"
 * array and fills a fresh ReplyEntity for each element through the setters. newsid, index and
 * channel_id are left unset by that parser.
 */
package cn.torvenia.app.common.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据实体(JSON解析实体)
 */
public class ReplyEntity extends BaseEntity {

    /**
     * replyinfo and reply_contnet are filled from two separate JSON keys of the same list element,
     * so they can differ.
     */
    private String replyinfo;
    private String replyTime;
    private String replyid;
    private String memberid;
    private String channel_id;

    private String headPic;
    private String userName;

    private String reply_memberid;//回复会员id
    private String reply_userhead;//回复头像
    private String reply_nickname;//回复昵称
    private String reply_contnet;//回复内容

    /**
     * getListEntity never fills newsid or index, so they stay null unless a caller sets them.
     */
    private String newsid;
    private String index;


    //解析"newslist"中的回复列表
    public ArrayList<ReplyEntity> getListEntity(String strJson) throws Exception {
        // Keys are read with optString, so a missing key yields an empty string rather than null.
        // Input that is not a JSON object, or that has no "newslist" array, throws JSONException.
        // An empty array gives an empty list.
        ArrayList<ReplyEntity> listReply = new ArrayList<ReplyEntity>();
        JSONObject jsonobject = new JSONObject(strJson);
        JSONArray jsonarray = jsonobject.getJSONArray("newslist");
        for (int i = 0; i < jsonarray.length(); i++) {
            // The cast assumes every array element is an object; any other element type throws
            // ClassCastException.
            JSONObject jsonObj = (JSONObject) jsonarray.get(i);
            ReplyEntity entity = new ReplyEntity();
            entity.setId(jsonObj.optString("id"));
            entity.setReplyinfo(jsonObj.optString("replyinfo"));
            entity.setMemberid(jsonObj.optString("memberid"));
            // Several JSON keys differ from the field names: "nickname" fills userName, "userhead"
            // fills headPic and "time" fills replyTime.
            entity.setUserName(jsonObj.optString("nickname"));
            entity.setReply_contnet(jsonObj.optString("reply_contnet"));
            entity.setReplyTime(jsonObj.optString("time"));
            entity.setReplyid(jsonObj.optString("replyid"));
            entity.setHeadPic(jsonObj.optString("userhead"));
            entity.setReply_userhead(jsonObj.optString("reply_userhead"));
            entity.setReply_nickname(jsonObj.optString("reply_nickname"));
            entity.setReply_memberid(jsonObj.optString("reply_memberid"));
            listReply.add(entity);
        }
        return listReply;
    }

    public String getReplyinfo() {
        return replyinfo;
    }

    public void setReplyinfo(String replyinfo) {
        this.replyinfo = replyinfo;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public String getReply_memberid() {
        return reply_memberid;
    }

    public void setReply_memberid(String reply_memberid) {
        this.reply_memberid = reply_memberid;
    }

    public String getReply_userhead() {
        return reply_userhead;
    }

    public void setReply_userhead(String reply_userhead) {
        this.reply_userhead = reply_userhead;
    }

    public String getReply_nickname() {
        return reply_nickname;
    }

    public void setReply_nickname(String reply_nickname) {
        this.reply_nickname = reply_nickname;
    }

    public String getReply_contnet() {
        return reply_contnet;
    }

    public void setReply_contnet(String reply_contnet) {
        this.reply_contnet = reply_contnet;
    }

    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getReplyid() {
        return replyid;
    }

    public void setReplyid(String replyid) {
        this.replyid = replyid;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }
}
