/*
 * Level record that is built through setters. Only max can be read back, so min, id, name and sign
 * are written but not exposed by this class.
 */
package com.evnorix.box.entity;

/**
 * The user's level on the check-in screen: its score range min to max.
 */
public class SignGradeInfoBean {

    private String id;
    private String name;
    private String sign;
    private int min;
    private int max;

    public int getMax() {
        return max;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
