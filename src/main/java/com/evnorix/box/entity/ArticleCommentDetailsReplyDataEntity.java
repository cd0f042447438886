/*
 * Holds one reply in a comment thread: who wrote it, whom it answers, its text, its up and down
 * counts and its time. ArticleCommentDetailsReplyDataHandleEntity fills every field through the
 * setters from one element of the reply array. A new field therefore needs both a setter here and
 * a matching read there. toString prints all twelve fields, quoting the strings.
 */
package com.evnorix.box.entity;

/**
 * Two users share this class: the Reply* fields describe the author and the ReplyBy* fields
 * describe the user being answered. Only the author has an icon URL.
 */
public class ArticleCommentDetailsReplyDataEntity {

    //回复盖楼编号
    private String replyId;
    //回复者的用户ID
    private String replyUserId;
    //回复者的昵称
    private String replyUserName;
    //回复者的用户等级
    private String replyUserLevel;
    //回复者的用户头像
    private String replyUserIconUrl;
    //被回复者的用户ID
    private String replyByUserId;
    //被回复者的昵称
    private String replyByUserName;
    //被回复者的用户等级
    private String replyByUserLevel;
    //回复内容
    private String replyContent;
    //赞的人数
    private int replyFavourCount;
    //踩的人数
    private int replyOpposeCount;
    //回复时间
    private long replyReleaseTime;

    /**
     * The getters and setters store and return values exactly as given, with no trimming or null
     * checks.
     */
    public String getReplyByUserId() {
        return replyByUserId;
    }

    public String getReplyByUserLevel() {
        return replyByUserLevel;
    }

    public String getReplyByUserName() {
        return replyByUserName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public int getReplyFavourCount() {
        return replyFavourCount;
    }

    public String getReplyId() {
        return replyId;
    }

    public int getReplyOpposeCount() {
        return replyOpposeCount;
    }

    public long getReplyReleaseTime() {
        return replyReleaseTime;
    }

    public String getReplyUserIconUrl() {
        return replyUserIconUrl;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public String getReplyUserLevel() {
        return replyUserLevel;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyByUserId(String replyByUserId) {
        this.replyByUserId = replyByUserId;
    }

    public void setReplyByUserLevel(String replyByUserLevel) {
        this.replyByUserLevel = replyByUserLevel;
    }

    public void setReplyByUserName(String replyByUserName) {
        this.replyByUserName = replyByUserName;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    /**
     * The counts are plain ints read with optInt, so an absent up or down key gives 0 rather than
     * an error.
     */
    public void setReplyFavourCount(int replyFavourCount) {
        this.replyFavourCount = replyFavourCount;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setReplyOpposeCount(int replyOpposeCount) {
        this.replyOpposeCount = replyOpposeCount;
    }

    /**
     * The value comes from create_time via optLong, so a missing or non-numeric value becomes 0.
     */
    public void setReplyReleaseTime(long replyReleaseTime) {
        this.replyReleaseTime = replyReleaseTime;
    }

    public void setReplyUserIconUrl(String replyUserIconUrl) {
        this.replyUserIconUrl = replyUserIconUrl;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public void setReplyUserLevel(String replyUserLevel) {
        this.replyUserLevel = replyUserLevel;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    /**
     * Strings appear in single quotes and numbers appear bare, so a null string prints as 'null'
     * and an empty one as ''.
     */
    @Override
    public String toString() {
        return "ArticleCommentDetailsReplyDataEntity{" +
                "replyId='" + replyId + '\'' +
                ", replyUserId='" + replyUserId + '\'' +
                ", replyUserName='" + replyUserName + '\'' +
                ", replyUserLevel='" + replyUserLevel + '\'' +
                ", replyUserIconUrl='" + replyUserIconUrl + '\'' +
                ", replyByUserId='" + replyByUserId + '\'' +
                ", replyByUserName='" + replyByUserName + '\'' +
                ", replyByUserLevel='" + replyByUserLevel + '\'' +
                ", replyContent='" + replyContent + '\'' +
                ", replyFavourCount=" + replyFavourCount +
                ", replyOpposeCount=" + replyOpposeCount +
                ", replyReleaseTime=" + replyReleaseTime +
                '}';
    }
}
