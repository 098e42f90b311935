/*
 * Lets the user pick a heart-rate limit from 100 to 200 and send it to the band. Save writes a
 * ProSetHeartMax packet through BLEService on a background thread, and BLEReceiver waits for the
 * band's reply broadcast. Only a reply with what == 104 stores the value for the connected device
 * and closes the screen; Cancel and back close it without storing anything.
 */
package com.renvedor.hiband_v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetHeartMax;
import com.renvedor.hiband_v3.myview.PickerView;
import com.renvedor.hiband_v3.sql.DBSmartbandData;

import java.util.ArrayList;
import java.util.List;

public class HeartActivity extends BaseActivity implements View.OnClickListener {
	private TextView btnSave, btnCancel;
	/**
	 * Holds the limit as text: first the intent extra, then the picker's selection, updated on
	 * every pick; Save parses it and the 104 reply stores it.
	 */
	private String heartValue;
	private PickerView heart;
	private DBSmartbandData dbSmartbandData;
	private MySharedPf mySharedPf;
	BLEReceiver bleReceiver;
	private BLEService mService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart);
		titlebar_btnleft.setOnClickListener(this);
		dbSmartbandData = new DBSmartbandData(HeartActivity.this);
		btnCancel = (TextView) findViewById(R.id.btnCancel);
		btnSave = (TextView) findViewById(R.id.btnSave);
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		titlebar_title.setText(R.string.func_love_safe);
		// Falls back to 180 when the caller passed no extra; a passed 0 is turned into 180 in
		// initData.
		heartValue = "" + getIntent().getIntExtra("heartV", 180);
		heart = (PickerView) findViewById(R.id.weight);
		heart.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				heartValue = text;
			}
		});

		mySharedPf = MySharedPf.getInstance(this);
		initData();
		// Replaces the intent value with the picker's actual selection, so the value sent is the
		// one shown on screen.
		heartValue = heart.getSelectedValue();
		mService = BLEService.getInstance();
		bleReceiver = new BLEReceiver();
		// Listens only for the app's data-available broadcast; from Android 13 the receiver is
		// registered as not exported.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bleReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bleReceiver, intentFilter);
		}

	}

	private void initData() {

		List<String> data = new ArrayList<String>();
		for (int i = 100; i <= 200; i++) {
			data.add("" + i);
		}

		if (heartValue != null && !heartValue.equals("")) {
			// 0 means no limit stored yet; default to 180
			if (heartValue.equals("0")) {
				heart.setData(data, "180");
			} else {
				heart.setData(data, heartValue);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btnleft:
			finish();
			break;
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnSave:
			// The BLE write runs off the UI thread, and the screen stays open until the band's
			// confirmation reaches BLEReceiver.
			new Thread() {
				public void run() {
					mService.writeRXCharacteristic(new ProSetHeartMax(1, Integer.parseInt(heartValue), 1)
							.create());
				}
			}.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException;
			// only that case is swallowed so teardown continues.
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
			if (intent.getAction().equals("HIBAND_V3_ACTION_DATA_AVAILABLE")) {
				DataAdapter dataAdapter = (DataAdapter) intent.getSerializableExtra("dataAdapter");
				switch (dataAdapter.what) {
				case 104:
					// band confirmed the new heart rate limit
					dbSmartbandData.updateDevice("heartV", heartValue,
							mySharedPf.getInt("connectDeviceId"));
					dbSmartbandData.updateDevice("isHeart", "1",
							mySharedPf.getInt("connectDeviceId"));
					finish();
					break;
				default:
					break;
				}
			}
		}
	}

}
