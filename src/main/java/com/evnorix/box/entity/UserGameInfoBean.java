/*
 * Holds one game entry of a user. Plain getters and setters store and return values as given, with
 * no checks, defaults or conversion.
 */
package com.evnorix.box.entity;

public class UserGameInfoBean {
    /**
     * All String fields start null, and nothing here gives them other defaults.
     */
    private String content;
    private String create_time;
    private String game_cover;
    /**
     * game_id is a String here, while UserInfoBean keeps its game_id as an int.
     */
    private String game_id;
    private String game_name;
    private String id;
    private String star_num;
    /**
     * stars is a float while star_num is a String. getStars returns the value unchanged, so a NaN
     * passed to setStars comes back as NaN. That differs from SearchResultEntity and
     * TopicGameEntity, whose getters map NaN to 0.
     */
    private float stars;
    private String tags;

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getGame_cover() {
        return game_cover;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getId() {
        return id;
    }

    public String getStar_num() {
        return star_num;
    }

    public float getStars() {
        return stars;
    }

    public String getTags() {
        return tags;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setGame_cover(String game_cover) {
        this.game_cover = game_cover;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStar_num(String star_num) {
        this.star_num = star_num;
    }

    public void setStars(float stars) {
        this.stars = stars;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
