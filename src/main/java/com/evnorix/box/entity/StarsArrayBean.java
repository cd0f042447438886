/*
 * Counts of reviews for each star level, set one by one and read back as strings. id has a setter
 * only.
 */
package com.evnorix.box.entity;

/**
 * How many reviews gave one to five stars, each count as the raw string.
 */
public class StarsArrayBean {

    private String id;
    /**
     * Each count is text, so summing needs parsing first: "3" + "5" concatenates to "35", while 3
     * + 5 gives 8.
     */
    private String one;
    private String two;
    private String three;
    private String four;
    private String five;

    public String getOne() {
        return one;
    }

    public String getTwo() {
        return two;
    }

    public String getThree() {
        return three;
    }

    public String getFour() {
        return four;
    }

    public String getFive() {
        return five;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOne(String one) {
        this.one = one;
    }

    public void setTwo(String two) {
        this.two = two;
    }

    public void setThree(String three) {
        this.three = three;
    }

    public void setFour(String four) {
        this.four = four;
    }

    public void setFive(String five) {
        this.five = five;
    }
}
