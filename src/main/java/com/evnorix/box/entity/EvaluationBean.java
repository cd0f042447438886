/*
 * Carries one review as raw strings that are set one by one and read back by the feed. Only
 * game_id, name, cover, star_num, username and content have getters. id, user_id, grade and up are
 * written but this class never hands them out.
 */
package com.evnorix.box.entity;

/**
 * One review shown in the home feed's evaluation strip, every value as the raw string.
 */
public class EvaluationBean {

    private String id;
    private String game_id;
    private String user_id;
    private String name;
    private String cover;
    /**
     * Kept as text, so a caller that needs a number has to parse it, and Integer.parseInt throws
     * on an empty or non-numeric value.
     */
    private String star_num;
    private String username;
    private String grade;
    private String content;
    private String up;

    public String getGame_id() {
        return game_id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getStar_num() {
        return star_num;
    }

    public String getUsername() {
        return username;
    }

    public String getContent() {
        return content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setStar_num(String star_num) {
        this.star_num = star_num;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUp(String up) {
        this.up = up;
    }
}
