/*
 * Lets the user pick 12- or 24-hour time display for the connected band. The unit_time extra gives
 * the current setting (0 for 12-hour, anything else 24-hour). Each tap moves the check mark and
 * sends ProSetUnitTime over BLE on a new thread. A broadcast reply with what 55 decides the
 * outcome: success writes the value to the device row for connectDeviceId, and failure shows a
 * toast. Unlike the distance setting, the value is not written to shared preferences here.
 */
package com.renvedor.hiband_v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetUnitTime;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.utils.ToastUtils;

public class UnitTimeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 0 means 12-hour and 1 means 24-hour. This 0/1 value is what is sent and stored; only the
	 * check-mark display uses other codes.
	 */
	private int flag_time;
	BLEReceiver bleReceiver;
	private BLEService mBleService = null;

	private TextView unit_12, unit_24;
	private DBSmartbandData db;
	private MySharedPf mySharedPf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit_time);

		titlebar_title.setText(R.string.func_time);
		titlebar_btnleft.setOnClickListener(this);

		flag_time = getIntent().getIntExtra("unit_time", 0);

		db = new DBSmartbandData(this);
		mySharedPf = MySharedPf.getInstance(this);

		mBleService = BLEService.getInstance();

		bleReceiver = new BLEReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
		// From Android 13 the receiver is registered not exported, so only broadcasts from within
		// the app deliver this action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bleReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bleReceiver, intentFilter);
		}

		unit_12 = ((TextView) findViewById(R.id.unit_12));
		unit_12.setOnClickListener(this);
		unit_24 = ((TextView) findViewById(R.id.unit_24));
		unit_24.setOnClickListener(this);

		// Maps the stored flag to select's codes: 0 becomes 3, anything else becomes 2.
		if (flag_time == 0) {
			// 默认
			select(3);
		} else {
			select(2);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btnleft:
			finish();
			break;
		case R.id.unit_12:
			flag_time = 0;
			select(3);
			save();
			break;
		case R.id.unit_24:

			flag_time = 1;
			select(2);
			save();
			break;
		}
	}

	void save() {
		// With no BLE service instance nothing is sent and no reply follows, so the choice is
		// shown but not saved.
		if (mBleService != null) {
			new Thread() {

				public void run() {

					byte[] b = new ProSetUnitTime(flag_time).create();
					mBleService.writeRXCharacteristic(b);
				};
			}.start();
		}
	}

	// flag 3 selects the 12-hour format, 2 the 24-hour format
	void select(int flag) {
		// Bounds must be set because setCompoundDrawables uses them as given. The one drawable
		// goes on the chosen label while the other label is cleared.
		Drawable select = getResources().getDrawable(R.drawable.y_select);
		select.setBounds(0, 0, select.getMinimumWidth(),
				select.getMinimumHeight());

		switch (flag) {
		case 3:
			unit_24.setCompoundDrawables(null, null, null, null);
			unit_12.setCompoundDrawables(null, null, select, null);
			break;
		case 2:
			unit_12.setCompoundDrawables(null, null, null, null);
			unit_24.setCompoundDrawables(null, null, select, null);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Only the "Receiver not registered" IllegalArgumentException is ignored; any other
			// cause is rethrown.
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

	class BLEReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			DataAdapter dataAadapter = (DataAdapter) intent
					.getSerializableExtra("dataAdapter");

			switch (dataAadapter.what) {
			case 55:

				if (dataAadapter.isSuccess) {
					// Saves flag_time as it is when the reply arrives, under the device id kept in
					// shared preferences.
					db.updateDevice("unit_time", flag_time + "",
							mySharedPf.getInt("connectDeviceId"));
				} else {
					ToastUtils.showMessage(R.string.toast_set_fail);
				}
				break;
			}
		}
	}

	/**
	 * Created with the activity, so it handles messages on the main thread. Any message it
	 * receives shows a success toast and closes the screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ToastUtils.showMessage(R.string.toast_set_success);
			finish();
		};
	};
}
