/*
 * Sorts scanned BlueDeviceInfo entries by getRssi, strongest signal first.
 */
package com.renvedor.hiband_v3.model;

import java.util.Comparator;

/**
 * 扫描设备比较器
 */
public class DeviceComparator   implements Comparator
{
    @Override
    public int compare(Object o1, Object o2) {
        // 按信号强度从强到弱排序
        BlueDeviceInfo  t1= (BlueDeviceInfo) o1;
        BlueDeviceInfo  t2= (BlueDeviceInfo) o2;
        // For example, rssi -40 against -70 gives -1, so -40 sorts first; equal values give 0.
        return t1.getRssi() > t2.getRssi() ? -1 : (t1.getRssi() == t2.getRssi() ? 0 : 1);
    }
}
