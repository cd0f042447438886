/*
 * Read-only holder for one category, whose games come packed in one string that a caller splits
 * first on commas and then on "%%%".
 */
package com.evnorix.box.entity;

/**
 * One category. game holds its games as one string: comma-separated "id%%%name%%%icon" entries.
 */
public class ClassItemBean {

    private String id;
    private String title;
    private String game;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getGame() {
        return game;
    }
}
