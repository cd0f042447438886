/*
 * Game entry for lists. Every field has a getter, but only id, name, icon and stars have setters,
 * so the rest come only from what Gson fills in.
 */
package com.evnorix.box.entity;

/**
 * One game of a list (ranking, category, similar games). Gson fills it, so the fields are named
 * after the JSON keys; stars is a mark out of ten.
 */
public class SimilarBean {

    private String id;
    private String name;
    private String icon;
    /**
     * A float out of ten, so showing it on the five-star StarBar means halving it, e.g. 7.0
     * becomes 3.5.
     */
    private float stars;
    private String describe;
    private String tags;
    private String status;
    /** 3 when the game downloads from a_url (the list's download button). */
    private int a_type;
    private String a_url;
    private String version;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public float getStars() {
        return stars;
    }

    public String getDescribe() {
        return describe;
    }

    public String getTags() {
        return tags;
    }

    public String getStatus() {
        return status;
    }

    public int getA_type() {
        return a_type;
    }

    public String getA_url() {
        return a_url;
    }

    public String getVersion() {
        return version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setStars(float stars) {
        this.stars = stars;
    }
}
