/*
 * Encodes a sport time window and its weekday repeat mask into six payload bytes.
 */
package com.renvedor.hiband_v3.ble.youhong;

public class ProSetSportTime extends Protocol {
	public ProSetSportTime(int[] sportTime) {
		super(Config.COMMAND.SET_SPORT_TIME);
		// Each decimal value is reread as hexadecimal, so 23 becomes byte 0x23. Every digit lands
		// in its own nibble, and values must be at most 99 to fit.
		DATA[0] = (byte) Integer.parseInt(sportTime[0] + "", 16);
		DATA[1] = (byte) Integer.parseInt(sportTime[1] + "", 16);
		DATA[2] = (byte) Integer.parseInt(sportTime[2] + "", 16);
		DATA[3] = (byte) Integer.parseInt(sportTime[3] + "", 16);
		// Entries 4 to 10 are 0/1 day flags packed into bits 0 to 6. For example, flags
		// 1,0,1,0,0,0,0 give 1+4 = 5.
		int day = (sportTime[4] << 0) + (sportTime[5] << 1) + (sportTime[6] << 2)
				+ (sportTime[7] << 3) + (sportTime[8] << 4) + (sportTime[9] << 5)
				+ (sportTime[10] << 6);
		DATA[4] = (byte)day;
		DATA[5] = (byte)sportTime[11];
	}

	public static DataAdapter prease(byte[] dataBytes) {
		byte cmd = dataBytes[0];
		// The adapter carries the request code, not the reply byte, so its command stays the same
		// on failure.
		DataAdapter adapter = new DataAdapter(Config.COMMAND.SET_SPORT_TIME);
		if (cmd == Config.COMMAND.SET_SPORT_TIME_FAIL) {
			adapter.isSuccess = false;
		} else {
			adapter.isSuccess = true;
		}
		return adapter;
	}

}
