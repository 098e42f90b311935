/*
 * Parses the sedentary-reminder reply into a SitClock and stores it in the adapter under
 * PRO_SIT_CLOCK. It reads the start and end hours as BCD, turns the weekday bitmask into seven 0/1
 * flags, and copies the interval as it stands.
 */
package com.renvedor.hiband_v3.ble.youhong;

import com.renvedor.hiband_v3.model.SitClock;

/**
 * 久坐提醒
 *
 */
public class ProGetSportTime extends Protocol{
	
	public ProGetSportTime() {
		super(Config.COMMAND.GET_SPORT_TIME);
	}

	//解析返回的协议
	public static DataAdapter prease(byte[] send){
		// The tag is fixed to GET_SPORT_TIME, even when the reply carries the fail code.
		DataAdapter dataAdapter = new DataAdapter(Config.COMMAND.GET_SPORT_TIME);
		switch (send[0]) {
		case Config.COMMAND.GET_SPORT_TIME_FAIL:
			dataAdapter.isSuccess = false;
			return dataAdapter;

		default:
			//成功接收
			dataAdapter.isSuccess = true;
			
			//时间
			int startHour = send[1];
			int startMinute = send[2];
			int endHour = send[3];
			int endMinute = send[4];
			
			//提醒日期
			int weekDays = send[5];
			
			// Bit 0 is Sunday, and so on up to bit 6 for Saturday: 0x3E sets Monday to Friday and
			// clears Sunday and Saturday.
			int s = weekDays & 0x01;
			int m = weekDays & 0x02;
			int t = weekDays & 0x04;
			int w = weekDays & 0x08;
			int th = weekDays & 0x10;
			int f = weekDays & 0x20;
			int sa = weekDays & 0x40;
			
			int s_bool =  s > 0 ? 1 : 0;
			int m_bool =  m > 0 ? 1 : 0;
			int t_bool =  t > 0 ? 1 : 0;
			int w_bool =  w > 0 ? 1 : 0;
			int th_bool =  th > 0 ? 1 : 0;
			int f_bool =  f > 0 ? 1 : 0;
			int sa_bool =  sa > 0 ? 1 : 0;
			
			//间隔
			int circle = send[6];
			
			// BCD decoding: 0x09 gives 9 and 0x12 gives 12.
			int hour1 = Integer.parseInt(Integer.toHexString(startHour));
			int minute1 = Integer.parseInt(Integer.toHexString(startMinute));
			
			int hour2 = Integer.parseInt(Integer.toHexString(endHour));
			int minute2 = Integer.parseInt(Integer.toHexString(endMinute));
			
			SitClock clockM = new SitClock();
			clockM.setStartHour(Integer.parseInt(hour1 + ""));
			clockM.setEndHour(Integer.parseInt(hour2 + ""));
			
			clockM.setSunday(s_bool);
			clockM.setMonday(m_bool);
			clockM.setTuesday(t_bool);
			clockM.setWednesday(w_bool);
			clockM.setThursday(th_bool);
			clockM.setFriday(f_bool);
			clockM.setSaturday(sa_bool);
			
			clockM.setCircle(circle);
			
			// Callers read the result from this property map; no flat field of the adapter holds
			// it.
			dataAdapter.propertys.put(DataAdapter.PRO_SIT_CLOCK, clockM);
			return dataAdapter;
			
			
			
		}
	}

}
