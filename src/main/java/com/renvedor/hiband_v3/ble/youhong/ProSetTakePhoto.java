package com.renvedor.hiband_v3.ble.youhong;

/**
 * 拍照: 1 leaves camera mode (MapKey.OFF_CODE 0x55), any other value enters it (ON_CODE 0xAA).
 */
public class ProSetTakePhoto extends Protocol {

    // Layout: 5B AA|55 00... crc. The band answers 5B 00... (ack) and sends
    // 5B 01... when its button is pressed in camera mode; byte 1 becomes DATA_PHOTO_FLAG.
    public ProSetTakePhoto(int close) {
        super(Config.COMMAND.SET_TAKE_PHOTO);
        DATA[0] = (byte) (close == 1 ? 0x55 : 0xAA);
    }

    public static DataAdapter prease(byte[] dataBytes) {
        byte cmd = dataBytes[0];
        DataAdapter adapter = new DataAdapter(cmd);
        if (cmd == Config.COMMAND.SET_TAKE_PHOTO_FAIL) {
            adapter.isSuccess = false;
        } else {
            adapter.isSuccess = true;
            adapter.DATA_PHOTO_FLAG = toInt(dataBytes)[1];
        }
        return adapter;
    }
}
