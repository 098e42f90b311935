package com.renvedor.hiband_v3.ble.youhong;

import com.renvedor.hiband_v3.model.Ancs;

/**
 * ANCS开关: sends the whole set of notification flags at once.
 */
public class ProSetANCS extends Protocol {

    // Layout: 60 phone mes qq wechat loss wrist facebook whatapp
    // type 00... crc (the Ancs constructor order, then the int). The reply echoes the eight flags
    // the band now holds in bytes 1-8.
    public ProSetANCS(Ancs ancs, int type) {
        super(Config.COMMAND.SET_ANCS);
        DATA[0] = (byte) ancs.getPhoneEnable();
        DATA[1] = (byte) ancs.getMesEnable();
        DATA[2] = (byte) ancs.getQqEnable();
        DATA[3] = (byte) ancs.getWechatEnable();
        DATA[4] = (byte) ancs.getLossEnable();
        DATA[5] = (byte) ancs.getWristEnable();
        DATA[6] = (byte) ancs.getFacebookEnable();
        DATA[7] = (byte) ancs.getWhatappEnable();
        DATA[8] = (byte) type;
    }

    public static DataAdapter prease(byte[] dataBytes) {
        byte cmd = dataBytes[0];
        DataAdapter adapter = new DataAdapter(cmd);
        if (cmd == Config.COMMAND.SET_ANCS_FAIL) {
            adapter.isSuccess = false;
        } else {
            adapter.isSuccess = true;
            int[] b = toInt(dataBytes);
            adapter.ancs = new Ancs(b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8]);
        }
        return adapter;
    }
}
