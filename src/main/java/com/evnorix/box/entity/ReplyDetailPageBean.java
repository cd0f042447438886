/*
 * Holds one entry of a reply page, as filled by ReplyDetailPageEntity from an element of the
 * 'reply' array, one JSON key per field with the same name. Every field is a String, including up,
 * down and grade, so callers must parse them before any arithmetic. Setters store values as given,
 * with no checks or conversion.
 */
package com.evnorix.box.entity;

public class ReplyDetailPageBean {

    /**
     * No field has a default, so each getter returns null until its setter has run.
     */
    private String content;
    private String cover;
    private String create_time;
    private String down;
    private String grade;
    private String id;
    /**
     * reply_grade, reply_user_id and reply_username describe a second user. They are stored apart
     * from grade, user_id and username, and nothing here links the two sets.
     */
    private String reply_grade;
    private String reply_user_id;
    private String reply_username;
    /**
     * up and down are kept as the strings taken from the response, so comparing or adding them
     * needs a parse first.
     */
    private String up;
    private String user_id;
    private String username;

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDown() {
        return down;
    }

    public String getGrade() {
        return grade;
    }

    public String getId() {
        return id;
    }

    public String getReply_grade() {
        return reply_grade;
    }

    public String getReply_user_id() {
        return reply_user_id;
    }

    public String getReply_username() {
        return reply_username;
    }

    public String getUp() {
        return up;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDown(String down) {
        this.down = down;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReply_grade(String reply_grade) {
        this.reply_grade = reply_grade;
    }

    public void setReply_user_id(String reply_user_id) {
        this.reply_user_id = reply_user_id;
    }

    public void setReply_username(String reply_username) {
        this.reply_username = reply_username;
    }

    public void setUp(String up) {
        this.up = up;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
