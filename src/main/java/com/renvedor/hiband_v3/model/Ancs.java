/*
 * Serializable holder of eight int enable flags, set all at once through the eight-argument
 * constructor or one by one through setters. Values are stored and returned as given, and nothing
 * here limits them to 0 or 1.
 */
package com.renvedor.hiband_v3.model;

import java.io.Serializable;

public class Ancs implements Serializable {

    private int phoneEnable;
    private int mesEnable;
    private int qqEnable;
    private int wechatEnable;
    /**
     * The field name is capitalised, but callers only reach it through getLossEnable and
     * setLossEnable, so the spelling never shows outside.
     */
    private int LossEnable;//防丢使能
    private int wristEnable;

    public int getFacebookEnable() {
        return facebookEnable;
    }

    public void setFacebookEnable(int facebookEnable) {
        this.facebookEnable = facebookEnable;
    }

    /**
     * Declared between the accessors, but filled by the seventh constructor argument.
     */
    private int facebookEnable;
    public int getWhatappEnable() {
        return whatappEnable;
    }

    public void setWhatappEnable(int whatappEnable) {
        this.whatappEnable = whatappEnable;
    }

    /**
     * Filled by the eighth and last constructor argument.
     */
    private int whatappEnable;


    /**
     * The argument order is fixed as phone, mes, qq, wechat, loss, wrist, facebook, whatapp. All
     * eight are int, so swapping two still compiles and silently sets the wrong flags.
     */
    public Ancs(int phoneEnable, int mesEnable, int qqEnable, int wechatEnable, int lossEnable, int wristEnable,int facebookEnable,int whatappEnable) {
        this.phoneEnable = phoneEnable;
        this.mesEnable = mesEnable;
        this.qqEnable = qqEnable;
        this.wechatEnable = wechatEnable;
        this.LossEnable = lossEnable;
        this.wristEnable = wristEnable;
        this.facebookEnable=facebookEnable;
        this.whatappEnable=whatappEnable;
    }


    /**
     * Every flag stays 0, the int default, until a setter runs.
     */
    public Ancs() {
    }


    public int getWechatEnable() {
        return wechatEnable;
    }

    public void setWechatEnable(int wechatEnable) {
        this.wechatEnable = wechatEnable;
    }

    public int getPhoneEnable() {
        return phoneEnable;
    }

    public void setPhoneEnable(int phoneEnable) {
        this.phoneEnable = phoneEnable;
    }

    public int getMesEnable() {
        return mesEnable;
    }

    public void setMesEnable(int mesEnable) {
        this.mesEnable = mesEnable;
    }

    public int getQqEnable() {
        return qqEnable;
    }

    public void setQqEnable(int qqEnable) {
        this.qqEnable = qqEnable;
    }

    public int getLossEnable() {
        return LossEnable;
    }

    public void setLossEnable(int lossEnable) {
        LossEnable = lossEnable;
    }

    public int getWristEnable() {
        return wristEnable;
    }

    public void setWristEnable(int wristEnable) {
        this.wristEnable = wristEnable;
    }
}
