package com.renvedor.hiband_v3.ble.youhong;

/**
 * 手机绑定 (first step of binding). The band answers 0x21 on success, 0xA0 or 0xA1 on failure.
 */
public class ProSetBand extends Protocol {

    public ProSetBand() {
        super(Config.COMMAND.SET_BAND);
    }

    public static DataAdapter prease(byte[] dataBytes) {
        byte cmd = dataBytes[0];
        DataAdapter adapter = new DataAdapter(cmd);
        adapter.isSuccess = cmd == Config.COMMAND.SET_BAND_SUCCESS;
        return adapter;
    }
}
