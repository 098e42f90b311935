package com.renvedor.hiband_v3.ble.youhong;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取版本
 * 
 *
 */
public class ProGetVersion extends Protocol{
	
	/**
	 * Static buffer that holds bytes between the two packets. A first packet starts it afresh; it
	 * is cleared again after a second packet that yields bytes.
	 */
	private static List<Byte> list = new ArrayList<Byte>();
	
	public ProGetVersion() {
		super(Config.COMMAND.GET_SOFTEWARE_VERSION);
	}
	//解析返回的协议
	public static DataAdapter prease(byte[] send){
		DataAdapter dataAdapter = new DataAdapter(send[0]);
		switch (send[0]) {
		case Config.COMMAND.GET_SOFTEWARE_VERSION_FAIL:
			dataAdapter.isSuccess = false;
			return dataAdapter;

		default:
			//成功接收
			dataAdapter.isSuccess = true;

			int[] data = Protocol.toInt(send);

			//取字节码
			int type = data[1];
			if (type == 0){	//第1包
				list.clear();
				// Skips bytes 0 and 1 and the last byte, and drops zero bytes.
				for (int i=2; i<data.length-1; i++){
					if(data[i] != 0){
						list.add((byte)data[i]);
					}
				}
				
				// Null tells the caller to wait for the second packet.
				dataAdapter = null;
			}
			else if (type == 1){	//第2包
				for (int i=2; i<data.length-1; i++){
					if(data[i] != 0){
						list.add((byte)data[i]);
					}
				}
				
				if (list.size() > 0){
					byte[] version = new byte[list.size()];
					for (int i=0; i<list.size(); i++){
						version[i] = (byte)list.get(i);
					}

					String str_version = new String(version);
					dataAdapter.DATA_SOFTEWARE_VERSION = str_version;
					list.clear();
				}else{
					dataAdapter = null;
				}

			}
			else{
				dataAdapter = null;
			}

			return dataAdapter;
		}
	}

}
