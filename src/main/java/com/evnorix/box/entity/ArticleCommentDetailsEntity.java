/*
 * Reads the header of a comment detail view: the article cover and title, the comment's author,
 * its text, vote counts and reply count, plus the page count and the vote state. It parses
 * whatever BaseEntity exposes through getInfoObj without checking the ret code first. Only the
 * vote state and the two vote counts have setters, so everything else is fixed once constructed.
 */
package com.evnorix.box.entity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleCommentDetailsEntity extends BaseEntity {

    //文章标题封面
    private String articleIconUrl;
    //文章标题名称
    private String articleTitle;
    //楼主头像
    private String userIconUrl;
    //楼主ID
    private String userId;
    //楼主昵称
    private String userName;
    //楼主等级
    private String userLevel;
    //评论ID
    private String commentId;
    //评论发表时间
    private long commentReleaseTime;
    //评论内容
    private String commentContent;
    //赞的人数
    private int commentFavourCount;
    //踩的人数
    private int commentOpposeCount;
    //回复数量
    private int commentReplyCount;
    //总页数
    private int totalPage;
    //楼主的赞/踩状态
    private String commentDeclare;

    public ArticleCommentDetailsEntity(String json){
        super(json);
        try{
            // Only the first element of detail is read. If detail is missing or empty, the
            // exception skips every assignment below, including totalPage and commentDeclare, so
            // strings stay null and numbers stay 0.
            JSONArray jsonArray = getInfoObj().getJSONArray("detail");
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            // optString, optInt and optLong give an empty string or 0 for a missing key, so a
            // present detail element never leaves a string field null.
            commentId = jsonObject.optString("id");

            articleIconUrl = jsonObject.optString("article_cover");
            articleTitle = jsonObject.optString("title");

            userIconUrl = jsonObject.optString("cover");
            userId = jsonObject.optString("user_id");
            userName = jsonObject.optString("username");
            userLevel = jsonObject.optString("grade");

            commentReleaseTime = jsonObject.optLong("create_time");
            commentContent = jsonObject.optString("content");
            commentFavourCount = jsonObject.optInt("up");
            commentOpposeCount = jsonObject.optInt("down");
            commentReplyCount = jsonObject.optInt("comment_counts");
            // totalPage and commentDeclare come from the info object itself, not from the detail
            // element.
            totalPage = getInfoObj().optInt("count");

            commentDeclare = getInfoObj().optString("vote");
        }catch (Exception e){
            // Catching Exception also absorbs runtime errors such as a NullPointerException; the
            // trace is printed and the object is left partly filled.
            e.printStackTrace();
        }

    }

    public String getArticleIconUrl() {
        return articleIconUrl;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentDeclare() {
        return commentDeclare;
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

    public int getCommentReplyCount() {
        return commentReplyCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public String getUserName() {
        return userName;
    }

    public void setCommentDeclare(String commentDeclare) {
        this.commentDeclare = commentDeclare;
    }

    public void setCommentFavourCount(int commentFavourCount) {
        this.commentFavourCount = commentFavourCount;
    }

    public void setCommentOpposeCount(int commentOpposeCount) {
        this.commentOpposeCount = commentOpposeCount;
    }
}
