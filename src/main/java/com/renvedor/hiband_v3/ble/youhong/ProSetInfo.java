/*
 * Builds the command that sends the stored user's profile to the band, and reads the band's reply
 * to it. The constructor loads the user whose id is saved under "userid" and fills five payload
 * bytes: sex, age, height, weight and the constant 60. prease reports success for any reply whose
 * first byte is not the failure code.
 */
package com.renvedor.hiband_v3.ble.youhong;

import android.content.Context;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.sql.SqlHelper;

import java.util.Calendar;

public class ProSetInfo extends Protocol {
	
	public ProSetInfo(Context mContext) {
		super(Config.COMMAND.SET_USER_INFO);
		User user = new SqlHelper(mContext).getUser(MySharedPf.getInstance(mContext).getInt("userid"));
		
		String[] birthdays = user.getBirthday().split("-");
		// Only the first "-" field of the birthday is used, as the birth year, so age is the
		// difference in calendar years and ignores month and day.
		int age = Calendar.getInstance().get(Calendar.YEAR)- Integer.parseInt(birthdays[0]);
		// Height must be a whole-number string here, and each value is cast to byte, which keeps
		// only its low 8 bits.
		int height = Integer.parseInt(user.getHeight()) ;
		int weight = user.getWeight();
		DATA[0] = (byte) user.getSex();
		DATA[1] = (byte) age;
		DATA[2] = (byte) height;
		DATA[3] = (byte) weight;
		DATA[4] = (byte) 60;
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
