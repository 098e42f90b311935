/*
 * Parses the device's replies to a GET_LOVE request for one day of activity, sent as one packet
 * per quarter index, and gathers them into a single static DataAdapter. The constructor must run
 * before prease, because prease adds to the adapter the constructor builds. Each successful packet
 * adds one sports item, a sleep item when its status is 255, and its step, distance and calorie
 * counts to the day totals. prease returns null until a packet with quarter 95 or higher arrives,
 * then returns the filled adapter with the date.
 */
package com.renvedor.hiband_v3.ble.youhong;

import android.util.Log;

import com.renvedor.hiband_v3.model.Smartband_sleepitem;
import com.renvedor.hiband_v3.model.Smartband_sportsitem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 获取运动详情
 * 获取步数，卡路里，距离，各个时间段运动量
 */
public class ProGetDetailLove extends Protocol{
	/**
	 * Shared by the constructor and every prease call, so a new request throws away totals from
	 * the last one.
	 */
	private static DataAdapter dataAdapter;
	//发送的协议
	public ProGetDetailLove(int time) {
		super(Config.COMMAND.GET_LOVE);
		DATA[0] = (byte)time;
		// The result is tagged GET_DAY_DATA, not GET_LOVE, so listeners see it as day data.
		dataAdapter = new DataAdapter(Config.COMMAND.GET_DAY_DATA);
		//初始化数据对象
		dataAdapter.DATA_sportsList = new ArrayList<Smartband_sportsitem>();
		dataAdapter.DATA_sleepList = new ArrayList<Smartband_sleepitem>();
	}
	//解析返回的协议
	public static DataAdapter prease(byte[] send){
		switch (send[0]) {
		case Config.COMMAND.GET_LOVE_FAIL:
			dataAdapter.isSuccess = false;
			return dataAdapter;
		
		default:
			//成功接收
			int[] data = Protocol.toInt(send);
			
			int type = data[1];
			
			if(type == 0xFF){ // 错误参数
				dataAdapter.isSuccess = false;
				return dataAdapter;
			}
			
			int quarter = data[5];
			
			// 取得时间
			int year = Integer.parseInt(Integer.toHexString(data[2]));
			int monthOfYear = Integer.parseInt(Integer.toHexString(data[3]));
			int dayOfMonth = Integer.parseInt(Integer.toHexString(data[4]));
			
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear - 1, dayOfMonth);
			// The packet holds only the last two digits of the year, so 2000 is added after
			// setting it.
			c.add(Calendar.YEAR, 2000);
			
			int status = data[6]; // 状态：0-运动数据   255- 睡眠
			
			// 2字节卡路里
			int FF = data[7];
			int GG = data[8];
			
			// 2字节步踩数
			int HH = data[9];
			int II = data[10];
			
			// 2字节距离
			int JJ = data[11];
			int KK = data[12];
			
			int LL = data[13];
			int MM = data[14];
			
			Smartband_sportsitem item = new Smartband_sportsitem();
			item.setQuarter(quarter);
			
			if(status == 0){ // 运动数据
				
				// Each pair is low byte first: FF=0x10 and GG=0x02 give 0x0210, which is 528.
				int c_calorie = (GG << 8) + FF;// 卡路里
				int c_step = (II << 8) + HH;   // 步数
				int c_dis = (KK << 8) + JJ;      // 距离
				
				item.setSteps(c_step);
				item.setDistance(c_dis);
				item.setCalorie(c_calorie);
				
				dataAdapter.DATA_STEPS += c_step;
				dataAdapter.DATA_DISTANCE += c_dis;
				dataAdapter.DATA_CALORIE += c_calorie;
				
			}
			
			// This runs for sleep and other packets too; for them the item carries only the
			// quarter.
			dataAdapter.DATA_sportsList.add(item);
			
			if(status == 255){ // 睡眠数据
				
				Smartband_sleepitem sleep_item = new Smartband_sleepitem();
				sleep_item.setQuarter(quarter);
				sleep_item.setFF(FF);
				sleep_item.setGG(GG);
				sleep_item.setHH(HH);
				sleep_item.setII(II);
				sleep_item.setJJ(JJ);
				sleep_item.setKK(KK);
				sleep_item.setLL(LL);
				sleep_item.setMM(MM);
				
				dataAdapter.DATA_sleepList.add(sleep_item);
			} // end 睡眠数据
			
			Log.i("BLE", "quarter=" + quarter);

			// Replies arriving after the last quarter still add to the same adapter.
			if(quarter >= 95){
				dataAdapter.isSuccess = true;
				dataAdapter.DATA_DATE = c;
				return dataAdapter;
			}
			else {
				return null;
			}
			
		} // switch
	} // prease
}
