/*
 * Plain mutable holder for one scan hit, filled through setters; nothing is checked, so name and
 * address stay null and rssi 0 until set.
 */
package com.renvedor.hiband_v3.model;

/**
 * 扫描到的设备 (one scan hit: name, address, rssi).
 */
public class BlueDeviceInfo {

    private String name;
    private String address;
    private int rssi;

    public BlueDeviceInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
