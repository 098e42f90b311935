/*
 * Reads the step goal from the device's reply into GOAL_STEPS.
 */
package com.renvedor.hiband_v3.ble.youhong;

/**
 * 运动量目标
 *
 */
public class ProGetGoalStep extends Protocol{
	
	public ProGetGoalStep() {
		super(Config.COMMAND.GET_TARGET_STEP);
	}

	//解析返回的协议
	public static DataAdapter prease(byte[] send){
		DataAdapter dataAdapter = new DataAdapter(send[0]);
		switch (send[0]) {
		case Config.COMMAND.GET_TARGET_STEP_FAIL:
			dataAdapter.isSuccess = false;
			return dataAdapter;

		default:
			//成功接收
			dataAdapter.isSuccess = true;

			int[] data = Protocol.toInt(send);

			int STU = data[1];
			int i = data[2];
			int j = data[3];

			// The three bytes are high byte first: 0x00, 0x27, 0x10 give 0x2710, which is 10000.
			int steps = (STU<<16) + (i<<8) + j;
			dataAdapter.GOAL_STEPS = steps;
			return dataAdapter;
			
		}
	}

}
