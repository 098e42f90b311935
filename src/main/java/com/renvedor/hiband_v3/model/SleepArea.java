/*
 * Holds one sleep window: start and end as strings, a quarter value for each end, a user id and an
 * open switch. All fields use plain getters and setters with no validation.
 */
package com.renvedor.hiband_v3.model;

public class SleepArea {

    private String sleepIn;
    private String sleepOut;
    /**
     * The accessors keep the lowercase u, getuId and setuId, so callers must use that exact
     * spelling.
     */
    private int uId;
    /**
     * The quarter values are stored separately from the sleepIn and sleepOut strings, and nothing
     * here keeps the two in step.
     */
    private int outQuarter;
    private int inQuarter;
    private int isOpen;


    public String getSleepIn() {
        return sleepIn;
    }

    public void setSleepIn(String sleepIn) {
        this.sleepIn = sleepIn;
    }

    public String getSleepOut() {
        return sleepOut;
    }

    public void setSleepOut(String sleepOut) {
        this.sleepOut = sleepOut;
    }

    public int getuId() {
        return uId;
    }

    public void setuId(int uId) {
        this.uId = uId;
    }

    public int getOutQuarter() {
        return outQuarter;
    }

    public void setOutQuarter(int outQuarter) {
        this.outQuarter = outQuarter;
    }

    public int getInQuarter() {
        return inQuarter;
    }

    public void setInQuarter(int inQuarter) {
        this.inQuarter = inQuarter;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }
}
