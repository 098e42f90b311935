/*
 * Serializable per-day summary: step, distance and calorie totals plus total sport and sleep
 * durations, tagged by a row id, a device id, a user id string and a Calendar date. The only
 * constructor takes no arguments, so each int starts at 0 and uid and date at null until their
 * setters run.
 */
package com.renvedor.hiband_v3.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 天数据实体
 */
public class DayData implements Serializable {
    private int sportsTime;//总运动时长
    private int sleepsTime;//总睡眠时长

    private int deviceid;
    private int id;
    private String uid;
    /**
     * The Calendar is stored by reference, and getDate returns that same object, so changing it
     * later also changes this record's date.
     */
    private Calendar date;
    /**
     * The totals are plain ints with no unit fixed here, and the class does no summing of its own.
     */
    private int stepsTotle;
    private int distanceTotle;
    private int calorieTotle;

    public int getSportsTime() {
        return sportsTime;
    }

    public void setSportsTime(int sportsTime) {
        this.sportsTime = sportsTime;
    }

    public int getSleepsTime() {
        return sleepsTime;
    }

    public void setSleepsTime(int sleepsTime) {
        this.sleepsTime = sleepsTime;
    }

    public int getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public int getStepsTotle() {
        return stepsTotle;
    }

    public void setStepsTotle(int stepsTotle) {
        this.stepsTotle = stepsTotle;
    }

    public int getDistanceTotle() {
        return distanceTotle;
    }

    public void setDistanceTotle(int distanceTotle) {
        this.distanceTotle = distanceTotle;
    }

    public int getCalorieTotle() {
        return calorieTotle;
    }

    public void setCalorieTotle(int calorieTotle) {
        this.calorieTotle = calorieTotle;
    }


}
