/*
 * Edits the user's height with two pickers and sends it to the band. The unit_inch preference
 * chooses imperial (feet and inches) or metric (metres and two-digit centimetres). initData splits
 * the stored height across the two pickers, and the year listener rebuilds the month list so the
 * pair stays in range. Save stores both the metric and the feet.inches forms on the User, writes
 * them to the database and, when the bound BLEService is connected, sends a ProSetInfoo packet. A
 * band reply with what == 2 sets RESULT_OK and closes the screen.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HeightActivity extends BaseActivity implements View.OnClickListener {
	private TextView btnSave, btnCancel;
	// year: metres or feet, month: centimetres or inches
	private PickerView year, month;
	private SqlHelper sqlHelper;
	private MySharedPf mysharePf;
	BLEReceiver bleReceiver;
	private String month_value, year_value;
	private TextView txt_unit_mi, txt_unit_cm;
	private User u;
	/**
	 * A value of 1 selects imperial units; any other value selects metric.
	 */
	private int flag_distance;
	String birthday;
	private BLEService mService = null;
	/**
	 * Month-picker items, shared by initData and the year listener; the listener clears and
	 * refills the list on every year change.
	 */
	List<String> data = new ArrayList<String>();
	/**
	 * Binding is asynchronous: mService stays null until onServiceConnected runs and goes back to
	 * null on disconnect, and Save checks for null before writing.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((BLEService.LocalBinder) rawBinder).getService();
		}

		public void onServiceDisconnected(ComponentName classname) {
			mService = null;

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_height);
		titlebar_btnleft.setOnClickListener(this);
		sqlHelper = new SqlHelper(HeightActivity.this);
		btnSave = (TextView) findViewById(R.id.btnSave);
		btnCancel = (TextView) findViewById(R.id.btnCancel);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		titlebar_title.setText(R.string.setting_height);
		txt_unit_mi = (TextView) findViewById(R.id.preUnit);
		txt_unit_cm = (TextView) findViewById(R.id.houUnit);

		mysharePf = MySharedPf.getInstance(this);
		flag_distance = mysharePf.getInt("unit_inch");
		u = (User) getIntent().getSerializableExtra("user");
		year = (PickerView) findViewById(R.id.year);
		year.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				year_value = text;
				// In imperial mode, a feet value of 8 limits inches to 00–04 and caps the
				// selection at 4; any other feet value offers 00–11.
				if (flag_distance == 1) {
					if (text.equals("8")) {
						data.clear();
						for (int i = 0; i <= 4; i++) {
							if (i < 10) {
								data.add("0" + i);
							} else {
								data.add("" + i);
							}

						}
						if (Integer.parseInt(month_value) >= 4) {
							month.setData(data, "4");
						} else {
							month.setData(data, month_value);
						}

					} else {
						data.clear();
						for (int i = 0; i <= 11; i++) {
							if (i < 10) {
								data.add("0" + i);
							} else {
								data.add("" + i);
							}
						}
						month.setData(data, month_value);
					}
				} else {

					// In metric mode, 2 m allows only 00–42 cm, 0 m only 30–99 cm, and 1 m the
					// full 00–99, which gives a range of 0.30–2.42 m. For example, switching from
					// 1.75 to 2 keeps 75, which exceeds 42, so the selection becomes 42.
					if (text.equals("2")) {
						data.clear();
						for (int i = 0; i <= 42; i++) {
							if (i < 10) {
								data.add("0" + i);
							} else {
								data.add("" + i);
							}
						}
						if (Integer.parseInt(month_value) <= 42) {
							month.setData(data, month_value);
						} else {
							month.setData(data, "42");

						}
					} else if (text.equals("0")) {
						data.clear();
						for (int i = 30; i <= 99; i++) {
							if (i < 10) {
								data.add("0" + i);
							} else {
								data.add("" + i);
							}
						}
						if (Integer.parseInt(month_value) >= 30) {
							month.setData(data, month_value);
						} else {
							month.setData(data, "30");

						}
					} else {
						data.clear();
						for (int i = 0; i <= 99; i++) {
							if (i < 10) {
								data.add("0" + i);
							} else {
								data.add("" + i);
							}
						}
						month.setData(data, month_value);
					}
				}
				// Re-reads the month because clamping may have changed the selection, for example
				// from 75 to 42.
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
		initData();
		// Both values are re-read from the pickers after initData, so Save uses what is shown
		// rather than the raw stored strings.
		year_value = year.getSelectedValue();
		month_value = month.getSelectedValue();

		Intent bindIntent = new Intent(this, BLEService.class);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

		bleReceiver = new BLEReceiver();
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
		if (flag_distance == 1) {
			// Stored heights are "whole.fraction", or "whole,fraction" with a decimal comma; for
			// example "1.75" gives year 1 and month 75.
			String height = u.getHeightInch();
			if (height != null) {
				if (height.contains(",")) {
					year_value = height.split(",")[0];
					month_value = height.split(",")[1];
				} else {
					year_value = height.split("\\.")[0];
					month_value = height.split("\\.")[1];
				}
			}
			for (int i = 1; i <= 7; i++) {
				data.add("" + i);
			}
			for (int i = 0; i <= 11; i++) {
				this.data.add("" + i);
			}
			if (year_value != null && !year_value.equals("")) {
				year.setData(data, "" + year_value);
			} else {
				year.setData(data);
			}
			if (month_value != null && !month_value.equals("")) {
				month.setData(this.data, "" + month_value);
			} else {
				month.setData(this.data);
			}
			txt_unit_mi.setText("ft");
			txt_unit_cm.setText("in");
		} else {
			String height = u.getHeight();
			if (height != null) {
				if (height.contains(",")) {
					year_value = height.split(",")[0];
					month_value = height.split(",")[1];
				} else {
					year_value = height.split("\\.")[0];
					month_value = height.split("\\.")[1];
				}
			}
			// Offers 0, 1 and 2 metres.
			for (int i = 0; i < 3; i++) {
				data.add("" + i);
			}
			if ("2".equals(year_value)) {

				for (int i = 0; i <= 42; i++) {
					// Centimetres are zero-padded because Save joins them as "1." + "05"; without
					// padding, 5 cm would read as 1.5 m.
					if (i < 10) {
						this.data.add("0" + i);
					} else {
						this.data.add("" + i);
					}
				}
				if (Integer.parseInt(month_value) <= 42) {
					month.setData(this.data, month_value);
				} else {
					month.setData(this.data, "42");

				}
			} else if ("0".equals(year_value)) {

				for (int i = 30; i <= 99; i++) {
					if (i < 10) {
						this.data.add("0" + i);
					} else {
						this.data.add("" + i);
					}
				}
				if (Integer.parseInt(month_value) >= 30) {
					month.setData(this.data, month_value);
				} else {
					month.setData(this.data, "30");

				}
			} else {
				for (int i = 0; i <= 99; i++) {
					if (i < 10) {
						this.data.add("0" + i);
					} else {
						this.data.add("" + i);
					}
				}
				month.setData(this.data, month_value);
			}
			// When no height is stored, the pickers default to 1 m and 60 cm.
			if (year_value != null && !year_value.equals("")) {
				year.setData(data, year_value);
			} else {
				year.setData(data, "1");
			}
			if (month_value != null && !month_value.equals("")) {
				month.setData(this.data, month_value);
			} else {
				month.setData(this.data, "60");
			}
		}
	}

	// Converts metres to "feet.inches" and stores it on the user.
	public void Mi2Chi(float mi) {
		// Converts metres to whole inches, then splits them into feet and inches: 1.75 / 0.0254 =
		// 68.9, rounded to 69, gives 5 ft 9 in, stored as "5.9".
		float cha = mi / 0.0254F;
		int cunf = Math.round(cha); // 四舍五入
		int chi = cunf / 12;
		int cun = cunf % 12;
		u.setHeightInch(chi + "." + cun);
	}

	public int floatToInt(float result) {
		// Rounds half away from zero by adding or subtracting 0.5 and truncating: 2.6 gives 3, 2.4
		// gives 2 and -2.6 gives -3; exactly 0 returns 0.
		int y = 0;
		if (result > 0) {
			result = (int) ((result * 10 + 5) / 10);
			y = (int) result;
		} else if (result < 0) {
			result = (int) ((result * 10 - 5) / 10);
			y = (int) result;
		}
		return y;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.titlebar_btnleft:
			// Cancel and back report RESULT_CANCELED; only the band's confirmation reports
			// RESULT_OK.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btnCancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btnSave:
			if (flag_distance == 1) {
				// Converts feet and inches to metres rounded to two decimals: 5 ft 9 in is 1.524 +
				// 0.2286 = 1.7526, formatted as "1.75".
				float cunf = Integer.parseInt(year_value) * (float) 0.3048 + Integer.parseInt(month_value)
						* (float) 0.0254;
				DecimalFormat fnum = new DecimalFormat("##0.00");
				String dd = fnum.format(cunf);
				// some locales format with a decimal comma
				if (dd.contains(",")) {
					u.setHeight(dd.replace(",", "."));
					u.setHeightInch(year_value + "." + month_value);
				} else {
					u.setHeight(dd);
					u.setHeightInch(year_value + "." + month_value);
				}
			} else {
				// Metric input is kept as "metres.centimetres", for example "1.75", and Mi2Chi
				// derives the feet.inches form from it.
				String height = year_value + "." + month_value;
				u.setHeight(height);
				Mi2Chi(Float.parseFloat(height));
			}
			// Database writes and the BLE write run off the UI thread. mService is set only once
			// the binding has connected; before that (or after it dropped) nothing is sent.
			new Thread() {
				public void run() {
					sqlHelper.updateUser("height", u.getHeight());
					sqlHelper.updateUser("heightInch", u.getHeightInch());
					if (mService != null) {
						mService.writeRXCharacteristic(new ProSetInfoo(u).create());
					}
				}

			}.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the binding made in onCreate, then removes the receiver, tolerating only the
		// not-registered case.
		this.unbindService(mServiceConnection);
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

	class BLEReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("HIBAND_V3_ACTION_DATA_AVAILABLE")) {
				DataAdapter dataAdapter = (DataAdapter) intent.getSerializableExtra("dataAdapter");
				switch (dataAdapter.what) {

				case 2:
					// band confirmed the new user info
					HeightActivity.this.setResult(RESULT_OK);
					finish();
					break;
				default:
					break;
				}
			}
		}
	}

}
