/*
 * Reads the user profile from the device's reply into a readable string in INFO.
 */
package com.renvedor.hiband_v3.ble.youhong;

/**
 * 获取身高，体重，年龄，步长等基本信息
 *
 */
public class ProGetInfo extends Protocol{

	public ProGetInfo() {
		super(Config.COMMAND.GET_USER_INFO);
	}
	
	//解析返回的协议
	public static DataAdapter prease(byte[] send){
		DataAdapter dataAdapter = new DataAdapter(send[0]);
		switch (send[0]) {
		case Config.COMMAND.GET_USER_INFO_FAIL:
			dataAdapter.isSuccess = false;
			return dataAdapter;

		default:
			//成功接收
			dataAdapter.isSuccess = true;

			int[] data = Protocol.toInt(send);

			// Only 0 gives 女; any other value, such as 1 or 2, gives 男.
			int sex = data[1]; //性别, 0为女, 其他为男
			int age = data[2]; //年龄
			int height = data[3]; //身高
			int weight = data[4]; //体重
			int step = data[5];	//步幅
			
			// For example, 0, 25, 170, 60, 70 give "sex:女,age:25,height:170,体重:60,步长:70".
			dataAdapter.INFO = "sex:" + (sex == 0 ? "女" : "男") + 
					",age:" + age + ",height:" + height + 
					",体重:" + weight + ",步长:" + step;
			return dataAdapter;
		}
	}

}
