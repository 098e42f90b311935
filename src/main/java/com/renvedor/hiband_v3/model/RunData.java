/*
 * Record of one run: an id, a time string, elapsed time in milliseconds per its note, distance and
 * calories as floats, speed as a string, and the route as a JSON string. The class does no parsing
 * or conversion of any of these.
 */
package com.renvedor.hiband_v3.model;

public class RunData {
    private String runId;
    private String runTime;
    private long runTimespend;//时间戳（毫秒数）
    private float runDistance;//运行距离
    private float runCal;//运行卡路里
    /**
     * Speed is stored as text, unlike distance and calories, so any number formatting happens in
     * callers.
     */
    private String runSpeed;
    /**
     * Kept as raw text; this class neither builds nor checks the JSON.
     */
    private String runLatLngsJson;//路线json

    /**
     * Starts true, so isOver returns true on a new instance until setOver(false) is called.
     */
    private boolean over=true;

    public String getRunSpeed() {
        return runSpeed;
    }

    public void setRunSpeed(String runSpeed) {
        this.runSpeed = runSpeed;
    }

    public float getRunCal() {
        return runCal;
    }

    public void setRunCal(float runCal) {
        this.runCal = runCal;
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public String getRunTime() {
        return runTime;
    }

    public void setRunTime(String runTime) {
        this.runTime = runTime;
    }

    public long getRunTimespend() {
        return runTimespend;
    }

    public void setRunTimespend(long runTimespend) {
        this.runTimespend = runTimespend;
    }

    public float getRunDistance() {
        return runDistance;
    }

    public void setRunDistance(float runDistance) {
        this.runDistance = runDistance;
    }

    public String getRunLatLngsJson() {
        return runLatLngsJson;
    }

    public void setRunLatLngsJson(String runLatLngsJson) {
        this.runLatLngsJson = runLatLngsJson;
    }

    public boolean isOver() {
        return over;
    }

    public void setOver(boolean over) {
        this.over = over;
    }
}
