/*
 * Serializable profile holder passed whole between screens. Height is kept twice, as metric and
 * imperial strings, and weight twice, as kg and lbs ints; nothing here converts one into the
 * other, so both forms must be set together.
 */
package com.renvedor.hiband_v3.model;

import java.io.Serializable;

/**
 * 用户信息 (one row of tUser). Travels between the profile screens as the Intent extra "user".
 */
public class User implements Serializable {

    private int uId;
    private String uName;
    private String photoUrl;//头像文件的绝对路径
    private String phone;//mobiphone列
    /**
     * Any value other than 0 and 1 is stored unchecked.
     */
    private int sex;//0女 1男
    private String birthday;//"yyyy-MM"
    /**
     * A string, so callers must parse it before any arithmetic.
     */
    private String height;//米, 如"1.75"
    /**
     * The part after the dot counts inches, so "5.10" is 5 ft 10 in, not 5.1 ft.
     */
    private String heightInch;//"英尺.英寸", 如"5.10"
    private int weight;//kg
    private int weightInch;//lbs
    /**
     * Held in thousands, so 8 stands for 8000 steps.
     */
    private int goal;//目标步数(千步)
    /**
     * openid and isthirdpart have getters but no setters; an object built with new User() keeps
     * null and 0 in them.
     */
    private String openid;
    private int isthirdpart;

    public User() {
    }

    public int getuId() {
        return uId;
    }

    public void setuId(int uId) {
        this.uId = uId;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getHeightInch() {
        return heightInch;
    }

    public void setHeightInch(String heightInch) {
        this.heightInch = heightInch;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeightInch() {
        return weightInch;
    }

    public void setWeightInch(int weightInch) {
        this.weightInch = weightInch;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public String getOpenid() {
        return openid;
    }

    public int getIsthirdpart() {
        return isthirdpart;
    }
}
