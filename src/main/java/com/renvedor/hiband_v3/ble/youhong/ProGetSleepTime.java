package com.renvedor.hiband_v3.ble.youhong;

/**
 * 获取睡眠时间段 (15-minute slots, as ProSetSleepArea sends them)
 */
public class ProGetSleepTime extends Protocol {

    // Layout: reply 4E in out 00... crc, the order ProSetSleepArea writes.
    public ProGetSleepTime() {
        super(Config.COMMAND.GET_SLEEP_TIME);
    }

    public static DataAdapter prease(byte[] dataBytes) {
        byte cmd = dataBytes[0];
        DataAdapter adapter = new DataAdapter(cmd);
        if (cmd == Config.COMMAND.GET_SLEEP_TIME_FAIL) {
            adapter.isSuccess = false;
        } else {
            adapter.isSuccess = true;
            int[] bytes = toInt(dataBytes);
            adapter.DATA_START_SLEEP = bytes[1];
            adapter.DATA_END_SLEEP = bytes[2];
        }
        return adapter;
    }
}
