/*
 * Lets the user pick metric or imperial distance units for the connected band. The current choice
 * arrives in the unit_inch intent extra (0 metric, anything else imperial). A tap moves the check
 * mark at once and sends the new unit to the device over BLE on a background thread. The choice is
 * written to shared preferences and to the device table only when a broadcast reply with what 15
 * reports success; a failed reply only shows a toast and leaves the stored value as it was.
 */
package com.renvedor.hiband_v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetUnitInch;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.utils.ToastUtils;

public class UnitActivity extends BaseActivity implements View.OnClickListener {

	private ViewGroup unit_m_lin, unit_inch_lin;
	private ImageView iv_unit_m, iv_unit_inch;
	/**
	 * 0 for metric, 1 for imperial. It is read by the sending thread and read again by the
	 * receiver when the reply arrives.
	 */
	private int flag_distance;

	private DBSmartbandData db;
	private MySharedPf mySharedPf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);

		titlebar_title.setText(R.string.func_unit);
		titlebar_btnleft.setOnClickListener(this);

		flag_distance = getIntent().getIntExtra("unit_inch", 0);

		db = new DBSmartbandData(this);
		mySharedPf = MySharedPf.getInstance(this);

		unit_m_lin = (LinearLayout) findViewById(R.id.unit_m_lin);
		unit_inch_lin = (LinearLayout) findViewById(R.id.unit_inch_lin);
		iv_unit_m = (ImageView) findViewById(R.id.iv_unit_m);
		iv_unit_inch = (ImageView) findViewById(R.id.iv_unit_inch);

		unit_m_lin.setOnClickListener(this);
		unit_inch_lin.setOnClickListener(this);

		if (flag_distance == 0) {
			// 默认公制
			select(0);
		} else {
			// 英制
			select(1);
		}

		mBleService = BLEService.getInstance();

		bleReceiver = new BLEReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
		// From Android 13 a runtime receiver is registered with an export flag;
		// RECEIVER_NOT_EXPORTED limits this action to broadcasts from within the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bleReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bleReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException. Only
		// that case is swallowed.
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
		case R.id.titlebar_btnleft:
			finish();
			break;
		case R.id.unit_m_lin:
			flag_distance = 0;
			select(0);
			save();
			break;
		case R.id.unit_inch_lin:
			flag_distance = 1;
			select(1);
			save();
			break;
		}
	}

	BLEReceiver bleReceiver;
	private BLEService mBleService = null;

	void save() {
		// With no BLE service instance nothing is sent and no reply follows, so the new choice is
		// shown but never stored.
		if (mBleService != null) {
			new Thread() {

				public void run() {
					// The command is built when the thread runs, from flag_distance as it is at
					// that moment.
					byte[] b = new ProSetUnitInch(flag_distance).create();

					mBleService.writeRXCharacteristic(b);
				};
			}.start();
		}
	}

	/**
	 * Values other than 0 and 1 leave both check marks unchanged.
	 */
	void select(int flag) {
		switch (flag) {
		case 0:
			iv_unit_m.setVisibility(View.VISIBLE);
			iv_unit_inch.setVisibility(View.GONE);
			break;
		case 1:
			iv_unit_m.setVisibility(View.GONE);
			iv_unit_inch.setVisibility(View.VISIBLE);
			break;
		}
	}

	class BLEReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			DataAdapter dataAadapter = (DataAdapter) intent
					.getSerializableExtra("dataAdapter");

			switch (dataAadapter.what) {
			case 15:
				if (dataAadapter.isSuccess) {
					// Stores flag_distance as it is when the reply arrives. After two quick taps,
					// both replies save the last selection.
					mySharedPf.setInt("unit_inch", flag_distance);
					db.updateDevice("unit_inch", flag_distance + "",
							mySharedPf.getInt("connectDeviceId"));
				} else {
					ToastUtils.showMessage(R.string.toast_set_fail);
				}
				break;
			}
		}
	}
}
