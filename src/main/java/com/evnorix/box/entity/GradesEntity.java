/*
 * Read-only level record. Because min is an int, a missing key leaves it 0, while a missing
 * up_time stays null rather than empty.
 */
package com.evnorix.box.entity;

/**
 * One level: min is the score it starts at, up_time when the user reached it (epoch
 * milliseconds, empty when not reached). Gson fills it.
 */
public class GradesEntity {

    private String name;
    private String sign;
    private int min;
    private String up_time;

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }

    public int getMin() {
        return min;
    }

    public String getUp_time() {
        return up_time;
    }
}
