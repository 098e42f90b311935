/*
 * Builds the first frame of a push notification with a sender name, and parses the device's reply.
 * DATA[0] holds the type. For type 0, DATA[1] holds the name's UTF-8 length and DATA[2..13] hold
 * up to its first 12 bytes. ProPushMes1 carries the bytes after those 12.
 */
package com.renvedor.hiband_v3.ble.youhong;

import java.io.UnsupportedEncodingException;

/**
 * 消息通知(来电联系人)
 *	参数1：
 *	0x00 发送人名字,第1包，包含12个字节的数据以及有效数据长度 
 */

public class ProPushMes extends Protocol{
	/**
	 * 客户端-->Pro推送消息
	 * @param type
	 * 0x00 发送人名字,第1包，包含12个字节的数据以及有效数据长度 
	 */
	public ProPushMes(int type,String familyname) {
		super(Config.COMMAND.SET_PUSH_MES);
		DATA[0] = (byte)type;
		
		// Any other type sends only the type byte.
		if(type==0){
			try {
				byte[] bytes = familyname.getBytes("UTF-8");
				int len = bytes.length;
				if(bytes!=null&&len>0){
					// This is the full length, even past 12: an 18-byte name sends 18 here but
					// only 12 bytes in this frame.
					DATA[1] = (byte)(bytes.length);
					if(len>12){
						for (int i = 0; i < 12; i++) {
							DATA[i + 2] = bytes[i];
						}
					}else{
						for (int i = 0; i < len; i++) {
							DATA[i + 2] = bytes[i];
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any reply code other than SET_PUSH_MES_FAIL counts as success.
	 */
	public static DataAdapter prease(byte[] send){
		DataAdapter dataAdapter=null;
		dataAdapter = new DataAdapter(send[0]);
		switch (send[0]) {
		case Config.COMMAND.SET_PUSH_MES_FAIL:
			dataAdapter.isSuccess = false;
			break;

		default:
			dataAdapter.isSuccess = true;
			break;
		}
		return dataAdapter;
	}
}
