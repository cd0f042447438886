/*
 * Holds one search result, as built by SearchCompletedDataEntity. Setters store values as given
 * and getters return them unchanged, except getStars, which turns NaN into 0. tags, version and
 * screenshot start as empty strings; every other String field starts null until set.
 */
package com.evnorix.box.entity;

public class SearchResultEntity {
    private int id;
    private String name;
    private float stars;
    private String describe;
    private String tags = "";
    private String android_down_url;
    private String icon;
    private String version = "";
    private String status;
    /**
     * These empty-string defaults matter only when a setter is never called. The parser sets all
     * three from optString.
     */
    private String screenshot = "";

    public SearchResultEntity() {
    }

    public String getAndroidDownUrl() {
        return android_down_url;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * Returns the icon field, which is set through setIcon, so the getter and setter names differ.
     */
    public String getIconUrl() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScreenshot() {
        return screenshot;
    }

    /**
     * The parser stores NaN when 'stars' is missing or not numeric. For example, NaN comes back as
     * 0.0, while 4.5 passes through as 4.5.
     */
    public float getStars() {
        return Float.isNaN(stars) ? 0.0F : stars;
    }

    public String getStatus() {
        return status;
    }

    public String getTags() {
        return tags;
    }

    public String getVersion() {
        return version;
    }

    public void setAndroidDownUrl(String android_down_url) {
        this.android_down_url = android_down_url;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public void setStars(final float stars) {
        this.stars = stars;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints the raw stars field, so it can show NaN where getStars returns 0.
        return "SearchResultEntity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", stars=" + stars +
                ", describe='" + describe + '\'' +
                ", tags='" + tags + '\'' +
                ", android_down_url='" + android_down_url + '\'' +
                ", icon='" + icon + '\'' +
                ", version='" + version + '\'' +
                ", status='" + status + '\'' +
                ", screenshot='" + screenshot + '\'' +
                '}';
    }
}
