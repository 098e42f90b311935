/*
 * Serializable holder of one reminder setting: a start and end hour, an interval, a flag per
 * weekday and an on/off flag, all plain ints. Every setter stores its value as given, so ranges
 * and the order of the two hours are left to the caller.
 */
package com.renvedor.hiband_v3.model;

import java.io.Serializable;

/**
 * 久坐提醒 (one row of t_sit). Hours are whole hours, circle is the interval in minutes.
 */
public class SitClock implements Serializable {

    private int deviceId;
    /**
     * Nothing here checks that startHour lies before endHour or inside 0..23.
     */
    private int startHour;
    private int endHour;
    /**
     * Interval in minutes; zero or negative values are stored unchanged.
     */
    private int circle;
    /**
     * Each weekday is an int flag, one field per day, read and written on its own.
     */
    private int sunday;
    private int monday;
    private int tuesday;
    private int wednesday;
    private int thursday;
    private int friday;
    private int saturday;
    /**
     * Also an int rather than a boolean, like the weekday flags.
     */
    private int isOpen;

    public SitClock() {
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getCircle() {
        return circle;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }

    public int getSunday() {
        return sunday;
    }

    public void setSunday(int sunday) {
        this.sunday = sunday;
    }

    public int getMonday() {
        return monday;
    }

    public void setMonday(int monday) {
        this.monday = monday;
    }

    public int getTuesday() {
        return tuesday;
    }

    public void setTuesday(int tuesday) {
        this.tuesday = tuesday;
    }

    public int getWednesday() {
        return wednesday;
    }

    public void setWednesday(int wednesday) {
        this.wednesday = wednesday;
    }

    public int getThursday() {
        return thursday;
    }

    public void setThursday(int thursday) {
        this.thursday = thursday;
    }

    public int getFriday() {
        return friday;
    }

    public void setFriday(int friday) {
        this.friday = friday;
    }

    public int getSaturday() {
        return saturday;
    }

    public void setSaturday(int saturday) {
        this.saturday = saturday;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }
}
