/*
 * Stores one game identifier string behind a getter and setter.
 */
package com.evnorix.box.entity;

public class AppointmentsBean {
    private String game_id;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }
}
