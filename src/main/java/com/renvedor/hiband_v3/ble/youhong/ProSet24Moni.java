package com.renvedor.hiband_v3.ble.youhong;

/**
 * 24小时心率检测: type 1 sets the switch, type 0 asks the band for its settings.
 */
public class ProSet24Moni extends Protocol {

    // Layout: 35 type on 00... crc. The reply is
    // 35 type heart unit_time unit_inch love love1 00... crc; the band's settings report has type 0.
    public ProSet24Moni(int type, int on) {
        super(Config.COMMAND.SET_24_monitor);
        DATA[0] = (byte) type;
        DATA[1] = (byte) on;
    }

    public static DataAdapter prease(byte[] dataBytes) {
        byte cmd = dataBytes[0];
        // Tagged with byte 0, so a failure (0xB5) never passes the callers' what == 0x35 test.
        DataAdapter adapter = new DataAdapter(cmd);
        if (cmd == Config.COMMAND.SET_24_monitor_FAIL) {
            adapter.isSuccess = false;
        } else {
            adapter.isSuccess = true;
            int[] bytes = toInt(dataBytes);
            adapter.typej = bytes[1];
            adapter.tog_heart = bytes[2];
            adapter.unit_time = bytes[3];
            adapter.unit_inch = bytes[4];
            adapter.tog_love = bytes[5];
            adapter.tog_love1 = bytes[6];
        }
        return adapter;
    }
}
