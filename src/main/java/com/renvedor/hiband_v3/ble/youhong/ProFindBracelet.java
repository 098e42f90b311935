/*
 * Builds the find-band request, placing two fixed bytes in DATA[0] and DATA[1]. Its reply counts
 * as successful unless byte 0 is FIND_BRACELET_FAIL.
 */
package com.renvedor.hiband_v3.ble.youhong;

/**
 * 寻找手环
 */
public class ProFindBracelet extends Protocol {

    public ProFindBracelet() {
        super(Config.COMMAND.FIND_BRACELET);
        DATA[0] = (byte) 0x55;
        DATA[1] = (byte) 0xAA;
    }

    public static DataAdapter prease(byte[] param) {
        byte type = param[0];
        DataAdapter inter = new DataAdapter(type);

        if (type == Config.COMMAND.FIND_BRACELET_FAIL) {
            inter.isSuccess = false;
        } else {
            inter.isSuccess = true;
        }
        return inter;
    }
}
