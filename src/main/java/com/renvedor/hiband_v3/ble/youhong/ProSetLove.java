/*
 * Requests one value from the band and returns it through DataAdapter.DATA_LOVE.
 */
package com.renvedor.hiband_v3.ble.youhong;

public class ProSetLove extends Protocol {

	public ProSetLove() {
		super(Config.COMMAND.SET_LOVE);
	}

	public static DataAdapter prease(byte[] dataBytes) {
		byte cmd = dataBytes[0];
		DataAdapter adapter = new DataAdapter(cmd);
		if (cmd == Config.COMMAND.SET_LOVE_FAIL) {
			adapter.isSuccess = false;
		} else {
			int[] bytes = toInt(dataBytes);
			// The second byte is read unsigned. Either 0 or 255 means no usable value, and null is
			// returned instead of an adapter, so callers must check for null.
			if (bytes[1] == 255 || bytes[1] == 0) {
				return null;
			}
			adapter.isSuccess = true;
			adapter.DATA_LOVE = bytes[1];
		}

		return adapter;
	}
}
