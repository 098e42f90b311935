/*
 * Pairs one heart level with a time value. The two-argument constructor takes the level first and
 * then the time, the reverse of the field order.
 */
package com.renvedor.hiband_v3.model;

public class HeartLevel {
    private int time;
    private int heartLevel;

    public HeartLevel(int heartLevel, int time) {
        this.heartLevel = heartLevel;
        this.time = time;
    }

    public HeartLevel() {
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getHeartLevel() {
        return heartLevel;
    }

    public void setHeartLevel(int heartLevel) {
        this.heartLevel = heartLevel;
    }
}
