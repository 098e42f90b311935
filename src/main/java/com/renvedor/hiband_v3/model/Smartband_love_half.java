/*
 * Serializable holder of one day's half-hour heart values plus their maximum and average. Nothing
 * here parses itemsArray or derives loveMax and loveAvg from it, so whoever sets them keeps the
 * three consistent.
 */
package com.renvedor.hiband_v3.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One day of half-hour heart values (a row of t_daylove_half). itemsArray holds the values joined
 * with ";" and a trailing ";", e.g. "72;0;80;".
 */
public class Smartband_love_half implements Serializable {

    private String id;
    private String uid;
    private int deviceid;
    /**
     * Calendar is mutable and kept by reference, so changing the one passed in or returned changes
     * this date.
     */
    private Calendar date;
    /**
     * Split on ";", "72;0;80;" yields three values, since String.split drops the trailing empty
     * item.
     */
    private String itemsArray;
    private int loveMax;
    private int loveAvg;

    public Smartband_love_half() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public String getItemsArray() {
        return itemsArray;
    }

    public void setItemsArray(String itemsArray) {
        this.itemsArray = itemsArray;
    }

    public int getLoveMax() {
        return loveMax;
    }

    public void setLoveMax(int loveMax) {
        this.loveMax = loveMax;
    }

    public int getLoveAvg() {
        return loveAvg;
    }

    public void setLoveAvg(int loveAvg) {
        this.loveAvg = loveAvg;
    }
}
