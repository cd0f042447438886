/*
 * Plain holder for one card of the home feed, filled through setters and read through getters,
 * with every value left as text.
 */
package com.evnorix.box.entity;

/**
 * One game card of the home feed, every value as the raw string.
 */
public class HomesBean {

    private String id;
    private String name;
    /**
     * version and is_home have setters but no getters here, so this class stores them without
     * handing them out.
     */
    private String version;
    private String describe;
    private String cover;
    private String icon;
    /**
     * num and stars stay strings, so showing them as numbers needs parsing, e.g. "4.5" through
     * Float.parseFloat, which throws on an empty value.
     */
    private String num;
    private String stars;
    private String type;
    private String is_home;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public String getCover() {
        return cover;
    }

    public String getIcon() {
        return icon;
    }

    public String getNum() {
        return num;
    }

    public String getStars() {
        return stars;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIs_home(String is_home) {
        this.is_home = is_home;
    }
}
