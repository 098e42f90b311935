package com.renvedor.hiband_v3.model;

/**
 * One computed sleep segment, stored as JSON in SmartbandData.sleepCalJsonArray. Times are
 * "yyyy-MM-dd HH:mm:ss"; sleepQualityAvg is 1 deep, 2 light, 3 awake.
 */
public class Smartband_sleepCalitem {

    private int sleepQualityAvg;
    private String timeStart;
    private String timeEnd;

    public Smartband_sleepCalitem() {
    }

    public int getSleepQualityAvg() {
        return sleepQualityAvg;
    }

    public void setSleepQualityAvg(int sleepQualityAvg) {
        this.sleepQualityAvg = sleepQualityAvg;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }
}
