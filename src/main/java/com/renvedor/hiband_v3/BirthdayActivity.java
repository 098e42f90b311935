/*
 * Lets the user pick a birth year and month and stores them as "year-month" on the user passed in
 * the intent and in the database. It then sends the updated user info to the band through the
 * bound BLE service. The year picker's listener rebuilds the month list, so the current year
 * offers only months up to today. The page closes with RESULT_OK only when the receiver sees a
 * reply of type 2; cancel and back close it with RESULT_CANCELED.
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
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetInfoo;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.myview.PickerView;
import com.renvedor.hiband_v3.sql.SqlHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BirthdayActivity extends BaseActivity implements View.OnClickListener {
	private PickerView year, month;
	private TextView btnCancel, btnSave;

	/**
	 * Hold the current picker selections as the strings shown, for example "1990" and "05"; Save
	 * joins them with "-".
	 */
	private String year_value, month_value;// 定义年和月变量
	private User u;
	private SqlHelper sqlHelper;
	/**
	 * Today's year and one-based month (Calendar.MONTH counts from 0); these set the upper limit
	 * for the pickers.
	 */
	int c_year, c_mon;
	String birthday;
	BLEReceiver bleReceiver;
	private BLEService mService = null;
	/**
	 * Shared month list, filled by initData and cleared and rebuilt whenever a year is picked.
	 */
	List<String> months = new ArrayList<String>();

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
		setContentView(R.layout.activity_birth);
		titlebar_btnleft.setOnClickListener(this);
		sqlHelper = new SqlHelper(this);
		btnCancel = (TextView) findViewById(R.id.btnCancel);
		btnSave = (TextView) findViewById(R.id.btnSave);

		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		titlebar_title.setText(R.string.setting_birthday);
		u = (User) getIntent().getSerializableExtra("user");

		year = (PickerView) findViewById(R.id.year);
		Calendar calendar = Calendar.getInstance();
		c_year = calendar.get(Calendar.YEAR);
		c_mon = calendar.get(Calendar.MONTH)+1;

		year.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				year_value = text;
				// Choosing the current year trims the months to 1 through c_mon and moves a later
				// selected month down to c_mon; any other year restores all twelve months.
				if (Integer.parseInt(text) == c_year) {
					months.clear();
					for (int i = 1; i <= c_mon; i++) {
						if (i < 10) {
							months.add("0" + i);
						} else {
							months.add("" + i);
						}
					}
					
					if(Integer.parseInt(month_value)>c_mon){
						month.setData(months, c_mon+"");
					}else{
						month.setData(months, month_value);
					}
				} else {
					months.clear();
					for (int i = 1; i <= 12; i++) {
						if (i < 10) {
							months.add("0" + i);
						} else {
							months.add("" + i);
						}
					}
					month.setData(months, month_value);
				}
				// Reads back the picker's actual selection, which may differ from month_value
				// after the list changed.
				month_value = month.getSelectedValue();
			}
		});

		month = (PickerView) findViewById(R.id.month);
		month.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				month_value = text;
			}
		});
		// initData needs both pickers found first; afterwards the fields are read from the
		// pickers, so they are set even when the user has no stored birthday.
		initData();

		year_value = year.getSelectedValue();
		month_value = month.getSelectedValue();
		Intent bindIntent = new Intent(this, BLEService.class);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		bleReceiver = new BLEReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bleReceiver, filter);
		}
	}

	private void initData() {
		List<String> years = new ArrayList<String>();
		int curr_year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 1900; i <= curr_year; i++) {
			years.add("" + i);
		}

		// A stored birthday is split on "-", so "1990-05" gives year "1990" and month "05".
		String birth = u.getBirthday();
		if (birth != null) {
			year_value = birth.split("-")[0];
			month_value = birth.split("-")[1];
		}
		// When the stored year is the current year, the month list stops at the current month.
		if (year_value != null && !year_value.equals("") && Integer.parseInt(year_value) == c_year) {
			for (int i = 1; i <= c_mon; i++) {
				if (i < 10) {
					months.add("0" + i);
				} else {
					months.add("" + i);
				}
			}
		} else {
			for (int i = 1; i <= 12; i++) {
				if (i < 10) {
					months.add("0" + i);
				} else {
					months.add("" + i);
				}
			}
		}

		// With no stored value, each picker uses the overload that takes no preselected item.
		if (year_value == null || year_value.equals("")) {
			year.setData(years);
		} else {
			year.setData(years, year_value);
		}
		if (month_value == null || month_value.equals("")) {
			month.setData(months);
		} else {
			month.setData(months, month_value);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// The database update and the packet write run off the main thread; the page stays
			// open until the band's reply arrives.
			u.setBirthday(year_value + "-" + month_value);
			new Thread() {
				public void run() {
					sqlHelper.updateUser("birthday", u.getBirthday());
					if (mService != null) {
						mService.writeRXCharacteristic(new ProSetInfoo(u).create());
					}
				}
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
		}
	}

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

	/**
	 * 此类用于和蓝牙交互
	 */
	class BLEReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A what value of 2 is acted on without checking any success flag and closes the page
			// with RESULT_OK.
			if (intent.getAction().equals("HIBAND_V3_ACTION_DATA_AVAILABLE")) {
				DataAdapter dataAdapter = (DataAdapter) intent.getSerializableExtra("dataAdapter");
				// 2: 用户信息设置结果
				if(dataAdapter.what==2){
					// Cancel and back return RESULT_CANCELED.
					BirthdayActivity.this.setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
}
