/*
 * Heart-rate measurement record holding five int zone values named in their notes, a measurement
 * count, a long duration, a Calendar date, a device MAC string and a band type string, plus a
 * boxed Long id. It has no logic: setters store values as given and getters return them.
 */
package com.renvedor.hiband_v3.model;

import java.util.Calendar;

/**
 * 心率数据储存
 */
public class HeartLevelInfo {

    /**
     * A boxed Long, so it is null until setId runs; unboxing it to long before then throws
     * NullPointerException.
     */
    private Long id;

    /**
     * 测量区间生理区间
     */
    private int Meditation;
    /**
     * 测量区间热身
     */
    private int warmUp;
    /**
     * 测量区间燃脂
     */
    private int fatBurning;
    /**
     * 测量区间有氧
     */
    private int heartExercise;
    /**
     * 测量区间极限
     */
    private int extremeSport;


    /**
     * 测量次数
     */
    private int mearsureCount;

    /**
     * 测量时长
     */
    private long countTime;
    /**
     * Held by reference, so later changes to the Calendar passed in also change this record.
     */
    private Calendar date;

    /**
     * Together with bandType, this names the device the measurement came from; neither string is
     * checked here.
     */
    private String DeviceMAC;
    private String bandType;

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMearsureCount() {
        return mearsureCount;
    }

    public void setMearsureCount(int mearsureCount) {
        this.mearsureCount = mearsureCount;
    }

    /**
     * The only long among the counters, and the class fixes no time unit for it.
     */
    public long getCountTime() {
        return countTime;
    }

    public void setCountTime(long countTime) {
        this.countTime = countTime;
    }

    public int getMeditation() {
        return Meditation;
    }

    /**
     * The field is capitalised, so the assignment needs no this.; the parameter differs only in
     * case and does not shadow it.
     */
    public void setMeditation(int meditation) {
        Meditation = meditation;
    }

    public int getWarmUp() {
        return warmUp;
    }

    public void setWarmUp(int warmUp) {
        this.warmUp = warmUp;
    }

    public int getFatBurning() {
        return fatBurning;
    }

    public void setFatBurning(int fatBurning) {
        this.fatBurning = fatBurning;
    }

    public int getHeartExercise() {
        return heartExercise;
    }

    public void setHeartExercise(int heartExercise) {
        this.heartExercise = heartExercise;
    }

    public int getExtremeSport() {
        return extremeSport;
    }

    public void setExtremeSport(int extremeSport) {
        this.extremeSport = extremeSport;
    }

    public String getDeviceMAC() {
        return DeviceMAC;
    }

    /**
     * Works like setMeditation: the lowercase parameter keeps the capitalised field from being
     * shadowed.
     */
    public void setDeviceMAC(String deviceMAC) {
        DeviceMAC = deviceMAC;
    }

    public String getBandType() {
        return bandType;
    }

    public void setBandType(String bandType) {
        this.bandType = bandType;
    }
}
