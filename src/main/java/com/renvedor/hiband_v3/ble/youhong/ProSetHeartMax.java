package com.renvedor.hiband_v3.ble.youhong;

/**
 * 心率上限报警: type (1 = set), the limit in bpm, and the alarm switch (1 on, 0 off).
 */
public class ProSetHeartMax extends Protocol {

    // Layout: 68 type heartV on 00... crc; the reply carries the
    // same three bytes, the band's current values.
    public ProSetHeartMax(int type, int heartV, int on) {
        super(Config.COMMAND.SET_HEART_MAX);
        DATA[0] = (byte) type;
        DATA[1] = (byte) heartV;
        DATA[2] = (byte) on;
    }

    public static DataAdapter prease(byte[] dataBytes) {
        byte cmd = dataBytes[0];
        DataAdapter adapter = new DataAdapter(cmd);
        if (cmd == Config.COMMAND.SET_HEART_MAX_FAIL) {
            adapter.isSuccess = false;
        } else {
            adapter.isSuccess = true;
            int[] bytes = toInt(dataBytes);
            adapter.heartV = bytes[2];
            adapter.isHeart = bytes[3];
        }
        return adapter;
    }
}
