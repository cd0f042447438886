/*
 * Holds one entry of the 'info' array parsed by SignInfoEntity, storing each value as given.
 * play_currency and score are ints, filled by optInt, so they read 0 when the key was missing; the
 * other fields are strings that start null.
 */
package com.evnorix.box.entity;

public class SignInformationBean {

    /**
     * grade and grade_id are separate strings, each copied from its own key; neither is derived
     * from the other.
     */
    private String grade;
    private String grade_id;
    private String id;
    private String path;
    private int play_currency;
    private int score;
    private String username;

    public String getGrade() {
        return grade;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getPlay_currency() {
        return play_currency;
    }

    public int getScore() {
        return score;
    }

    public String getUsername() {
        return username;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlay_currency(int play_currency) {
        this.play_currency = play_currency;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
