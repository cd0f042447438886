/*
 * Holds one screenshot path. It declares no serialVersionUID, so Java uses the default one
 * computed from the class.
 */
package com.evnorix.box.entity;

import java.io.Serializable;

/**
 * One screenshot of a game. It is Serializable because the list travels in an Intent.
 */
public class ScreenshotBean implements Serializable {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
