/*
 * Sends a step goal as a zero byte followed by the goal's low four bytes, high byte first, and
 * parses the device's reply.
 */
package com.renvedor.hiband_v3.ble.youhong;

/**
 * 运动量目标
 *
 */
public class ProSetGoalStep extends Protocol{

	public ProSetGoalStep(long goal) {
		super(Config.COMMAND.SET_TARGET_STEP);
		// For a goal of 10000 (0x2710), DATA becomes 00 00 00 27 10.
		byte[] dot = longToByteArray(goal);
		
		DATA[0] = (byte)0x00;
		DATA[1] = dot[4];
		DATA[2] = dot[5];
		DATA[3] = dot[6];
		DATA[4] = dot[7];
	}
	
	/**
	 * Returns the eight bytes with the most significant first, so b[7] is the lowest byte.
	 */
	public static byte[] longToByteArray(long a){
		byte[] b = new byte[] {
				(byte) (a >>> 56),
				(byte) (a >>> 48),
				(byte) (a >>> 40),
				(byte) (a >>> 32),
				(byte) (a >>> 24),
				(byte) (a >>> 16),
				(byte) (a >>> 8),
				(byte) a};
		return b;
				
	}
	
	
	//解析返回的协议
	public static DataAdapter prease(byte[] send){
		DataAdapter dataAdapter = new DataAdapter(send[0]);
		switch (send[0]) {
		case Config.COMMAND.SET_TARGET_STEP_FAIL:
			dataAdapter.isSuccess = false;
			return dataAdapter;

		default:
			//成功接收
			
			dataAdapter.isSuccess = true;
			return dataAdapter;
		}
	}
}
