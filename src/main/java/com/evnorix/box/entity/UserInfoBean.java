/*
 * Holds user profile data in plain fields, read and written through getters and setters that store
 * values as given. birthday, mobile, signature, username and name start as empty strings, and
 * game_id and play_currency start at 0. Every other String starts null. toString lists most fields
 * but leaves out birthday, mobile, game_comment_id and play_currency.
 */
package com.evnorix.box.entity;

public class UserInfoBean {
    /**
     * The empty default means getBirthday returns an empty string, not null, until it is set.
     */
    private String birthday = "";
    private String content;
    /**
     * contents is a separate field from content. Each has its own getter and setter, and writing
     * one never changes the other.
     */
    private String contents;
    private String cover;
    private String create_time;
    /**
     * fans and follow are Strings, not numbers, so any arithmetic or comparison needs a parse
     * first.
     */
    private String fans;
    private String follow;
    private String game_comment_id;
    private String grade;
    private String id;
    /**
     * is_follow is a String, not a boolean, and this class does not interpret its value.
     */
    private String is_follow;
    private String mobile = "";
    private String path;
    private String send_date;
    private String sex;
    private String signature = "";
    private String title;
    private String user_id;
    private String username = "";
    private String name = "";
    /**
     * game_id is an int here, 0 by default, while game_comment_id is a String.
     */
    private int game_id = 0;
    /**
     * play_currency is an int starting at 0. It is not part of toString.
     */
    private int play_currency = 0;
    /**
     * NAME and name are two distinct fields that differ only in case. getName/setName and
     * getNAME/setNAME reach different values: name starts as an empty string, while NAME starts
     * null.
     */
    private String NAME;

    public String getBirthday() {
        return birthday;
    }

    public String getContent() {
        return content;
    }

    public String getContents() {
        return contents;
    }

    public String getCover() {
        return cover;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getFans() {
        return fans;
    }

    public String getFollow() {
        return follow;
    }

    public String getGame_comment_id() {
        return game_comment_id;
    }

    public int getGame_id() {
        return game_id;
    }

    public String getGrade() {
        return grade;
    }

    public String getId() {
        return id;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Returns NAME, the upper-case field, not the one behind getName.
     */
    public String getNAME() {
        return NAME;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getPlay_currency() {
        return play_currency;
    }

    public String getSend_date() {
        return send_date;
    }

    public String getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public String getTitle() {
        return title;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public void setGame_comment_id(String game_comment_id) {
        this.game_comment_id = game_comment_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlay_currency(int play_currency) {
        this.play_currency = play_currency;
    }

    public void setSend_date(String send_date) {
        this.send_date = send_date;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Quotes game_id even though it is an int, so the default prints as game_id='0'. birthday,
        // mobile, game_comment_id and play_currency are left out.
        return "UserInfoBean{" +
                "id='" + id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", signature='" + signature + '\'' +
                ", grade='" + grade + '\'' +
                ", fans='" + fans + '\'' +
                ", follow='" + follow + '\'' +
                ", sex='" + sex + '\'' +
                ", cover='" + cover + '\'' +
                ", username='" + username + '\'' +
                ", is_follow='" + is_follow + '\'' +
                ", name='" + name + '\'' +
                ", create_time='" + create_time + '\'' +
                ", game_id='" + game_id + '\'' +
                ", content='" + content + '\'' +
                ", NAME='" + NAME + '\'' +
                ", path='" + path + '\'' +
                ", title='" + title + '\'' +
                ", contents='" + contents + '\'' +
                ", send_date='" + send_date + '\'' +
                '}';
    }
}
