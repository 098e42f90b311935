package com.renvedor.hiband_v3.ble.youhong;

/**
 * 睡眠时间段: sleep-in and wake-up as 15-minute slots of the day (0..95); (0, 0) turns it off.
 */
public class ProSetSleepArea extends Protocol {

    // Layout: 40 in out 00... crc; the reply is a plain ack.
    public ProSetSleepArea(int in, int out) {
        super(Config.COMMAND.SET_SLEEP_TIME);
        DATA[0] = (byte) in;
        DATA[1] = (byte) out;
    }

    public static DataAdapter prease(byte[] dataBytes) {
        byte cmd = dataBytes[0];
        DataAdapter adapter = new DataAdapter(cmd);
        if (cmd == Config.COMMAND.SET_SLEEP_TIME_FAIL) {
            adapter.isSuccess = false;
        } else {
            adapter.isSuccess = true;
        }
        return adapter;
    }
}
