/*
 * Edits the band's sit reminder (the days it applies to, an hour range and a repeat interval in
 * minutes) and sends it to the device over BLE. The starting values come from a SitClock passed in
 * the launching intent. onCreate binds the views, initView paints the seven day toggles and
 * initViewData fills in the hours and interval. Taps flip day flags or open pickers whose
 * callbacks rewrite the hour and interval fields, and Save packs those fields into a
 * ProSetSportTime command. A broadcast receiver waits for the device's answer; on success it
 * stores the settings in the database, returns them to the caller and closes.
 */
package com.renvedor.hiband_v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetSportTime;
import com.renvedor.hiband_v3.model.SitClock;
import com.renvedor.hiband_v3.popuwindow.PopuSitQuarterTime;
import com.renvedor.hiband_v3.popuwindow.PopuSitTime;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.ToastUtils;

public class SitActivity extends BaseActivity implements View.OnClickListener {

	TextView txt_sun;
	TextView txt_mon;
	TextView txt_tue;
	TextView txt_wed;
	TextView txt_thu;
	TextView txt_fri;
	TextView txt_sat;
	private TextView txt_end;
	private TextView txt_start;
	TextView txt_circle;

	/**
	 * Day selection flags, one per weekday, holding 1 when selected and 0 otherwise; Save sends
	 * them, so they must stay in step with the colors of the day views.
	 */
	int sun = 0;
	int mon = 0;
	int tue = 0;
	int wed = 0;
	int thu = 0;
	int fri = 0;
	int sat = 0;
	/**
	 * Reminder interval in minutes, shown with a "min" suffix and sent as the last value of the
	 * save command.
	 */
	int circle;
	private String timeStart;
	private String timeEnd;
	private ViewGroup lyTimeArea;
	View content;

	/**
	 * Looked up once in onCreate; while it is null, tapping Save does nothing.
	 */
	private BLEService mService = null;

	BLEReceiver bleReceiver;
	private int startHour;
	private int endHour;
	/**
	 * Settings passed in by the caller; they are updated in place and handed back only after the
	 * device confirms a save.
	 */
	private SitClock clockM;
	private int startMin;
	private int endMin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sit);

		titlebar_title.setText(R.string.sit_remind);
		mService = BLEService.getInstance();

		content = findViewById(R.id.content);
		// The caller must supply this extra, because initView and initViewData read it straight
		// away.
		clockM = (SitClock) getIntent().getSerializableExtra("sitClock");
		// register receiver
		bleReceiver = new BLEReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
		// On Android 13 and later the receiver is registered as not exported, so broadcasts from
		// other apps cannot reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bleReceiver, filter);
		}
		// set listener
		titlebar_btnleft.setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);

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

		txt_circle = (TextView) findViewById(R.id.txt_circle);
		txt_circle.setOnClickListener(this);

		lyTimeArea = (LinearLayout) findViewById(R.id.ly_time_area);
		lyTimeArea.setOnClickListener(this);

		txt_start = (TextView) findViewById(R.id.txt_start);
		txt_end = (TextView) findViewById(R.id.txt_end);

		// Both calls need the views found above and a non-null clockM; initView also seeds the day
		// flags from the stored clock.
		initView(clockM);
		initViewData();

	}

	/**
	 * Copies the stored hours and interval into the fields Save uses and shows them; hours are
	 * always shown on the hour, so 8 becomes "8:00".
	 */
	private void initViewData() {
		startHour = clockM.getStartHour();
		endHour = clockM.getEndHour();
		timeStart = clockM.getStartHour() + ":00";
		timeEnd = clockM.getEndHour() + ":00";
		txt_start.setText(timeStart);
		txt_end.setText(timeEnd);
		circle = clockM.getCircle();
		txt_circle.setText(circle + "min");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the screen.
		unregisterReceiver(bleReceiver);
	}

	/**
	 * Sets each day flag from the clock and paints its view. A value of 1 gets the strokegray2
	 * background with white text; any other value is stored as 0 and shown with the gray outline
	 * and gray text.
	 */
	private void initView(SitClock clock) {
		if (clock.getSunday() == 1) {
			sun = 1;
			txt_sun.setBackground(getResources().getDrawable(
					R.drawable.strokegray2));
			txt_sun.setTextColor(getResources().getColor(R.color.realWhite));
		} else {
			sun = 0;
			txt_sun.setBackground(getResources().getDrawable(R.drawable.strokegray));
			txt_sun.setTextColor(getResources().getColor(R.color.txt_gray));
		}

		if (clock.getMonday() == 1) {
			mon = 1;
			txt_mon.setBackground(getResources().getDrawable(
					R.drawable.strokegray2));
			txt_mon.setTextColor(getResources().getColor(R.color.realWhite));
		} else {
			mon = 0;
			txt_mon.setBackground(getResources().getDrawable(R.drawable.strokegray));
			txt_mon.setTextColor(getResources().getColor(R.color.txt_gray));
		}
		if (clock.getTuesday() == 1) {
			tue = 1;
			txt_tue.setBackground(getResources().getDrawable(
					R.drawable.strokegray2));
			txt_tue.setTextColor(getResources().getColor(R.color.realWhite));
		} else {
			tue = 0;
			txt_tue.setBackground(getResources().getDrawable(R.drawable.strokegray));
			txt_tue.setTextColor(getResources().getColor(R.color.txt_gray));
		}
		if (clock.getWednesday() == 1) {
			wed = 1;
			txt_wed.setBackground(getResources().getDrawable(
					R.drawable.strokegray2));
			txt_wed.setTextColor(getResources().getColor(R.color.realWhite));
		} else {
			wed = 0;
			txt_wed.setBackground(getResources().getDrawable(R.drawable.strokegray));
			txt_wed.setTextColor(getResources().getColor(R.color.txt_gray));
		}

		if (clock.getThursday() == 1) {
			thu = 1;
			txt_thu.setBackground(getResources().getDrawable(
					R.drawable.strokegray2));
			txt_thu.setTextColor(getResources().getColor(R.color.realWhite));
		} else {
			thu = 0;
			txt_thu.setBackground(getResources().getDrawable(R.drawable.strokegray));
			txt_thu.setTextColor(getResources().getColor(R.color.txt_gray));
		}
		if (clock.getFriday() == 1) {
			fri = 1;
			txt_fri.setBackground(getResources().getDrawable(
					R.drawable.strokegray2));
			txt_fri.setTextColor(getResources().getColor(R.color.realWhite));
		} else {
			fri = 0;
			txt_fri.setBackground(getResources().getDrawable(R.drawable.strokegray));
			txt_fri.setTextColor(getResources().getColor(R.color.txt_gray));
		}

		if (clock.getSaturday() == 1) {
			sat = 1;
			txt_sat.setBackground(getResources().getDrawable(
					R.drawable.strokegray2));
			txt_sat.setTextColor(getResources().getColor(R.color.realWhite));
		} else {
			sat = 0;
			txt_sat.setBackground(getResources().getDrawable(R.drawable.strokegray));
			txt_sat.setTextColor(getResources().getColor(R.color.txt_gray));
		}
	}

	/**
	 * Day views toggle their flag and repaint at once, and Save sends the command. The time and
	 * interval rows open bottom popups whose callbacks overwrite the matching fields.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_sun:
			// Flips between 0 and 1; the background and text color set below mirror the new value,
			// by the same rule initView uses.
			if (sun == 0) {
				sun = 1;
			} else {
				sun = 0;
			}
			txt_sun.setBackground(sun == 1 ? getResources().getDrawable(
					R.drawable.strokegray2) : getResources().getDrawable(
					R.drawable.strokegray));
			txt_sun.setTextColor(sun == 1 ? getResources().getColor(
					R.color.realWhite) : getResources().getColor(
					R.color.txt_gray));
			break;
		case R.id.txt_mon:
			if (mon == 0) {
				mon = 1;
			} else {
				mon = 0;
			}
			txt_mon.setBackground(mon == 1 ? getResources().getDrawable(
					R.drawable.strokegray2) : getResources().getDrawable(
					R.drawable.strokegray));
			txt_mon.setTextColor(mon == 1 ? getResources().getColor(
					R.color.realWhite) : getResources().getColor(
					R.color.txt_gray));
			break;
		case R.id.txt_tue:
			if (tue == 0) {
				tue = 1;
			} else {
				tue = 0;
			}
			txt_tue.setBackground(tue == 1 ? getResources().getDrawable(
					R.drawable.strokegray2) : getResources().getDrawable(
					R.drawable.strokegray));
			txt_tue.setTextColor(tue == 1 ? getResources().getColor(
					R.color.realWhite) : getResources().getColor(
					R.color.txt_gray));

			break;
		case R.id.txt_wed:
			if (wed == 0) {
				wed = 1;
			} else {
				wed = 0;
			}
			txt_wed.setBackground(wed == 1 ? getResources().getDrawable(
					R.drawable.strokegray2) : getResources().getDrawable(
					R.drawable.strokegray));
			txt_wed.setTextColor(wed == 1 ? getResources().getColor(
					R.color.realWhite) : getResources().getColor(
					R.color.txt_gray));

			break;
		case R.id.txt_thur:
			if (thu == 0) {
				thu = 1;
			} else {
				thu = 0;
			}
			txt_thu.setBackground(thu == 1 ? getResources().getDrawable(
					R.drawable.strokegray2) : getResources().getDrawable(
					R.drawable.strokegray));
			txt_thu.setTextColor(thu == 1 ? getResources().getColor(
					R.color.realWhite) : getResources().getColor(
					R.color.txt_gray));

			break;
		case R.id.txt_fri:
			if (fri == 0) {
				fri = 1;
			} else {
				fri = 0;
			}
			txt_fri.setBackground(fri == 1 ? getResources().getDrawable(
					R.drawable.strokegray2) : getResources().getDrawable(
					R.drawable.strokegray));
			txt_fri.setTextColor(fri == 1 ? getResources().getColor(
					R.color.realWhite) : getResources().getColor(
					R.color.txt_gray));
			break;
		case R.id.txt_sat:
			if (sat == 0) {
				sat = 1;
			} else {
				sat = 0;
			}
			txt_sat.setBackground(sat == 1 ? getResources().getDrawable(
					R.drawable.strokegray2) : getResources().getDrawable(
					R.drawable.strokegray));
			txt_sat.setTextColor(sat == 1 ? getResources().getColor(
					R.color.realWhite) : getResources().getColor(
					R.color.txt_gray));
			break;
		case R.id.btnSave:
			if (mService != null) {
				// Each flag is 0 or 1, so a sum of 0 means no day is selected and no command is
				// sent.
				int sum = sun + mon + tue + wed + thu + fri + sat;
				if (sum == 0) {
					ToastUtils.showMessage(R.string.select);
				} else {

					// Command layout is start hour, start minute, end hour, end minute, the seven
					// day flags from Sunday to Saturday, then the interval; the minute slots are
					// always 0. For example, 9 to 18 on weekdays every 60 minutes gives
					// {9,0,18,0,0,1,1,1,1,1,0,60}.
					int[] data = new int[] { startHour, 0, endHour, 0, sun,
							mon, tue, wed, thu, fri, sat, circle };
					// Nothing is saved locally here; clockM and the database change only when the
					// device reports back with code 37.
					mService.writeRXCharacteristic(new ProSetSportTime(data)
							.create());

				}

			}
			break;
		case R.id.titlebar_btnleft:
			finish();
			break;

		case R.id.txt_circle:
			// The popup opens at the current interval and returns the choice as text, which is
			// parsed as whole minutes.
			PopuSitQuarterTime popuCircle = new PopuSitQuarterTime(this, circle) {
				@Override
				public void onSelect(String time) {
					super.onSelect(time);
					SitActivity.this.circle = Integer.parseInt(time);
					SitActivity.this.txt_circle.setText(time + "min");
				}
			};
			// Skipped if the content view was not found or if this popup is already showing.
			if (content != null && !popuCircle.isShowing()) {
				popuCircle.showAtLocation(content, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.ly_time_area:
			PopuSitTime popuSitTime = new PopuSitTime(this, startHour, endHour) {
				@Override
				public void onSelect(String start, String end) {
					super.onSelect(start, end);
					// Only the part before the colon is kept, so a pick of "8:30" stores hour 8,
					// while the full strings are still shown in the views.
					SitActivity.this.startHour = Integer.parseInt(start.split(":")[0]);
					SitActivity.this.endHour = Integer.parseInt(end.split(":")[0]);
					SitActivity.this.timeStart = start;
					SitActivity.this.timeEnd = end;
					SitActivity.this.txt_start.setText(start);
					SitActivity.this.txt_end.setText(end);
				}
			};
			if (content != null && !popuSitTime.isShowing()) {
				popuSitTime.showAtLocation(content, Gravity.BOTTOM, 0, 0);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Handles device replies broadcast by the BLE layer; each reply carries a DataAdapter whose
	 * what code selects the branch.
	 */
	class BLEReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			DataAdapter dataAdapter = (DataAdapter) intent
					.getSerializableExtra("dataAdapter");
			// 37: result of setting the sit reminder
			if (dataAdapter.what == 37) {
				if (dataAdapter.isSuccess) {
					ToastUtils.showMessage(R.string.toast_set_success);
					// Copies the values that were sent into the caller's clock and marks it open,
					// then persists it under the connected device id kept in shared preferences.
					clockM.setCircle(circle);
					clockM.setStartHour(startHour);
					clockM.setEndHour(endHour);
					clockM.setSunday(sun);
					clockM.setMonday(mon);
					clockM.setTuesday(tue);
					clockM.setWednesday(wed);
					clockM.setThursday(thu);
					clockM.setFriday(fri);
					clockM.setSaturday(sat);
					clockM.setIsOpen(1);
					new SqlHelper(SitActivity.this).updateSitClock(clockM,
							MySharedPf.getInstance(SitActivity.this).getInt(
									"connectDeviceId"));
					Intent i = new Intent();
					i.putExtra("sc", clockM);
					// Result code 22, with the updated clock under "sc", hands the new settings
					// back to the launching screen.
					SitActivity.this.setResult(22, i);
					SitActivity.this.finish();
				} else {
					ToastUtils.showMessage(R.string.toast_set_fail);
				}
			// 38: sit reminder read back from the device
			} else if (dataAdapter.what == 38
					&& dataAdapter.isSuccess) {
				SitClock sitClock = (SitClock) dataAdapter.propertys
						.get("PRO_SIT_CLOCK");

				// Loads the device's values into the fields Save uses, so a later save sends what
				// is shown; clockM itself is left untouched.
				startHour = sitClock.getStartHour();
				endHour = sitClock.getEndHour();
				txt_start.setText(sitClock.getStartHour() + ":00");
				txt_end.setText(sitClock.getEndHour() + ":00");
				circle = sitClock.getCircle();
				txt_circle.setText(circle + "min");
				sun = sitClock.getSunday();
				mon = sitClock.getMonday();
				tue = sitClock.getTuesday();
				wed = sitClock.getWednesday();
				thu = sitClock.getThursday();
				fri = sitClock.getFriday();
				sat = sitClock.getSaturday();
				// Repaints the day toggles and sets the day flags again from the same clock.
				initView(sitClock);

			}

		}
	}
}
