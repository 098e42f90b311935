/*
 * Sends the stop-heart-tracking command; prease counts any reply whose byte 0 is not
 * STOP_LOVE_FAIL as success and tags the adapter with that byte.
 */
package com.renvedor.hiband_v3.ble.youhong;

/**
 * 停止追心率
 */
public class ProStopLove extends Protocol {

    public ProStopLove() {
        super(Config.COMMAND.STOP_LOVE);
    }

    public static DataAdapter prease(byte[] dataBytes) {
        byte cmd = dataBytes[0];
        DataAdapter adapter = new DataAdapter(cmd);
        if (cmd == Config.COMMAND.STOP_LOVE_FAIL) {
            adapter.isSuccess = false;
        } else {
            adapter.isSuccess = true;
        }
        return adapter;
    }
}
