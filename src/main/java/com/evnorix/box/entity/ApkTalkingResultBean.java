/*
 * Holds one comment row as twelve strings, each set by ApkTalkingEntity from the JSON key of the
 * same name in one element of the result array. There is no conversion or validation: the counts
 * up, down and reply_count, the star_num rating and create_time all stay text. Any arithmetic or
 * date handling therefore needs the caller to parse them first.
 */
package com.evnorix.box.entity;

/**
 * Has the same fields as ApkTalkingBean's ResultBean but is a separate class, and the entity
 * parser fills this one. A field added to either class is not seen in the other.
 */
public class ApkTalkingResultBean {

    private String id;
    private String content;
    private String user_id;
    private String username;
    private String grade;
    private String cover;
    private String star_num;
    private String create_time;
    private String up;
    private String down;
    private String reply;
    private String reply_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getStar_num() {
        return star_num;
    }

    public void setStar_num(String star_num) {
        this.star_num = star_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }

    public String getDown() {
        return down;
    }

    public void setDown(String down) {
        this.down = down;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getReply_count() {
        return reply_count;
    }

    public void setReply_count(String reply_count) {
        this.reply_count = reply_count;
    }
}
