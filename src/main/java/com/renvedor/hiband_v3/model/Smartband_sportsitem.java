package com.renvedor.hiband_v3.model;

import java.io.Serializable;

/**
 * One 15-minute slot of sport data (quarter 0..95). Kept in DataAdapter.DATA_sportsList and stored
 * as JSON in SmartbandData.sportsJsonArray, so every property has a getter and a setter.
 */
public class Smartband_sportsitem implements Serializable {

    private int quarter;
    private int steps;
    private int distance;//米
    private int calorie;

    public Smartband_sportsitem() {
    }

    public int getQuarter() {
        return quarter;
    }

    public void setQuarter(int quarter) {
        this.quarter = quarter;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }
}
