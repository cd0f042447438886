/*
 * Holds one vote read from the 'votes' array by ReplyDetailPageEntity: the obj_id it refers to and
 * its action, both Strings stored as given.
 */
package com.evnorix.box.entity;

public class VoteBean {

    private String action;
    private String obj_id;

    public String getAction() {
        return action;
    }

    public String getObj_id() {
        return obj_id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }
}
