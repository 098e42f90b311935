/*
 * Sends the software-version command and reads six bytes of the reply as a version string.
 */
package com.renvedor.hiband_v3.ble.youhong;

/**
 * 获取硬件版本
 *
 */
public class ProGetHardWareVersion extends Protocol{

	public ProGetHardWareVersion() {
		super(Config.COMMAND.GET_SOFTEWARE_VERSION);
		
	}

	/**
	 * 解析软硬件
	 */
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
			byte version[] = new byte[6];
			// Copies reply bytes 1 to 6; byte 0 is the command code.
			for (int i=1; i<=6; i++){
				version[i-1] = (byte)data[i];
			}
			
			// Uses the platform default charset, and keeps any zero bytes in the string.
			String str_version = new String(version);
			dataAdapter.DATA_SOFTEWARE_VERSION = str_version;
			return dataAdapter;}
	}

}
