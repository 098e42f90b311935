package com.renvedor.hiband_v3.ble.youhong;

public class ProSetUnitTime extends Protocol {

	public ProSetUnitTime(int data) {
		super((byte) 55);
		DATA[0] = (byte) data;
	}

	public static DataAdapter prease(byte[] dataBytes) {
		byte cmd = dataBytes[0];
		// The adapter is always tagged 55. -73 (0xB7) in the reply marks failure.
		DataAdapter adapter = new DataAdapter((byte) 55);
		if (cmd == -73) {
			adapter.isSuccess = false;
		} else {
			adapter.isSuccess = true;
		}

		return adapter;
	}

}
