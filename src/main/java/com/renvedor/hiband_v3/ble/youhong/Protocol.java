/*
 * Defines the 16-byte frame every command uses: the command byte, 14 payload bytes, then a
 * one-byte additive checksum. Subclass constructors fill DATA, and create() then lays it out and
 * appends the checksum. checkCRC validates received frames the same way, and toInt turns a frame
 * into unsigned values for parsing.
 */
package com.renvedor.hiband_v3.ble.youhong;

public class Protocol {
	public byte COMMAND;
	public byte[] DATA = new byte[14];
	public byte CRC;

	public Protocol(byte COMMAND) {
		this.COMMAND = COMMAND;
	}

	public byte[] create() {
		byte[] datas = new byte[16];
		datas[0] = COMMAND;
		// If DATA has been replaced with null or with an array of another length, the payload
		// bytes stay zero.
		if (DATA != null && DATA.length == 14) {
			for (int i = 1; i < 15; i++) {
				datas[i] = DATA[i - 1];
			}
		}
		generateCRC(datas);
		return datas;
	}

	public void generateCRC(byte[] dataBytes) {
		byte crc = 0;
		// The checksum is the byte-wrapped sum of the first 15 bytes. For example, 0xF0 + 0x20
		// wraps to 0x10.
		for (int i = 0; i < 15; i++) {
			crc += dataBytes[i];
		}
		crc = (byte) (crc & 0xff);
		dataBytes[15] = crc;
	}

	/**
	 * Expects at least 16 bytes, and recomputes the sum to compare it with byte 15.
	 */
	public static boolean checkCRC(byte[] dataBytes) {
		byte crc = 0;
		for (int i = 0; i < 15; i++) {
			crc += dataBytes[i];
		}
		crc = (byte) (crc & 0xff);
		if (crc != dataBytes[15]) {
			return false;
		}
		return true;
	}

	/**
	 * Negative bytes are shifted up by 256, so 0xFF read as -1 becomes 255. The input must hold at
	 * least 16 bytes.
	 */
	public static int[] toInt(byte[] dataBytes) {
		int[] date = new int[16];
		for (int i = 0; i < 16; i++) {
			if (dataBytes[i] < 0) {
				date[i] = dataBytes[i] + 256;
			} else {
				date[i] = dataBytes[i];
			}
		}
		return date;
	}
}
