/*
 * Gathers heart-rate values from a series of GET_HEART_HALF reply packets into static state that
 * the constructor resets. A packet of type 0 carries the date and 10 values. Any other type except
 * 0xFF carries 13 values. Type 3 ends the series. Every packet adds its values to both a list and
 * a semicolon-joined string. prease returns null for each packet except the last one or an error;
 * the last one yields a Smartband_love_half with the string and the largest value. The constructor
 * must run before the first packet so that the three fields exist and start empty.
 */
package com.renvedor.hiband_v3.ble.youhong;

import com.renvedor.hiband_v3.model.Smartband_love_half;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ProGetHeartHalf extends Protocol {
	/**
	 * These three fields are shared across calls and build up over one series, so two requests
	 * running together would mix their values.
	 */
	public static DataAdapter dataAdapter;
	public static List<Integer> loveHearts;
	public static StringBuilder builder;

	// 发送的协议
	public ProGetHeartHalf(int time) {
		super(Config.COMMAND.GET_HEART_HALF);
		DATA[0] = (byte) time;
		dataAdapter = new DataAdapter(Config.COMMAND.GET_HEART_HALF);
		builder = new StringBuilder();
		loveHearts = new ArrayList<Integer>();
	}

	// 解析返回的协议
	public static DataAdapter prease(byte[] send) {
		switch (send[0]) {
		case Config.COMMAND.GET_HEART_HALF_FAIL:
			dataAdapter.isSuccess = false;
			return dataAdapter;

		default:
			// 成功接收
			int[] data = Protocol.toInt(send);

			int type = data[1]; // 0带日期的首包, 3末包, FF错误包

			if (type == 0xFF) {
				// 错误包
				dataAdapter.isSuccess = false;
				return dataAdapter;
			}

			// The date is set only from a type-0 packet; if none arrives, DATA_DATE stays as the
			// adapter left it.
			if (type == 0){
				// 标识日期
				int year = Integer.parseInt(Integer.toHexString(data[2]));
				int monthOfYear = Integer.parseInt(Integer.toHexString(data[3]));
				int dayOfMonth = Integer.parseInt(Integer.toHexString(data[4]));

				Calendar c = Calendar.getInstance();
				c.set(year, monthOfYear - 1, dayOfMonth);
				c.add(Calendar.YEAR, 2000);

				dataAdapter.DATA_DATE = c;
			
				// 各个值
				int i = data[5];
				int j = data[6];
				int k = data[7];

				int FF = data[8];
				int GG = data[9];
				int HH = data[10];

				int II = data[11];
				int JJ = data[12];
				int KK = data[13];
				
				int LL;
				
				LL = data[14];
				
				loveHearts.add(i);
				loveHearts.add(j);
				loveHearts.add(k);

				loveHearts.add(FF);
				loveHearts.add(GG);
				loveHearts.add(HH);

				loveHearts.add(II);
				loveHearts.add(JJ);
				loveHearts.add(KK);
				loveHearts.add(LL);
				
				builder.append(i + ";" + j + ";" + k + ";" + FF + ";" + GG + ";" + HH + ";" + II + ";" + JJ + ";" + KK + ";" + LL + ";");
			}
			else{
				// 各个值
				int i = data[2];
				int j = data[3];
				int k = data[4];

				int FF = data[5];
				int GG = data[6];
				int HH = data[7];

				int II = data[8];
				int JJ = data[9];
				int KK = data[10];

				int LL = data[11];
				int MM = data[12];
				int NN = data[13];
				
				int OO;
				
				OO = data[14];
				
				// 末包的最后一个值置0
				if(type == 0x03){
					OO = 0;
				}
				
				loveHearts.add(i);
				loveHearts.add(j);
				loveHearts.add(k);

				loveHearts.add(FF);
				loveHearts.add(GG);
				loveHearts.add(HH);

				loveHearts.add(II);
				loveHearts.add(JJ);
				loveHearts.add(KK);
				
				loveHearts.add(LL);
				loveHearts.add(MM);
				loveHearts.add(NN);
				loveHearts.add(OO);
				
				builder.append(i + ";" + j + ";" + k + ";" + FF + ";" + GG + ";" + HH + ";" + II + ";" + JJ + ";" + KK + ";" + LL + ";" + MM + ";" + NN + ";" + OO + ";");
				
			}

			// The list can't be empty here, because this packet has just added 13 values, so
			// Collections.max is safe to call.
			if (type == 0x03) {
				// 存下心率数据
				int max = 0;
				dataAdapter.smartband_love_half = new Smartband_love_half();
				// The string looks like "72;75;80;...;0;", with a semicolon after every value.
				dataAdapter.smartband_love_half.setItemsArray(builder.toString());
				max = Collections.max(loveHearts);
				dataAdapter.smartband_love_half.setLoveMax(max);
				dataAdapter.isSuccess = true;
				return dataAdapter;
			}
			else {
				return null;
			}

		} // switch
	} // prease
}
