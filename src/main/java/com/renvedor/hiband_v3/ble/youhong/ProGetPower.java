/*
 * Requests the battery level and parses each reply into a fresh DataAdapter, so no state is shared
 * between replies.
 */
package com.renvedor.hiband_v3.ble.youhong;

/**
 * 获取电量
 */
public class ProGetPower extends Protocol {

    // Layout: reply 13 level 00... crc; byte 1 becomes POWER.
    public ProGetPower() {
        super(Config.COMMAND.GET_DEVICE_POWER);
    }

    public static DataAdapter prease(byte[] dataBytes) {
        byte cmd = dataBytes[0];
        // Tagged with the reply's own byte 0, so a failed reply keeps the fail code.
        DataAdapter adapter = new DataAdapter(cmd);
        if (cmd == Config.COMMAND.GET_DEVICE_POWER_FAIL) {
            adapter.isSuccess = false;
        } else {
            adapter.isSuccess = true;
            adapter.POWER = toInt(dataBytes)[1];
        }
        return adapter;
    }
}
