/*
 * Plain mutable holder for one day's bar: a total time, its per-zone entries, a selection flag and
 * a date label, each read and written through a getter and setter with no checks.
 */
package com.renvedor.hiband_v3.model;

import java.util.List;

/**
 * One bar of the week/month heart-zone charts: the day's time per zone, stacked in list order.
 */
public class DayHeartLevel {

    private long countTime;//秒
    /**
     * Stored by reference and null until set.
     */
    private List<HeartLevel> heartLevelList;
    /**
     * False by default; setting it on one day clears it on no other.
     */
    private boolean select;
    private String date;//"MM-dd"

    public DayHeartLevel() {
    }

    public long getCountTime() {
        return countTime;
    }

    public void setCountTime(long countTime) {
        this.countTime = countTime;
    }

    public List<HeartLevel> getHeartLevelList() {
        return heartLevelList;
    }

    public void setHeartLevelList(List<HeartLevel> heartLevelList) {
        this.heartLevelList = heartLevelList;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
