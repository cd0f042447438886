/*
 * Holds one check-in task. num and doX are ints, so progress such as 2 of 3 compares directly, and
 * the task has been done often enough once doX reaches num.
 */
package com.evnorix.box.entity;

/**
 * One check-in task: doX is how often it was done (the key "do"), num how often it must be.
 */
public class WorkBean {

    /**
     * id has a setter but no getter here.
     */
    private String id;
    private String title;
    private String path;
    private String remark;
    private int num;
    private int doX;

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getRemark() {
        return remark;
    }

    public int getNum() {
        return num;
    }

    public int getDoX() {
        return doX;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setDoX(int doX) {
        this.doX = doX;
    }
}
