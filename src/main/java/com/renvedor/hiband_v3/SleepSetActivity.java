/*
 * Lets the user pick the sleep start and wake times and sends them to the band as quarter-hour
 * slot numbers. On each start, the stored sleep area is read from the database and its "HH:mm"
 * strings are split into hour and minute fields. The two pickers rewrite those fields. Save
 * converts them to slots and, on a background thread, stores them in shared preferences and the
 * database and writes a ProSetSleepArea command. A device reply with code 64 makes the receiver
 * post to a handler that closes the screen.
 */
package com.renvedor.hiband_v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetSleepArea;
import com.renvedor.hiband_v3.model.SleepArea;
import com.renvedor.hiband_v3.popuwindow.PopuSleepSetTime;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.ToastUtils;

public class SleepSetActivity extends BaseActivity implements View.OnClickListener {
	private ViewGroup time_in;
	private ViewGroup time_out;
	private String start;
	private String end;
	private TextView txt_time_in;
	private TextView txt_time_out;
	View content;
	PopuSleepSetTime popuSleepTime;
	private TextView btnSave;
	/** 睡眠区间设置 */
	private SleepArea sleepArea;
	/** 数据库 */
	private SqlHelper sqlHelper;

	private MySharedPf mysharepf;

	BLEReceiver bleReceiver;
	/**
	 * Hour and minute are kept as text, as read from storage or returned by the pickers, and are
	 * parsed only when Save converts them to slots.
	 */
	private String startHour;
	private String startMinute;
	private String endHour;
	private String endMinute;

	/**
	 * Created on the main thread, so any message it receives closes the screen there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_set);
		titlebar_title.setText(R.string.sleep_area);
		titlebar_btnleft.setOnClickListener(this);

		sqlHelper = new SqlHelper(this);
		mysharepf = MySharedPf.getInstance(this);
		time_in = (LinearLayout) findViewById(R.id.time_in);
		time_out = (LinearLayout) findViewById(R.id.time_out);
		time_in.setOnClickListener(this);
		time_out.setOnClickListener(this);
		txt_time_in = (TextView) findViewById(R.id.txt_time_in);
		txt_time_out = (TextView) findViewById(R.id.txt_time_out);
		content = findViewById(R.id.content);
		btnSave = (TextView) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		// register receiver
		bleReceiver = new BLEReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
		// On Android 13 and later only this app's broadcasts can reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bleReceiver, filter);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 获取睡眠区间
		sleepArea = sqlHelper.getSleepArea();
		// Runs on every start, so unsaved picker choices are replaced by the stored times when the
		// screen comes back into view.
		initView();

	}

	private void initView() {

		// The stored strings must contain a colon; the text before it is the hour and the text
		// after it is the minute.
		start = sleepArea.getSleepIn();
		end = sleepArea.getSleepOut();
		startHour = start.split(":")[0];
		startMinute = start.split(":")[1];
		endHour = end.split(":")[0];
		endMinute = end.split(":")[1];
		txt_time_in.setText(start);
		txt_time_out.setText(end);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			if (BLEService.getInstance() != null) {
				// times are sent as 15-minute slots of the day
				final int startQuarter=(Integer.parseInt(startHour) * 60 + Integer
						.parseInt(startMinute)) / 15;
				final int endQuarter = (Integer.parseInt(endHour) * 60 + Integer
						.parseInt(endMinute)) / 15;
				// Integer division gives whole quarters: 22:30 gives 1350 / 15 = 90, 07:00 gives
				// 28, and 22:40 also gives 90. Equal slots mean an empty range, so a toast is
				// shown and nothing is stored or sent.
				if (startQuarter==endQuarter) {
					ToastUtils.showMessage(R.string.limit_sleep);
					break;
				}

				// Preferences, database and BLE write run off the main thread in that order; the
				// screen stays open until the device replies.
				new Thread() {

					@Override
					public void run() {
						mysharepf.setInt("start", startQuarter);
						mysharepf.setInt("end", endQuarter);
						// 同时更新数据库
						sqlHelper.updateSleep(startHour + ":" + startMinute,
								endHour + ":" + endMinute, startQuarter, endQuarter);
						BLEService.getInstance().writeRXCharacteristic(
								new ProSetSleepArea(startQuarter, endQuarter).create());
					}
				}.start();

			}
			break;
		case R.id.titlebar_btnleft:
			finish();
			break;
		case R.id.time_in:
			// The picker opens at the current start time, and its callback updates both the shown
			// text and the fields Save reads.
			popuSleepTime = new PopuSleepSetTime(this, startHour,
					startMinute) {
				@Override
				public void onSelect(String hour, String min) {
					super.onSelect(hour, min);
					SleepSetActivity.this.start = hour + ":" + min;
					SleepSetActivity.this.txt_time_in.setText(SleepSetActivity.this.start);
					SleepSetActivity.this.startHour = hour;
					SleepSetActivity.this.startMinute = min;
				}
			};
			if (content != null && !popuSleepTime.isShowing()) {
				popuSleepTime.showAtLocation(content, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.time_out:
			popuSleepTime = new PopuSleepSetTime(this, endHour,
					endMinute) {
				@Override
				public void onSelect(String hour, String min) {
					super.onSelect(hour, min);
					SleepSetActivity.this.end = hour + ":" + min;
					SleepSetActivity.this.txt_time_out.setText(SleepSetActivity.this.end);
					SleepSetActivity.this.endHour = hour;
					SleepSetActivity.this.endMinute = min;
				}
			};
			if (content != null && !popuSleepTime.isShowing()) {
				popuSleepTime.showAtLocation(content, Gravity.BOTTOM, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering is tolerated if the receiver is not registered; any other
		// IllegalArgumentException is thrown again.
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

	/**
	 * Any reply with code 64 ends the screen through mHandler; the reply's other fields are not
	 * read.
	 */
	class BLEReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("HIBAND_V3_ACTION_DATA_AVAILABLE")) {
				DataAdapter dataAdapter = (DataAdapter) intent
						.getSerializableExtra("dataAdapter");
				// 64: device answered the sleep area setting
				if (dataAdapter.what == 64) {

					mHandler.sendEmptyMessage(0);
				}
			}

		}

	}

}
