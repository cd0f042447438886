/*
 * Holds one article comment and its replies as read from a server response. Plain setters and
 * getters carry the comment's own fields. setCommentReplyContentSplitStr turns the raw reply
 * string into one entry per reply. Each indexed getter then splits one entry on "%%%" on every
 * call and returns one field by position: 0 is the reply id, 1 and 2 the replier's id and name, 3
 * and 4 the id and name of the user replied to, and 5 the reply text. Before the split setter
 * runs, or after it gets an empty string, every indexed getter returns "".
 */
package com.evnorix.box.entity;

public class ArticleCommentsEntity {
    private String commentUserIconUrl;
    private String commentUserLevel;
    private String commentUserName;
    /**
     * ArticleCommentsHandleEntity fills this with optLong, so it is 0 when the source lacks
     * "create_time".
     */
    private long commentReleaseTime;
    private String commentContent;
    private int commentFavourCount;
    private int commentOpposeCount;

    private String commentUserId;

    /**
     * Holds one raw "%%%"-delimited reply per element, or null when there are no replies; fields
     * are parsed only when a getter asks for them.
     */
    private String[] commentReplyContentStrArr;
    private String commentId;

    /**
     * Kept as the server's string, unlike the int favour and oppose counts above it.
     */
    private String commentReplyCount;

    /**
     * index is not range-checked: it must be below the array length, and the entry must hold at
     * least four fields, or this throws.
     */
    public String getCommentByReplyUserId(int index) {
        return commentReplyContentStrArr == null ? "" : commentReplyContentStrArr[index].split("%%%")[3];
    }

    public String getCommentByReplyUserName(int index) {
        return commentReplyContentStrArr == null ? "" : commentReplyContentStrArr[index].split("%%%")[4];
    }

    public String getCommentContent() {
        return commentContent;
    }

    public int getCommentFavourCount() {
        return commentFavourCount;
    }

    public String getCommentId() {
        return commentId;
    }

    public int getCommentOpposeCount() {
        return commentOpposeCount;
    }

    public long getCommentReleaseTime() {
        return commentReleaseTime;
    }

    public String getCommentReplyContent(int index) {
        // Field 5 is the last one read, so reply text that itself contains "%%%" comes back cut at
        // its first "%%%".
        return commentReplyContentStrArr == null ? "" : commentReplyContentStrArr[index].split("%%%")[5];
    }

    public String[] getCommentReplyContentStrArr() {
        return commentReplyContentStrArr;
    }

    public String getCommentReplyCount() {
        return commentReplyCount;
    }

    public String getCommentReplyId(int index) {
        // Example: the entry "12%%%7%%%Ann%%%3%%%Bob%%%hi" gives reply id "12", replier name
        // "Ann", replied-to name "Bob" and reply text "hi".
        return commentReplyContentStrArr == null ? "" : commentReplyContentStrArr[index].split("%%%")[0];
    }

    public String getCommentReplyUserId(int index) {
        return commentReplyContentStrArr == null ? "" : commentReplyContentStrArr[index].split("%%%")[1];
    }

    public String getCommentReplyUserName(int index) {
        return commentReplyContentStrArr == null ? "" : commentReplyContentStrArr[index].split("%%%")[2];
    }

    public String getCommentUserIconUrl() {
        return commentUserIconUrl;
    }

    public String getCommentUserId() {
        return commentUserId;
    }

    public String getCommentUserLevel() {
        return commentUserLevel;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public void setCommentContent(String value) {
        commentContent = value;
    }

    public void setCommentFavourCount(int value) {
        commentFavourCount = value;
    }

    public void setCommentId(String value) {
        commentId = value;
    }

    public void setCommentOpposeCount(int value) {
        commentOpposeCount = value;
    }

    public void setCommentReleaseTime(long value) {
        commentReleaseTime = value;
    }

    // Replies are separated by ","; the fields of one reply are separated by "%%%"
    public void setCommentReplyContentSplitStr(String value) {
        // An empty string is stored as null so that the reply getters return "". A null value
        // throws. Only a "," before the next reply's id ("12%%%") starts a new entry, so a ","
        // inside reply text stays in it.
        commentReplyContentStrArr = value.length() == 0 ? null : value.split(",(?=\\d+%%%)");
    }

    public void setCommentReplyCount(String value) {
        commentReplyCount = value;
    }

    public void setCommentUserIconUrl(String value) {
        commentUserIconUrl = value;
    }

    public void setCommentUserId(String value) {
        commentUserId = value;
    }

    public void setCommentUserLevel(String value) {
        commentUserLevel = value;
    }

    public void setCommentUserName(String value) {
        commentUserName = value;
    }
}
