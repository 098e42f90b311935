/*
 * Sets the band's clock from a Calendar, with every field written as two decimal digits packed
 * into one byte.
 */
package com.renvedor.hiband_v3.ble.youhong;

import java.util.Calendar;

public class ProSetTime extends Protocol {

	public ProSetTime(Calendar calendar) {
		super(Config.COMMAND.SET_DEVICE_TIME);
		// Only the last two year digits are kept. The decimal text is then parsed as hex, so
		// minute 45 becomes byte 0x45.
		DATA[0] = (byte) Integer.parseInt(calendar.get(Calendar.YEAR)%100 + "", 16);
		// Calendar.MONTH counts from 0, so 1 is added to send months 1 to 12.
		DATA[1] = (byte) Integer.parseInt((calendar.get(Calendar.MONTH) + 1) + "", 16);
		DATA[2] = (byte) Integer.parseInt(calendar.get(Calendar.DATE) + "", 16);
		DATA[3] = (byte) Integer.parseInt(calendar.get(Calendar.HOUR_OF_DAY) + "", 16);
		DATA[4] = (byte) Integer.parseInt(calendar.get(Calendar.MINUTE) + "", 16);
		DATA[5] = (byte) Integer.parseInt(calendar.get(Calendar.SECOND) + "", 16);
	}
	
	public static DataAdapter prease(byte[] dataBytes) {
		byte cmd = dataBytes[0];
		DataAdapter adapter = new DataAdapter(cmd);
		if (cmd == Config.COMMAND.SET_DEVICE_TIME_FAIL) {
			adapter.isSuccess = false;
		} else {
			adapter.isSuccess = true;
		}
		return adapter;
	}

}
