package com.renvedor.hiband_v3.ble.youhong;

import java.io.UnsupportedEncodingException;

/**
 * 消息通知(来电联系人)
 *	参数1：
 *	0x00 发送人名字, 第12个字节之后的部分
 */

public class ProPushMes1 extends Protocol{
	/**
	 * 客户端-->Pro推送消息
	 * @param type
	 * 0x00 发送人名字
	 */
	public ProPushMes1(int type,String familyname) {
		super(Config.COMMAND.SET_PUSH_MES);
		DATA[0] = (byte)type;
		
		if(type==0){
			try {
				// The first frame carries the first 12 UTF-8 bytes; this one the bytes after them
				// (at most 11 fit), and nothing for a name of 12 bytes or less.
				byte[] bytes = familyname.getBytes("UTF-8");
				int len = Math.min(bytes.length - 12, 11);
				if(len>0){
					DATA[1] = (byte)len;
					DATA[2] = (byte)2;
					for (int i = 0; i < len; i++) {
						DATA[i + 3] = bytes[i + 12];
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
