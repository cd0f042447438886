/*
 * Plain holder for one reply or review detail. It keeps the author's id, name, grade and cover,
 * the related game's icon and name, the text, up and down counts, a star-count string, a comment
 * count and a float star rating. Fields are spread among their accessors, and each has a getter
 * and a setter that store and return it unchanged, with no parsing or checks.
 */
package com.evnorix.box.entity;

public class ReplyDetailBean {
    private String id;
    private String user_id;
    private String game_icon;
    private String game_name;

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }

    private String up;
    private String star_num;
    private String content;
    private String grade;
    /**
     * The only numeric field, a float that defaults to 0 until set, while star_num beside it is a
     * string.
     */
    private float stars;

    /**
     * A string like the other counts here, so callers must parse it before using it as a number.
     */
    private String comment_counts;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    private String cover;

    public String getComment_counts() {
        return comment_counts;
    }

    public void setComment_counts(String comment_counts) {
        this.comment_counts = comment_counts;
    }

    public float getStars() {
        return stars;
    }

    public void setStars(float stars) {
        this.stars = stars;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getStar_num() {
        return star_num;
    }

    public void setStar_num(String star_num) {
        this.star_num = star_num;
    }

    public String getContent() {
        return content;
    }

    public String getDown() {
        return down;
    }

    public void setDown(String down) {
        this.down = down;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private String username;
    private String down;
    /**
     * Kept as a string, so turning it into a date is left to the code that reads it.
     */
    private String create_time;

    public String getUser_id() {
        return user_id;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }
}
