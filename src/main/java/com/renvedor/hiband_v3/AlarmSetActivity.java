/*
 * Edits one stored alarm, loaded from the local database by the id passed in the intent, and sends
 * it to the band through the bound BLE service. The day toggles and the two pickers change only
 * fields of the activity. Save copies the day flags and name into the alarm object and writes a
 * set-alarm packet. The database row gets the new hour, minute and open flag only after the
 * receiver hears a successful reply of type 35; the handler then returns result code 11 and closes
 * the page. flagAlarm_isOpen, hour and minute are the state shared between the click handler and
 * the receiver.
 */
package com.renvedor.hiband_v3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetAlarmClock;
import com.renvedor.hiband_v3.model.ClockM;
import com.renvedor.hiband_v3.myview.PickerView;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟设置页
 */
public class AlarmSetActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Loaded in onCreate, changed by Save (days, name) and then by the receiver (time, type), and
	 * written back with updateAlarm.
	 */
	private ClockM clockM;
	private DBSmartbandData db;
	private TextView txt_alarm_name, txt_sun, txt_mon, txt_tue, txt_wed, txt_thu, txt_fri, txt_sat;
	private PickerView alarm_hour, alarm_min;

	/**
	 * Per-day selection flags, each 0 or 1, in Sunday-to-Saturday order; drawView seeds them from
	 * the stored alarm and the day buttons flip them.
	 */
	int sun = 0, mon = 0, tue = 0, wed = 0, thu = 0, fri = 0, sat = 0;

	private TextView btnSave;

	private BLEService mService = null;
	BLEReceiver bleReceiver;
	/**
	 * Set to 1 when Save sends a packet with at least one day selected, then stored as the alarm
	 * type once the band confirms.
	 */
	int flagAlarm_isOpen;
	/**
	 * Picker strings that change as the user scrolls but reach the alarm object only after a
	 * successful reply.
	 */
	String hour, minute;

	/**
	 * Created on the thread that creates the activity, so setResult and finish run there even
	 * though the receiver triggers them; any message closes the page with code 11.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setResult(11);
			finish();
		}

	};

	/**
	 * Holds the service once binding completes; until then, or after a disconnect, Save does
	 * nothing.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((BLEService.LocalBinder) rawBinder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_set);
		titlebar_title.setText(R.string.Alarmclocksetting);
		titlebar_btnleft.setOnClickListener(this);
		db = new DBSmartbandData(this);
		// Falls back to id 0 when the caller passes no id.
		int clockId = getIntent().getIntExtra("clockId", 0);// 关联的闹钟id
		clockM = db.getAlarm(clockId);// 查询此id的闹钟信息

		// Registered in onCreate and unregistered in onDestroy, so replies are caught for the
		// whole life of the page; on Android 13 and later it is registered as not exported, so
		// only this app's broadcasts reach it.
		bleReceiver = new BLEReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bleReceiver, filter);
		}

		// initView must run before drawView, because drawView restyles the day TextViews that
		// initView looks up.
		initView();
		drawView();

		Intent bindIntent = new Intent(this, BLEService.class);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		// Seeds the working time from the stored alarm, so an untouched picker still sends the
		// saved time.
		hour = clockM.getHour();
		minute = clockM.getMinute();
		// Falls back to the default alarm label when the stored name is null or empty.
		txt_alarm_name.setText((clockM.getName() == null || clockM.getName().length() == 0) ? getResources().getString(R.string.Alockname) : clockM.getName());
		// 闹钟小时
		alarm_hour = (PickerView) findViewById(R.id.alarm_hour);
		// 闹钟分钟
		alarm_min = (PickerView) findViewById(R.id.alarm_min);
		// 滚动控件数值变动监听事件
		initData(hour, minute);
		alarm_hour.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				hour = text;
			}
		});
		alarm_min.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				minute = text;
			}
		});
	}

	/**
	 * Fills the pickers with two-digit labels, 24 hours "00" to "23" and 60 minutes "00" to "59",
	 * and preselects the given values; for example, i = 7 yields "07".
	 */
	private void initData(String selectedHour,String selectedMinute) {
		List<String> hours = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				hours.add("0" + i);
			} else {
				hours.add("" + i);
			}
		}

		List<String> minutes = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				minutes.add("0" + i);
			} else {
				minutes.add("" + i);
			}
		}
		alarm_hour.setData(hours, selectedHour);
		alarm_min.setData(minutes, selectedMinute);
	}

	private void initView() {
		btnSave = (TextView) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);

		txt_alarm_name = (TextView) findViewById(R.id.txt_alarm_name);
		txt_sun = (TextView) findViewById(R.id.txt_sun);
		txt_mon = (TextView) findViewById(R.id.txt_mon);
		txt_tue = (TextView) findViewById(R.id.txt_tue);
		txt_wed = (TextView) findViewById(R.id.txt_wed);
		txt_thu = (TextView) findViewById(R.id.txt_thur);
		txt_fri = (TextView) findViewById(R.id.txt_fri);
		txt_sat = (TextView) findViewById(R.id.txt_sat);
		txt_sun.setOnClickListener(this);
		txt_mon.setOnClickListener(this);
		txt_tue.setOnClickListener(this);
		txt_wed.setOnClickListener(this);
		txt_thu.setOnClickListener(this);
		txt_fri.setOnClickListener(this);
		txt_sat.setOnClickListener(this);
	}

	/**
	 * Releases what onCreate acquired; only an IllegalArgumentException whose message says the
	 * receiver was not registered is tolerated.
	 */
	@Override
	protected void onDestroy() {
		unbindService(mServiceConnection);
		try {
			unregisterReceiver(bleReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
				// Ignore this exception. This is exactly what is desired
			} else {
				// unexpected, re-throw
				throw e;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.txt_sun:
			// Each day button flips its flag between 0 and 1 and restyles itself: strokegray2 with
			// realWhite text when selected, strokegray with white text when not, matching what
			// drawView sets.
			sun = sun == 0 ? 1 : 0;
			txt_sun.setBackground(sun == 1 ? getResources().getDrawable(R.drawable.strokegray2) : getResources().getDrawable(R.drawable.strokegray));
			txt_sun.setTextColor(sun == 1 ? getResources().getColor(R.color.realWhite) : getResources().getColor(R.color.white));

			break;
		case R.id.txt_mon:
			mon = mon == 0 ? 1 : 0;
			txt_mon.setBackground(mon == 1 ? getResources().getDrawable(R.drawable.strokegray2) : getResources().getDrawable(R.drawable.strokegray));
			txt_mon.setTextColor(mon == 1 ? getResources().getColor(R.color.realWhite) : getResources().getColor(R.color.white));
			break;
		case R.id.txt_tue:
			tue = tue == 0 ? 1 : 0;
			txt_tue.setBackground(tue == 1 ? getResources().getDrawable(R.drawable.strokegray2) : getResources().getDrawable(R.drawable.strokegray));
			txt_tue.setTextColor(tue == 1 ? getResources().getColor(R.color.realWhite) : getResources().getColor(R.color.white));
			break;
		case R.id.txt_wed:
			wed = wed == 0 ? 1 : 0;
			txt_wed.setBackground(wed == 1 ? getResources().getDrawable(R.drawable.strokegray2) : getResources().getDrawable(R.drawable.strokegray));
			txt_wed.setTextColor(wed == 1 ? getResources().getColor(R.color.realWhite) : getResources().getColor(R.color.white));
			break;
		case R.id.txt_thur:
			thu = thu == 0 ? 1 : 0;
			txt_thu.setBackground(thu == 1 ? getResources().getDrawable(R.drawable.strokegray2) : getResources().getDrawable(R.drawable.strokegray));
			txt_thu.setTextColor(thu == 1 ? getResources().getColor(R.color.realWhite) : getResources().getColor(R.color.white));
			break;
		case R.id.txt_fri:
			fri = fri == 0 ? 1 : 0;
			txt_fri.setBackground(fri == 1 ? getResources().getDrawable(R.drawable.strokegray2) : getResources().getDrawable(R.drawable.strokegray));
			txt_fri.setTextColor(fri == 1 ? getResources().getColor(R.color.realWhite) : getResources().getColor(R.color.white));
			break;
		case R.id.txt_sat:
			sat = sat == 0 ? 1 : 0;
			txt_sat.setBackground(sat == 1 ? getResources().getDrawable(R.drawable.strokegray2) : getResources().getDrawable(R.drawable.strokegray));
			txt_sat.setTextColor(sat == 1 ? getResources().getColor(R.color.realWhite) : getResources().getColor(R.color.white));
			break;

		// Save needs the bound service; with no day selected it only shows a prompt and sends
		// nothing.
		case R.id.btnSave:

			if (mService != null) {
				String txt = txt_alarm_name.getText().toString();

				int sum = sun + mon + tue + wed + thu + fri + sat;
				if (sum == 0) {
					flagAlarm_isOpen = 0;
					ToastUtils.showMessage(R.string.select);
				} else {
					flagAlarm_isOpen = 1;
					clockM.setSunday(sun);
					clockM.setMonday(mon);
					clockM.setTuesday(tue);
					clockM.setWednesday(wed);
					clockM.setThursday(thu);
					clockM.setFriday(fri);
					clockM.setSaturday(sat);
					clockM.setName(txt.length() > 0 ? txt : clockM.getName());
					// Packet fields in order are the alarm flag, the open flag, hour, minute, the
					// seven day flags from Sunday to Saturday, then a trailing "0". For example,
					// Monday and Friday at 07:30 give {flag, "1", "07", "30", "0", "1", "0", "0",
					// "0", "1", "0", "0"}.
					String[] data = new String[] { clockM.getAlarmflag() + "", flagAlarm_isOpen + "", hour,
							minute, sun + "", mon + "", tue + "", wed + "", thu + "", fri + "",
							sat + "", "0" };
					// The page stays open here; it closes only when the band's reply arrives in
					// BLEReceiver.
					mService.writeRXCharacteristic(new ProSetAlarmClock(data).create());
				}

			}

			break;
		// Closes without setting result code 11, so the caller does not get the saved signal.
		case R.id.titlebar_btnleft:
			finish();
			break;
		}
	}

	

	/**
	 * Copies the stored day flags into the working fields and highlights the selected days; days
	 * stored as anything other than 1 keep the layout's default style and flag 0.
	 */
	private void drawView() {
		if (clockM.getSunday() == 1) {
			sun = 1;
			txt_sun.setBackground(getResources().getDrawable(R.drawable.strokegray2));
			txt_sun.setTextColor(getResources().getColor(R.color.realWhite));
		}
		if (clockM.getMonday() == 1) {
			mon = 1;
			txt_mon.setBackground(getResources().getDrawable(R.drawable.strokegray2));
			txt_mon.setTextColor(getResources().getColor(R.color.realWhite));
		}
		if (clockM.getTuesday() == 1) {
			tue = 1;
			txt_tue.setBackground(getResources().getDrawable(R.drawable.strokegray2));
			txt_tue.setTextColor(getResources().getColor(R.color.realWhite));
		}
		if (clockM.getWednesday() == 1) {
			wed = 1;
			txt_wed.setBackground(getResources().getDrawable(R.drawable.strokegray2));
			txt_wed.setTextColor(getResources().getColor(R.color.realWhite));
		}
		if (clockM.getThursday() == 1) {
			thu = 1;
			txt_thu.setBackground(getResources().getDrawable(R.drawable.strokegray2));
			txt_thu.setTextColor(getResources().getColor(R.color.realWhite));
		}
		if (clockM.getFriday() == 1) {
			fri = 1;
			txt_fri.setBackground(getResources().getDrawable(R.drawable.strokegray2));
			txt_fri.setTextColor(getResources().getColor(R.color.realWhite));
		}
		if (clockM.getSaturday() == 1) {
			sat = 1;
			txt_sat.setBackground(getResources().getDrawable(R.drawable.strokegray2));
			txt_sat.setTextColor(getResources().getColor(R.color.realWhite));
		}
	}

	/**
	 * 此类用于和蓝牙交互
	 */
	class BLEReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast with this action is expected to carry a DataAdapter extra.
			DataAdapter dataAdapter = (DataAdapter) intent.getSerializableExtra("dataAdapter");

			// 35: 闹钟设置结果
			if (dataAdapter.what == 35) {
				// Only on success are the picked time, the combined hour:minute text (for example
				// "07:30") and the open flag saved. A failure leaves the database unchanged and
				// the page open, so Save can be retried.
				if (dataAdapter.isSuccess) {
					clockM.setHour(hour);
					clockM.setMinute(minute);
					clockM.setZchour(clockM.getHour()+":"+clockM.getMinute());
					clockM.setType(flagAlarm_isOpen);
					db.updateAlarm(clockM);
					mHandler.sendEmptyMessage(0);
				} else {
					ToastUtils.showMessage(R.string.toast_set_fail);
				}
			}

		}
	}

}
