package com.renvedor.hiband_v3.model;

import com.amap.api.maps.model.LatLng;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * One GPS fix of a run, stored as JSON in RunData.runLatLngsJson. getLatLng is built from the
 * current latitude/longitude on every call and is kept out of the JSON.
 */
public class MyLatLng {

    private double latitude;
    private double longitude;
    private float speed;//m/s
    private long time;//ms
    private int kilometer;//公里标记, 0为无
    private boolean pause;//暂停前的最后一个点

    public MyLatLng() {
    }

    public MyLatLng(double latitude, double longitude, float speed, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.time = time;
    }

    @JsonIgnore
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getKilometer() {
        return kilometer;
    }

    public void setKilometer(int kilometer) {
        this.kilometer = kilometer;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }
}
