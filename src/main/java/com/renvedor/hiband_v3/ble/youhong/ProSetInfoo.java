/*
 * Builds the same user-info command as ProSetInfo from a User passed in by the caller, and parses
 * height as metres plus centimetres. prease treats every reply except the failure code as success.
 */
package com.renvedor.hiband_v3.ble.youhong;

import com.renvedor.hiband_v3.model.User;

import java.util.Calendar;

public class ProSetInfoo extends Protocol {

	public ProSetInfoo(User user) {
		super(Config.COMMAND.SET_USER_INFO);
		String[] birthdays = user.getBirthday().split("-");
		int age = Calendar.getInstance().get(Calendar.YEAR)-Integer.parseInt(birthdays[0]);
		int height = 0;
		String strheight = user.getHeight();
		// Either a comma or a dot can separate metres from centimetres, so "1,75" and "1.75" both
		// give 1*100+75 = 175. A string with neither separator fails when the second part is read.
		if(strheight.contains(",")){
			height = Integer.parseInt(strheight.split(",")[0])*100+Integer.parseInt((strheight.split(",")[1]));
		}else{
			height = Integer.parseInt(strheight.split("\\.")[0])*100+Integer.parseInt((strheight.split("\\.")[1]));
		}
		// Heights are capped to fit one unsigned byte, so "2,60" gives 260, which is sent as 255.
		if(height >=255){
			height = 255;
		}
		int weight = user.getWeight();
		DATA[0] = (byte) user.getSex();
		DATA[1] = (byte) age;
		DATA[2] = (byte) height;
		DATA[3] = (byte) weight;
		DATA[4] = (byte) 60;//步距
	}
	
	public static DataAdapter prease(byte[] dataBytes){
		byte cmd = dataBytes[0];
		DataAdapter adapter = new DataAdapter(cmd);
		if(cmd == Config.COMMAND.SET_USER_INFO_FAIL){
			adapter.isSuccess = false;
		}else{
			adapter.isSuccess = true;
		}
		return adapter;
	}
}
