/*
 * Sends one unit or time-format byte and reports whether the band rejected it.
 */
package com.renvedor.hiband_v3.ble.youhong;

public class ProSetUnitTime extends Protocol {

	public ProSetUnitTime(int data) {
		super(Config.COMMAND.SET_UNIT_TIME);
		DATA[0] = (byte) data;
	}

	public static DataAdapter prease(byte[] dataBytes) {
		byte cmd = dataBytes[0];
		// The adapter is tagged with the request code whatever the reply byte was.
		DataAdapter adapter = new DataAdapter(Config.COMMAND.SET_UNIT_TIME);
		if (cmd == Config.COMMAND.SET_UNIT_TIME_FAIL) {
			adapter.isSuccess = false;
		} else {
			adapter.isSuccess = true;
		}

		return adapter;
	}

}
