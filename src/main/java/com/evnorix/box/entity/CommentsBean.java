/*
 * Plain data holder whose fields match the snake_case keys of a comment JSON object. Every field
 * is kept as a string, including the counts and the timestamp. It holds no parsing logic and
 * stores whatever its setters receive. The raw reply string is kept whole, whereas
 * ArticleCommentsEntity splits it into entries.
 */
package com.evnorix.box.entity;

public class CommentsBean {
    private String id;
    private String user_id;
    private String cover;
    private String username;
    private String grade;
    /**
     * Kept as text; any conversion to a number or date is left to the code that reads it.
     */
    private String create_time;
    private String up;
    /**
     * A star count that ArticleCommentsEntity does not carry.
     */
    private String star_num;
    private String content;
    private String down;
    /**
     * A string like the other counts here, so callers must parse it before doing arithmetic.
     */
    private String reply_count;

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

    public String getReply_count() {
        return reply_count;
    }

    public void setReply_count(String reply_count) {
        this.reply_count = reply_count;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    /**
     * Declared after its accessors; where a field is declared does not change how it behaves.
     */
    private String reply;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getStar_num() {
        return star_num;
    }

    public String getUp() {
        return up;
    }

    public String getContent() {
        return content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setStar_num(String star_num) {
        this.star_num = star_num;
    }

    public void setUp(String up) {
        this.up = up;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setDown(String down) {
        this.down = down;
    }


    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }



    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }


    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUser_id() {
        return user_id;
    }
}
