/*
 * Builds the alarm command from a 12-entry string array. The first eleven entries are parsed as
 * hex into payload bytes 0 to 10, and the twelfth is parsed as a decimal number into a static
 * field.
 */
package com.renvedor.hiband_v3.ble.youhong;

public class SetAlarmClock extends Protocol {


	/**
	 * Static, so each new instance overwrites the value for every other instance.
	 */
	private static int type;

	public SetAlarmClock(String[] alarmclock) {
		super(Config.COMMAND.SET_ALARM_CLOCK);
		// Each entry is parsed in base 16, so "30" becomes 0x30 (48). Text that is not hex throws
		// NumberFormatException.
		DATA[0] = (byte) Integer.parseInt(alarmclock[0], 16);
		DATA[1] = (byte) Integer.parseInt(alarmclock[1], 16);
		DATA[2] = (byte) Integer.parseInt(alarmclock[2], 16);
		DATA[3] = (byte) Integer.parseInt(alarmclock[3], 16);
		DATA[4] = (byte) Integer.parseInt(alarmclock[4], 16);
		DATA[5] = (byte) Integer.parseInt(alarmclock[5], 16);
		DATA[6] = (byte) Integer.parseInt(alarmclock[6], 16);
		DATA[7] = (byte) Integer.parseInt(alarmclock[7], 16);
		DATA[8] = (byte) Integer.parseInt(alarmclock[8], 16);
		DATA[9] = (byte) Integer.parseInt(alarmclock[9], 16);
		DATA[10] = (byte) Integer.parseInt(alarmclock[10], 16);
		// Unlike the other entries, this one is read as decimal.
		type = Integer.parseInt(alarmclock[11]);
	}

	public static DataAdapter prease(byte[] dataBytes) {
		byte cmd = dataBytes[0];
		DataAdapter adapter = new DataAdapter(cmd);
		if (cmd == Config.COMMAND.SET_ALARM_CLOCK_FAIL) {
			adapter.isSuccess = false;
		} else {
			adapter.isSuccess = true;
		}
		return adapter;
	}
}
