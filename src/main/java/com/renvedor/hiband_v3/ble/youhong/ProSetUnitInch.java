package com.renvedor.hiband_v3.ble.youhong;

/**
 * 英制/公制 (0 metric, 1 imperial)
 */
public class ProSetUnitInch extends Protocol {

    public ProSetUnitInch(int data) {
        super(Config.COMMAND.SET_UNIT_INCH);
        DATA[0] = (byte) data;
    }

    public static DataAdapter prease(byte[] dataBytes) {
        byte cmd = dataBytes[0];
        // The adapter is always tagged 15, so UnitActivity sees both outcomes. 0x8F marks failure.
        DataAdapter adapter = new DataAdapter(Config.COMMAND.SET_UNIT_INCH);
        if (cmd == Config.COMMAND.SET_UNIT_INCH_FAIL) {
            adapter.isSuccess = false;
        } else {
            adapter.isSuccess = true;
        }
        return adapter;
    }
}
