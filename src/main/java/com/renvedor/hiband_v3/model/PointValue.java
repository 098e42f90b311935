/*
 * Holds one curve point, a long x value and an int y value. Both are set at construction and can
 * be changed through setters, and there is no no-argument constructor.
 */
package com.renvedor.hiband_v3.model;

/**
 * 曲线点实体
 */
public class PointValue {
    private long XPoint;
    private int YPoint;

    public PointValue(long XPoint, int YPoint) {
        this.XPoint = XPoint;
        this.YPoint = YPoint;
    }

    public long getXPoint() {
        return XPoint;
    }

    public void setXPoint(long XPoint) {
        this.XPoint = XPoint;
    }

    public int getYPoint() {
        return YPoint;
    }

    public void setYPoint(int YPoint) {
        this.YPoint = YPoint;
    }
}
