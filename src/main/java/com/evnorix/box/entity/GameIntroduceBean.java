/*
 * A label and value pair for one line of a game's information, set and read through plain
 * accessors with no checks.
 */
package com.evnorix.box.entity;

/**
 * One row of a game's information: name is the label and key the value.
 */
public class GameIntroduceBean {

    private String name;
    private String key;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
