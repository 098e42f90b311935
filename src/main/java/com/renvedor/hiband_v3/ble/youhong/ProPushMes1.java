package com.renvedor.hiband_v3.ble.youhong;

import java.io.UnsupportedEncodingException;

/**
 * 消息通知(来电联系人)
 *	参数1：
 *	0x00 发送人名字, 第12个字符之后的部分
 */

public class ProPushMes1 extends Protocol{
	/**
	 * 客户端-->Pro推送消息
	 * @param type
	 * 0x00 发送人名字
	 */
	public ProPushMes1(int type,String familyname) {
		super((byte)0x4d);
		DATA[0] = (byte)type;
		
		if(type==0){
			try {
				int len = familyname.length();
				// Splits at 12 characters, not bytes. A name shorter than 12 throws from
				// substring. DATA[1] and the copy count use the character count len-12.
				String a = familyname.substring(12,familyname.length()); 
				byte[] bytes = a.getBytes("UTF-8");
				if(bytes!=null&&bytes.length>0){
					DATA[1] = (byte)(len-12);
					DATA[2] = (byte)2;
					for (int i = 0; i < len-12; i++) {
						DATA[i + 3] = bytes[i];
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public static DataAdapter prease(byte[] send){
		DataAdapter dataAdapter=null;
		dataAdapter = new DataAdapter(send[0]);
		switch (send[0]) {
		case (byte)0xCD:
			dataAdapter.isSuccess = false;
			break;

		default:
			dataAdapter.isSuccess = true;
			break;
		}
		return dataAdapter;
	}
}
