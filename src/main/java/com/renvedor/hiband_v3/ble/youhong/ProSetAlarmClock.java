/*
 * Builds the set-alarm command from twelve strings: eleven hex strings become DATA[0..10], and the
 * twelfth is read as a decimal type. Any reply other than the fail code counts as success.
 */
package com.renvedor.hiband_v3.ble.youhong;

/**
 * 设置闹钟
 *	参数0-10为十六进制字符串, 参数11为类型
 */
public class ProSetAlarmClock extends Protocol{
	/**
	 * Static, so it holds the type from the most recently built command.
	 */
	private static int type = 0;
	public ProSetAlarmClock(String[] dataStr) {
		super(Config.COMMAND.SET_ALARM_CLOCK);
		// Each string is read as base 16: "1A" gives 26, sent as 0x1A; values above 0xFF keep only
		// their low 8 bits.
		DATA[0] = (byte) Integer.parseInt(dataStr[0],16);
		DATA[1] = (byte) Integer.parseInt(dataStr[1],16);
		DATA[2] = (byte) Integer.parseInt(dataStr[2],16);
		DATA[3] = (byte) Integer.parseInt(dataStr[3],16);
		DATA[4] = (byte) Integer.parseInt(dataStr[4],16);
		DATA[5] = (byte) Integer.parseInt(dataStr[5],16);
		DATA[6] = (byte) Integer.parseInt(dataStr[6],16);
		DATA[7] = (byte) Integer.parseInt(dataStr[7],16);
		DATA[8] = (byte) Integer.parseInt(dataStr[8],16);
		DATA[9] = (byte) Integer.parseInt(dataStr[9],16);
		DATA[10] = (byte) Integer.parseInt(dataStr[10],16);
		// Read as base 10, unlike the other parameters.
		type = Integer.parseInt(dataStr[11]);
	}

	public static DataAdapter prease(byte[] send){
		DataAdapter dataAdapter = new DataAdapter(Config.COMMAND.SET_ALARM_CLOCK); // tagged 0x23 on failure too, so AlarmSetActivity sees it
		switch (send[0]) {
		case Config.COMMAND.SET_ALARM_CLOCK_FAIL:
			dataAdapter.isSuccess = false;
			return dataAdapter;

		default:
			dataAdapter.isSuccess = true;
			return dataAdapter;
		}
	}
}
