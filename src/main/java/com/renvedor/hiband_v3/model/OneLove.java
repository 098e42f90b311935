/*
 * Holder for one heart reading row, filled field by field through setters; each field keeps its
 * Java default, 0 or null, until set.
 */
package com.renvedor.hiband_v3.model;

/**
 * 单次心率 (a row of t_onelove: id, date, time, love).
 */
public class OneLove {

    private int id;
    private String date;
    private String time;
    private int love;

    public OneLove() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLove(int love) {
        this.love = love;
    }
}
