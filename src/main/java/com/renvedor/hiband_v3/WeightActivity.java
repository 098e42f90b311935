/*
 * Lets the user pick a body weight on a picker, in pounds or kilograms depending on the stored
 * unit setting, and saves it. onCreate reads the User passed in the intent, fills the picker
 * through initData, binds the BLE service and registers for its data broadcasts. Saving converts
 * the choice into both units and writes both to the database. If the service is bound, it also
 * sends the user's settings to the band, all on a worker thread. The screen closes with RESULT_OK
 * only when a matching broadcast comes back.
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
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetInfoo;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.myview.PickerView;
import com.renvedor.hiband_v3.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

public class WeightActivity extends BaseActivity implements
		View.OnClickListener {
	User u;
	private TextView btnCancel, btnSave, txt_unit;
	private SqlHelper sqlHelper;
	private PickerView weight;
	private String weightValue;
	private MySharedPf mysharePf;
	/**
	 * Set from the "unit_inch" preference; 1 selects pounds, and any other value selects
	 * kilograms.
	 */
	private int flag_distance;// 判断是否使用英制单位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight);
		titlebar_btnleft.setOnClickListener(this);
		sqlHelper = new SqlHelper(this);
		btnCancel = (TextView) findViewById(R.id.btnCancel);
		btnSave = (TextView) findViewById(R.id.btnSave);
		txt_unit = (TextView)findViewById(R.id.txt_unit);
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		titlebar_title.setText(R.string.setting_weight);
		weight = (PickerView) findViewById(R.id.weight);
		mysharePf = MySharedPf.getInstance(this);
		flag_distance = mysharePf.getInt("unit_inch");
		// The caller must pass the User under "user"; initData and the save path read it without a
		// null check.
		u = (User) getIntent().getSerializableExtra("user");
		weight.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				weightValue = text;
			}
		});
		initData();
		// Reads the picker's initial value so that saving works even if the user never scrolls;
		// this replaces the value initData set.
		weightValue = weight.getSelectedValue();
		Intent bindIntent = new Intent(this, BLEService.class);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		bleReceiver = new BLEReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
		// From Android 13 the receiver is registered as not exported, so only broadcasts sent from
		// inside the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bleReceiver, filter);
		}
	}

	/**
	 * Builds the picker's list and preselects the user's stored weight. Entries below 10 get a
	 * leading zero, so the stored value is padded the same way to match an entry; for example, 5
	 * becomes "05".
	 */
	private void initData() {
		List<String> data = new ArrayList<String>();
		if (flag_distance == 1) {
			weightValue = u.getWeightInch() < 10 ? "0" + u.getWeightInch() : "" + u.getWeightInch();
			// Pounds range from 6 to 441.
			for (int i = 6; i <= 441; i++) {
				if(i < 10){
					data.add("0" + i);
				}else{
					data.add("" + i);
				}
			}
			if (weightValue != null && !weightValue.equals("")) {
				weight.setData(data, weightValue);
			} else {
				weight.setData(data, "110");
			}
			txt_unit.setText("lbs");
		} else {
			// Kilograms range from 3 to 200.
			for (int i = 3; i <= 200; i++) {
				if(i < 10){
					data.add("0" + i);
				}else{
					data.add("" + i);
				}
			}
			if (u.getWeight() < 10) {
				weight.setData(data, "0" + u.getWeight());
			} else {
				weight.setData(data, "" + u.getWeight());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// Converts at 2.205 pounds per kilogram and rounds. 110 lbs stores 50 kg (from 49.89),
			// and 60 kg stores 132 lbs (from 132.3). parseInt accepts the padded text, so "05"
			// gives 5.
			if (flag_distance == 1) {
				u.setWeight(Integer
						.parseInt(""
								+ Math.round(Integer.parseInt(weightValue) / 2.205)));
				u.setWeightInch(Integer.parseInt(weightValue));
			} else {
				u.setWeight(Integer.parseInt(weightValue));
				u.setWeightInch(Integer
						.parseInt(""
								+ Math.round(Integer.parseInt(weightValue) * 2.205)));
			}
			// The database writes and the BLE write run off the main thread; the screen stays open
			// until the band's reply arrives through BLEReceiver.
			new Thread() {
				public void run() {
					sqlHelper.updateUser("weight", u.getWeight() + "");
					sqlHelper.updateUser("weightInch", u.getWeightInch() + "");
					// Until the service connection completes, mService is null and nothing is sent
					// to the band.
					if (mService != null) {
						mService.writeRXCharacteristic(new ProSetInfoo(u).create());
					}
				};
			}.start();
			break;
		case R.id.btnCancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.titlebar_btnleft:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}

	}

	// 蓝牙***************************************
	BLEReceiver bleReceiver;
	private BLEService mService = null;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((BLEService.LocalBinder) rawBinder).getService();
		}

		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	class BLEReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("HIBAND_V3_ACTION_DATA_AVAILABLE")) {
				DataAdapter dataAdapter = (DataAdapter) intent.getSerializableExtra("dataAdapter");
				// Only an adapter whose what field is 2 closes the screen.
				if (dataAdapter.what == 2) {
					WeightActivity.this.setResult(RESULT_OK);
					finish();
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		unbindService(mServiceConnection);
		try {
			unregisterReceiver(bleReceiver);
		} catch (IllegalArgumentException e) {
			// A receiver that was never registered is ignored; any other IllegalArgumentException
			// is rethrown.
			if (e.getMessage().contains("Receiver not registered")) {
			} else {
				throw e;
			}
		}
		super.onDestroy();
	}

	// /蓝牙****************************************
}
