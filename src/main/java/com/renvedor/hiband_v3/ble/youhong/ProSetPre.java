/*
 * Sends one setting byte and reports whether the band rejected it.
 */
package com.renvedor.hiband_v3.ble.youhong;

public class ProSetPre extends Protocol {

	public ProSetPre(int data) {
		super(Config.COMMAND.SET_PRE);
		// Only the low 8 bits of data are sent.
		DATA[0] = (byte) data;
	}

	public static DataAdapter prease(byte[] dataBytes) {
		byte cmd = dataBytes[0];
		DataAdapter adapter = new DataAdapter(cmd);
		if (cmd == Config.COMMAND.SET_PRE_FAIL) {
			adapter.isSuccess = false;
		} else {
			adapter.isSuccess = true;
		}
		return adapter;
	}

}
