/*
 * Plain holder for one downloadable app entry. It keeps id, name, size, download count, stars,
 * version, icon, a status string and a url, plus int type, appointment and collection codes and a
 * SparseArray of tag strings. Fields are declared among their accessors, and each has a getter and
 * a setter that store and return it unchanged. No value is parsed or checked here.
 */
package com.evnorix.box.entity;

import android.util.SparseArray;

public class DownLoadDataBean {
    private String id;
    private String name;
    private String size;

    private String down_num;


    public String getA_status() {
        return a_status;
    }

    public int getA_type() {
        return a_type;
    }

    public String getA_url() {
        return a_url;
    }

    public String getDown_num() {
        return down_num;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getStars() {
        return stars;
    }


    private String stars;

    public void setA_status(String a_status) {
        this.a_status = a_status;
    }

    public void setA_type(int a_type) {
        this.a_type = a_type;
    }

    public void setA_url(String a_url) {
        this.a_url = a_url;
    }

    public void setDown_num(String down_num) {
        this.down_num = down_num;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    private String a_status;
    /**
     * Defaults to 0, like the other int fields, until a setter runs.
     */
    private int a_type;
    private String a_url;


    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    private String version;

    /**
     * SparseArray maps int keys to values. The reference is stored as given, so later changes made
     * through the caller's array show through getTags.
     */
    public void setTags(SparseArray<String> tags) {
        this.tags = tags;
    }

    public SparseArray<String> getTags() {
        return tags;
    }

    private SparseArray<String> tags;

    public int getAppointment_status() {
        return appointment_status;
    }

    public void setAppointment_status(int appointment_status) {
        this.appointment_status = appointment_status;
    }

    /**
     * An int that defaults to 0, so an entry that was never set reads as status 0.
     */
    private int appointment_status;

    public int getCollection_status() {
        return collection_status;
    }

    public void setCollection_status(int collection_status) {
        this.collection_status = collection_status;
    }

    /**
     * Also defaults to 0 when never set, so callers cannot tell "unset" from an explicit 0.
     */
    private int collection_status;

    public String getIcon() {
        return icon;
    }

    private String icon;

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
