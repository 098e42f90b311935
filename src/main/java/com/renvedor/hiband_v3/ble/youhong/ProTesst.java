/*
 * Builds a bare frame with command 17 and no payload filled in.
 */
package com.renvedor.hiband_v3.ble.youhong;

public class ProTesst extends Protocol {

	public ProTesst() {
		super((byte) 17);
	}

}
