/*
 * Parses the reply to the BOOT_STEP command into live counts of steps, calories, distance and
 * time.
 */
package com.renvedor.hiband_v3.ble.youhong;

public class ProGetRealTimeSports extends Protocol{

	public ProGetRealTimeSports() {
		super(Config.COMMAND.BOOT_STEP);
	}
	
	//解析返回的协议
	public static DataAdapter prease(byte[] send){
		DataAdapter dataAdapter = new DataAdapter(send[0]);
		switch (send[0]) {
		case Config.COMMAND.BOOT_STEP_FAIL:
			dataAdapter.isSuccess = false;
			return dataAdapter;

		default:
			//成功接收
			dataAdapter.isSuccess = true;

			int[] data = Protocol.toInt(send);

			//步数
			int stepHigh = data[1];
			int stepMid = data[2];
			int stepLow = data[3];
			
			// 16*16*16*16 is 65536, so this is a three-byte big-endian number: 0x00, 0x27, 0x10
			// give 10000.
			int step = stepHigh*16*16*16*16 + stepMid*16*16 + stepLow;
			
			//只有步数大于0, 才记录当前运动数据
			if(step == 0 ){
				return dataAdapter;
			}
			dataAdapter.DATA_STEPS = step;
			
			//卡路里
			int calorieHigh = data[7];
			int calorieMid = data[8];
			int calorieLow = data[9];
			
			int calorie = calorieHigh*16*16*16*16 + calorieMid*16*16 + calorieLow;
			dataAdapter.DATA_CALORIE = calorie;
			
			//距离
			int distanceHigh = data[10];
			int distanceMid = data[11];
			int distanceLow = data[12];
			
			int distance = distanceHigh*16*16*16*16 + distanceMid*16*16 + distanceLow;
			dataAdapter.DATA_DISTANCE = distance;
			
			//运动时间
			int timeHigh = data[13];
			int timeLow = data[14];
			
			// Two bytes, high byte first: 0x01, 0x2C give 300.
			int time = timeHigh*16*16 + timeLow;
			dataAdapter.DATA_SPORTS_TIME = time;
			
			
			return dataAdapter;
		}
	}
}
