/*
 * Plain holder for one downloadable item. It keeps id, name, description, cover, size and download
 * count as strings, plus a second group of Syb-prefixed strings and two ints used for display.
 * Nothing here checks or derives a value; each setter stores what it is given.
 */
package com.evnorix.box.entity;

public class DownBean
{
    private String ID;
    private String Name;
    private String Descript;
    private String Cover;
    /**
     * Size and download count are strings, so they are shown as received and must be parsed before
     * they can be compared.
     */
    private String SoftSize;
    private String DownTimes;
    private String SybCover;
    private String SybLink;
    private String SybJianJie;
    private String SybNumber;

    /**
     * Defaults to 2 until setStyle changes it; the code that reads it decides what each value
     * means.
     */
    private int style=2;

    /**
     * Starts at -1 rather than 0, so a bean whose progress was never set can be told apart from
     * one set to 0.
     */
    private int progress=-1;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getSybNumber() {
        return SybNumber;
    }

    public void setSybNumber(String s) {
        this.SybNumber = s;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }


    public String getName() {
        return Name;
    }

    public void setName(String s) {
        this.Name = s;
    }

    public String getDescript() {
        return Descript;
    }

    public void setDescript(String s) {
        this.Descript = s;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String s) {
        this.Cover = s;
    }

    public String getSoftSize() {
        return SoftSize;
    }

    public void setSoftSize(String s) {
        this.SoftSize = s;
    }

    public String getDownTimes() {
        return DownTimes;
    }

    public void setDownTimes(String downTimes) {
        DownTimes = downTimes;
    }

    public String getSybCover() {
        return SybCover;
    }

    public void setSybCover(String sbCover) {
        SybCover = sbCover;
    }

    public String getSybLink() {
        return SybLink;
    }

    public void setSybLink(String sbLink) {
        SybLink = sbLink;
    }

    public String getSybJianJie() {
        return SybJianJie;
    }

    public void setSybJianJie(String sbJianJie) {
        SybJianJie = sbJianJie;
    }
}
