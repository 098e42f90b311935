/*
 * Holds one alarm as a plain Serializable bean: its slot, an on/off type, the time as display text
 * plus separate two-digit hour and minute strings, seven weekday ints, a name and a circle string.
 * It has only setters and getters; no field is checked or derived from another.
 */
package com.renvedor.hiband_v3.model;

import java.io.Serializable;

/**
 * 闹钟 (one row of t_alarm). alarmflag is the slot 0..2 that every update is keyed on.
 */
public class ClockM implements Serializable {

    /**
     * Has a setter but no getter here, so the row id can be stored but is not read back through
     * this class.
     */
    private int id;
    private int alarmflag;
    private int type;//aqIsOpen: 0关 其他开
    private String zchour;//显示时间"HH:MM"
    /**
     * For 7:05 the strings are "07" and "05" and zchour is "07:05"; they are separate fields, so
     * setting one never updates the others.
     */
    private String hour;//"%02d"
    private String minute;//"%02d"
    /**
     * Nothing restricts these values; whatever flag each caller writes is kept as given.
     */
    private int sunday;
    private int monday;
    private int tuesday;
    private int wednesday;
    private int thursday;
    private int friday;
    private int saturday;
    private String name;
    private String circle;

    /**
     * Every field starts at 0 or null, so a new alarm has slot 0 and type 0, which the type
     * comment reads as off.
     */
    public ClockM() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlarmflag() {
        return alarmflag;
    }

    public void setAlarmflag(int alarmflag) {
        this.alarmflag = alarmflag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getZchour() {
        return zchour;
    }

    public void setZchour(String zchour) {
        this.zchour = zchour;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCircle() {
        return circle;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }
}
