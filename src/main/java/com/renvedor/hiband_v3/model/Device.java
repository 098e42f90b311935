/*
 * Plain settings record for one band: its MAC string, wearing hand, firmware version, step goal,
 * heart-rate options and three unit switches, all read and written through getters and setters.
 * Unlike Ancs and DayData it is not Serializable. hand, isBand and isOpenLoss are set to 0
 * explicitly; the other ints also start at 0 by default, and mac and hardwareVersion at null.
 */
package com.renvedor.hiband_v3.model;

/**
 * 手环实体信息
 */
public class Device {
    private int id;

    private String mac;//mac地址

    /**
     * setHand accepts any int, and only 0 and 1 have the meaning given in the note.
     */
    private int hand=0;//左手还是右手戴设备  0左手  1右手

    private String hardwareVersion;//固件版本

    private int isBand=0;//是否手环模式（预留）

    private int isOpenLoss=0;//是否打开防丢提醒

    /**
     * Stays 0 until set, and the class puts no lower or upper bound on it.
     */
    private int goalSteps;//目标步数

    private int togHeart;//是否开启心率感应
    /**
     * togHeart and isHeart are separate flags, and nothing here links them; for example, isHeart 1
     * with togHeart 0 can be stored.
     */
    private int  isHeart;//是否开启心率连续监测
    /**
     * No time unit is fixed for the interval here; it is kept as given.
     */
    private int heartV;//心率监测时间间隔

    /**
     * The three unit_ switches are independent ints, and the class neither ties them together nor
     * restricts them to 0 and 1.
     */
    private int unit_hand;//0公制；1英制
    private int unit_time;//0:12小时；1：24小时
    private int unit_inch;//0：摄氏度；1：华氏度


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getHand() {
        return hand;
    }

    public void setHand(int hand) {
        this.hand = hand;
    }

    public int getIsBand() {
        return isBand;
    }

    public void setIsBand(int isBand) {
        this.isBand = isBand;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }


    public int getIsOpenLoss() {
        return isOpenLoss;
    }

    public void setIsOpenLoss(int isOpenLoss) {
        this.isOpenLoss = isOpenLoss;
    }

    public int getGoalSteps() {
        return goalSteps;
    }

    public void setGoalSteps(int goalSteps) {
        this.goalSteps = goalSteps;
    }

    public int getTogHeart() {
        return togHeart;
    }

    public void setTogHeart(int togHeart) {
        this.togHeart = togHeart;
    }

    public int getIsHeart() {
        return isHeart;
    }

    public void setIsHeart(int isHeart) {
        this.isHeart = isHeart;
    }

    public int getHeartV() {
        return heartV;
    }

    public void setHeartV(int heartV) {
        this.heartV = heartV;
    }

    public int getUnit_hand() {
        return unit_hand;
    }

    public void setUnit_hand(int unit_hand) {
        this.unit_hand = unit_hand;
    }

    public int getUnit_time() {
        return unit_time;
    }

    public void setUnit_time(int unit_time) {
        this.unit_time = unit_time;
    }

    public int getUnit_inch() {
        return unit_inch;
    }

    public void setUnit_inch(int unit_inch) {
        this.unit_inch = unit_inch;
    }

}
