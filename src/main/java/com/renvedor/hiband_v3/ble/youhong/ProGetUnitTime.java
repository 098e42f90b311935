package com.renvedor.hiband_v3.ble.youhong;

/**
 * 读取时间制 (0 = 12 h, 1 = 24 h, as ProSetUnitTime sends it)
 */
public class ProGetUnitTime extends Protocol {

    // Layout: reply 38 flag 00... crc; byte 1 becomes unit_time.
    public ProGetUnitTime() {
        super(Config.COMMAND.GET_UNIT_TIME);
    }

    public static DataAdapter prease(byte[] dataBytes) {
        byte cmd = dataBytes[0];
        DataAdapter adapter = new DataAdapter(cmd);
        if (cmd == Config.COMMAND.GET_UNIT_TIME_FAIL) {
            adapter.isSuccess = false;
        } else {
            adapter.isSuccess = true;
            adapter.unit_time = toInt(dataBytes)[1];
        }
        return adapter;
    }
}
