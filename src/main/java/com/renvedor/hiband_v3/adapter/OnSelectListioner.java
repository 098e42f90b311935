/*
 * Callbacks from alarm rows for toggling an alarm or opening it.
 */
package com.renvedor.hiband_v3.adapter;

public interface OnSelectListioner {

	public void onCheck(int flag, int pos,int alarmflag);
	public void onSelect(int pos,int alarmflag);
}
