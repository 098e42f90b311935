/*
 * Shows one day's sleep summary from a band: total, deep, light and awake time as hour and minute
 * pairs, a circular progress bar, a quality label and a histogram of sleep segments. Data arrives
 * through a broadcast receiver registered in onCreateView. When a broadcast with code 67 succeeds,
 * the record for that broadcast's date is read from the local database and passed to
 * updateChartView, and a failure resets everything to zero. A downward fling that starts in the
 * upper half of the screen plays the progress bar animation and sends a time-setting command to
 * the band on a background thread, but only while the BLE service exists and its connection state
 * equals 4. The static instance field points at the live fragment until onDestroy clears it and
 * unregisters the receiver.
 */
package com.renvedor.hiband_v3.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvedor.hiband_v3.HistorySleepActivity;
import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetTime;
import com.renvedor.hiband_v3.model.SmartbandData;
import com.renvedor.hiband_v3.model.Smartband_sleepCalitem;
import com.renvedor.hiband_v3.myview.CircleProgressBar;
import com.renvedor.hiband_v3.myview.MYHistogram_sleepday;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.utils.L;
import com.renvedor.hiband_v3.utils.ScreenUtils;
import com.renvedor.hiband_v3.utils.SysUtil;
import com.renvedor.hiband_v3.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

public class SleepFrag extends BaseFrag {

	private String TAG = "SleepFrag";
	/**
	 * Built anew for each view; the touch listener on frame_sleep forwards every event here, which
	 * is how flings reach MyOnGestureListener.
	 */
	GestureDetector detector;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.e(TAG, "SportFrag----onCreateView");
		// Set on every onCreateView and cleared in onDestroy only if it still refers to this
		// fragment, so one fragment's destruction cannot clear another's reference.
		instance = this;
		View v = inflater.inflate(R.layout.sleepfrag, container, false);
		progressBar = (CircleProgressBar) v.findViewById(R.id.progressBar);
		progressBar.setProgress(0, true);
		txt_sleep_min = (TextView) v.findViewById(R.id.txt_sleep_min);
		txt_sleep_min_unit = (TextView) v.findViewById(R.id.txt_sleep_min_unit);
		txt_sleep_hour = (TextView) v.findViewById(R.id.txt_sleep_hour);
		txt_sleep_hour_unit = (TextView) v
				.findViewById(R.id.txt_sleep_hour_unit);
		txt_deep_hour = (TextView) v.findViewById(R.id.txt_deep_hour);
		txt_deep_hour_unit = (TextView) v.findViewById(R.id.txt_deep_hour_unit);
		txt_deep_min = (TextView) v.findViewById(R.id.txt_deep_min);
		txt_deep_min_unit = (TextView) v.findViewById(R.id.txt_deep_min_unit);
		txt_shallow_hour = (TextView) v.findViewById(R.id.txt_shallow_hour);
		txt_shallow_hour_unit = (TextView) v
				.findViewById(R.id.txt_shallow_hour_unit);
		txt_shallow_min = (TextView) v.findViewById(R.id.txt_shallow_min);
		txt_shallow_min_unit = (TextView) v
				.findViewById(R.id.txt_shallow_min_unit);
		txt_awake_hour = (TextView) v.findViewById(R.id.txt_awake_hour);
		txt_awake_hour_unit = (TextView) v
				.findViewById(R.id.txt_awake_hour_unit);
		txt_awake_min = (TextView) v.findViewById(R.id.txt_awake_min);
		txt_awake_min_unit = (TextView) v.findViewById(R.id.txt_awake_min_unit);
		txt_quality = (TextView) v.findViewById(R.id.txt_quality);
		contentChart = (LinearLayout) v.findViewById(R.id.contentChart);

		progressBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						HistorySleepActivity.class));
			}
		});

		chart = new MYHistogram_sleepday(getActivity());
		// Starts from the shared list field, which nothing in this class adds to, so the histogram
		// starts empty until a record is parsed.
		chart.setData(list);
		contentChart.addView(chart, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// One receiver for the fragment's life, registered with its first view; the matching
		// unregister is in onDestroy.
		if (bleReceiver == null) {
			bleReceiver = new BLEReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
			// The flag argument only exists from API 33; NOT_EXPORTED keeps broadcasts from other
			// apps away from this receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(bleReceiver, filter);
			}
		}

		detector = new GestureDetector(getActivity(), new MyOnGestureListener());
		v.findViewById(R.id.frame_sleep).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Because onDown returns true, the detector claims the gesture, so the move and up
				// events that follow keep arriving and onFling can fire.
				return detector.onTouchEvent(event);
			}
		});
		return v;
	}

	private DBSmartbandData dbSmartbandData;
	private MySharedPf mysharePf;
	@Override
	public void onStart() {
		super.onStart();
		L.e(TAG, "SleepFrag----onStart");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.e(TAG, "SportFrag----onCreate");
		// Created here, before onCreateView registers the receiver that reads from it.
		dbSmartbandData = new DBSmartbandData(getActivity());
		mysharePf = MySharedPf.getInstance(getActivity());
	}

	/**
	 * Shared empty fallback that every empty state hands to the chart.
	 */
	List<Smartband_sleepCalitem> list = new ArrayList<Smartband_sleepCalitem>();
	private CircleProgressBar progressBar;
	private PtrClassicFrameLayout ptrFrame;
	private TextView txt_sleep_min, txt_sleep_min_unit, txt_sleep_hour,
			txt_sleep_hour_unit, txt_deep_hour, txt_deep_hour_unit,
			txt_deep_min, txt_deep_min_unit, txt_shallow_hour,
			txt_shallow_hour_unit, txt_shallow_min, txt_shallow_min_unit,
			txt_awake_hour, txt_awake_hour_unit, txt_awake_min,
			txt_awake_min_unit, txt_quality;
	public static BaseFrag instance;
	private MYHistogram_sleepday chart;
	private ViewGroup contentChart;

	/**
	 * Fills every label, the progress bar, the quality text and the chart from one day's record,
	 * or falls back to the empty state. A record passes only when its total is at least 120, deep
	 * is under 240, and either deep is at most light or awake is under 120.
	 */
	void updateChartView(SmartbandData objDay) {
		// Records that fail these plausibility checks are shown as empty
		if (objDay == null
				|| !((objDay.getSleepDeepMinutes() <= objDay
						.getSleepLightMinutes()
						|| objDay.getSleepWakeMinures() < 120)
						&& objDay.getSleepDeepMinutes() < 240 && objDay
						.getSleepMinutes() >= 120)) {
			// Example: deep 150, light 100, awake 130, total 400 fails, because deep exceeds light
			// and awake is not under 120; with awake 30 the same record passes.
			initUI();
			txt_sleep_min.setText("0");
			txt_deep_min.setText("0");
			txt_shallow_min.setText("0");
			txt_awake_min.setText("0");
			chart.setData(list);
			return;
		}
		SmartbandData objOne = objDay;

		// A record that passes the checks but has no segment JSON still takes the empty branch at
		// the end.
		if (objOne.getSleepCalJsonArray() != null) {
			String sleeptime = SysUtil.minutesToString(objOne.getSleepMinutes());
			// Relies on minutesToString giving hours before the colon and minutes after it; both
			// parts are parsed as integers.
			int hour = Integer.parseInt(sleeptime.split(":")[0]);
			int min = Integer.parseInt(sleeptime.split(":")[1]);
			// Each row shows its hour part only when nonzero and its minute part only when
			// nonzero. Example: hour 7, min 0 shows "7" with its unit and hides the minutes; when
			// both are zero the minute field shows "0", so a row is never blank.
			if (hour > 0) {
				txt_sleep_hour.setVisibility(View.VISIBLE);
				txt_sleep_hour_unit.setVisibility(View.VISIBLE);
				txt_sleep_hour.setText(hour + "");
			} else {
				txt_sleep_hour.setVisibility(View.GONE);
				txt_sleep_hour_unit.setVisibility(View.GONE);
			}
			if (min > 0) {
				txt_sleep_min.setVisibility(View.VISIBLE);
				txt_sleep_min_unit.setVisibility(View.VISIBLE);
				txt_sleep_min.setText(min + "");
			} else {
				txt_sleep_min.setVisibility(View.GONE);
				txt_sleep_min_unit.setVisibility(View.GONE);
			}
			if (hour == 0 && min == 0) {
				txt_sleep_min.setVisibility(View.VISIBLE);
				txt_sleep_min_unit.setVisibility(View.VISIBLE);
				txt_sleep_min.setText("0");
			}

			// Deep, light and awake rows follow the same pattern as the total row.
			String deeptime = SysUtil.minutesToString(objOne.getSleepDeepMinutes());
			int deephour = Integer.parseInt(deeptime.split(":")[0]);
			int deepmin = Integer.parseInt(deeptime.split(":")[1]);
			if (deephour > 0) {
				txt_deep_hour.setVisibility(View.VISIBLE);
				txt_deep_hour_unit.setVisibility(View.VISIBLE);
				txt_deep_hour.setText(deephour + "");
			} else {
				txt_deep_hour.setVisibility(View.GONE);
				txt_deep_hour_unit.setVisibility(View.GONE);
			}
			if (deepmin > 0) {
				txt_deep_min.setVisibility(View.VISIBLE);
				txt_deep_min_unit.setVisibility(View.VISIBLE);
				txt_deep_min.setText(deepmin + "");
			} else {
				txt_deep_min.setVisibility(View.GONE);
				txt_deep_min_unit.setVisibility(View.GONE);
			}
			if (deephour == 0 && deepmin == 0) {
				txt_deep_min.setVisibility(View.VISIBLE);
				txt_deep_min_unit.setVisibility(View.VISIBLE);
				txt_deep_min.setText("0");
			}

			String shallowtime = SysUtil.minutesToString(objOne.getSleepLightMinutes());
			int shallowhour = Integer.parseInt(shallowtime.split(":")[0]);
			int shallowmin = Integer.parseInt(shallowtime.split(":")[1]);
			if (shallowhour > 0) {
				txt_shallow_hour.setVisibility(View.VISIBLE);
				txt_shallow_hour_unit.setVisibility(View.VISIBLE);
				txt_shallow_hour.setText(shallowhour + "");
			} else {
				txt_shallow_hour.setVisibility(View.GONE);
				txt_shallow_hour_unit.setVisibility(View.GONE);
			}
			if (shallowmin > 0) {
				txt_shallow_min.setVisibility(View.VISIBLE);
				txt_shallow_min_unit.setVisibility(View.VISIBLE);
				txt_shallow_min.setText(shallowmin + "");
			} else {
				txt_shallow_min.setVisibility(View.GONE);
				txt_shallow_min_unit.setVisibility(View.GONE);
			}
			if (shallowhour == 0 && shallowmin == 0) {
				txt_shallow_min.setVisibility(View.VISIBLE);
				txt_shallow_min_unit.setVisibility(View.VISIBLE);
				txt_shallow_min.setText("0");
			}

			String awaketime = SysUtil.minutesToString(objOne.getSleepWakeMinures());
			int awakehour = Integer.parseInt(awaketime.split(":")[0]);
			int awakemin = Integer.parseInt(awaketime.split(":")[1]);
			if (awakehour > 0) {
				txt_awake_hour.setVisibility(View.VISIBLE);
				txt_awake_hour_unit.setVisibility(View.VISIBLE);
				txt_awake_hour.setText(awakehour + "");
			} else {
				txt_awake_hour.setVisibility(View.GONE);
				txt_awake_hour_unit.setVisibility(View.GONE);
			}
			if (awakemin > 0) {
				txt_awake_min.setVisibility(View.VISIBLE);
				txt_awake_min_unit.setVisibility(View.VISIBLE);
				txt_awake_min.setText(awakemin + "");
			} else {
				txt_awake_min.setVisibility(View.GONE);
				txt_awake_min_unit.setVisibility(View.GONE);
			}
			if (awakehour == 0 && awakemin == 0) {
				txt_awake_min.setVisibility(View.VISIBLE);
				txt_awake_min_unit.setVisibility(View.VISIBLE);
				txt_awake_min.setText("0");
			}

			// Integer division against 540 minutes. Example: deep 180 gives 18000 / 540 = 33.
			int pro = objOne.getSleepDeepMinutes() * 100 / 540;
			if (pro >= 540) {
				progressBar.setProgress(100, true);
			} else {
				progressBar.setProgress(pro, true);
			}

			// Example: total 450 with deep 60 misses "good" on deep, is above 240, and so is rated
			// middle; total 240 or less is always lousy.
			if (objOne.getSleepMinutes() >= 420
					&& objOne.getSleepDeepMinutes() >= 90) {
				txt_quality.setText(R.string.good);
			} else if (objOne.getSleepMinutes() <= 240) {
				txt_quality.setText(R.string.lousy);
			} else {
				txt_quality.setText(R.string.middle);
			}
			// On a parse failure the chart is emptied, as for a day without a record. This local
			// list hides the field, and the field is what empty states pass to the chart.
			ObjectMapper mapper = new ObjectMapper();
			// The parametric type makes Jackson build Smartband_sleepCalitem objects instead of
			// generic maps.
			JavaType type = mapper.getTypeFactory().constructParametricType(
					ArrayList.class, Smartband_sleepCalitem.class);
			try {
				List<Smartband_sleepCalitem> list = mapper.readValue(
						objOne.getSleepCalJsonArray(), type);
				chart.setData(list);
			} catch (Exception e) {
				e.printStackTrace();
				chart.setData(this.list);
			}
		} else {
			// Same reset as the failure paths: minutes-only layout, zeros and an empty chart.
			initUI();
			txt_sleep_min.setText("0");
			txt_deep_min.setText("0");
			txt_shallow_min.setText("0");
			txt_awake_min.setText("0");
			chart.setData(list);
		}

	}

	/**
	 * Switches every row to minutes-only and sets progress to zero. Callers then write "0" into
	 * the minute fields and hand the chart the empty list; the quality text is left as it was.
	 */
	void initUI() {
		txt_sleep_hour.setVisibility(View.GONE);
		txt_sleep_hour_unit.setVisibility(View.GONE);
		txt_shallow_hour.setVisibility(View.GONE);
		txt_shallow_hour_unit.setVisibility(View.GONE);
		txt_deep_hour.setVisibility(View.GONE);
		txt_deep_hour_unit.setVisibility(View.GONE);
		txt_awake_hour.setVisibility(View.GONE);
		txt_awake_hour_unit.setVisibility(View.GONE);

		txt_sleep_min.setVisibility(View.VISIBLE);
		txt_deep_min.setVisibility(View.VISIBLE);
		txt_shallow_min.setVisibility(View.VISIBLE);
		txt_awake_min.setVisibility(View.VISIBLE);
		txt_sleep_min_unit.setVisibility(View.VISIBLE);
		txt_deep_min_unit.setVisibility(View.VISIBLE);
		txt_shallow_min_unit.setVisibility(View.VISIBLE);
		txt_awake_min_unit.setVisibility(View.VISIBLE);

		progressBar.setProgress(0, true);
	}

	/**
	 * Non-null once registered, so a recreated view does not register a second receiver.
	 */
	BLEReceiver bleReceiver;

	class BLEReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					"HIBAND_V3_ACTION_DATA_AVAILABLE")) {
				DataAdapter dataAdapter = (DataAdapter) intent
						.getSerializableExtra("dataAdapter");
				// Only code 67 is handled; every other code is ignored.
				switch (dataAdapter.what) {
				case 67:

					if (dataAdapter.isSuccess) {

						// Cloning gives the database lookup its own Calendar, so any change it
						// makes does not reach the adapter's DATA_DATE.
						Calendar dayToday = (Calendar) dataAdapter.DATA_DATE
								.clone();
						SmartbandData objDay = dbSmartbandData.get(dayToday);
						updateChartView(objDay);
					} else {
						initUI();
						txt_sleep_min.setText("0");
						txt_deep_min.setText("0");
						txt_shallow_min.setText("0");
						txt_awake_min.setText("0");
						chart.setData(list);
					}
					break;

				default:
					break;
				}
			}
		}
	}

	

	@Override
	public void onDestroy() {
		try {
			// An IllegalArgumentException whose message mentions "Receiver not registered" is
			// swallowed, which covers a fragment whose view never registered the receiver; any
			// other such exception is rethrown.
			getActivity().unregisterReceiver(bleReceiver);
		} catch (IllegalArgumentException e) {
			if (!e.getMessage().contains("Receiver not registered")) {
				throw e;
			}
		}
		if (instance == this) {
			instance = null;
		}
		// Cleanup runs before the superclass call while getActivity() is still available.
		super.onDestroy();
	}

	
	private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true here is what lets GestureDetector go on to report the fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float y1 = e1.getY();
			float y2 = e2.getY();
			// The fling must start above half the screen height and move down more than 50 pixels.
			// Example: with height 1920, a start at 600 ending at 700 moves 100 and qualifies; a
			// start at 1000 is not below 960 and is ignored.
			if (y1 < ScreenUtils.getScreenHeight(getActivity()) / 2 && y2 - y1 > 50) {
				L.e("SleepFragment", "" + BLEService.mConnectionState);
				if (BLEService.getInstance() != null
						&& BLEService.mConnectionState == 4) {
					// 在主线程中同时不能做两次下拉操作
					if (!progressBar.out_isPlaying()) {
						// The animation doubles as a lock: out_isPlaying stays true while it runs,
						// so repeated flings send no new command.
						progressBar.play_out(1);
						// Set before the write thread starts, so it is already true when the
						// command is sent.
						BLEService.isPullSport = true;
						// The characteristic write runs off the main thread; each accepted fling
						// starts one new thread.
						new Thread() {
							public void run() {
								BLEService
										.getInstance()
										.writeRXCharacteristic(
												new ProSetTime(Calendar
														.getInstance())
														.create());
							}
						}.start();
						L.i(TAG, "onFling--触发了");
					}
				} else {
					// With no stored device address the user is shown the settings message;
					// otherwise a device is known but not connected, and the disconnect message is
					// shown.
					if (mysharePf.getString("deviceAddress") == null) {
						ToastUtils.showMessage(R.string.settings);
					} else {
						ToastUtils.showMessage(R.string.ble_disconnect);
					}
				}
			}
			L.e("detector", "onFling--" + (y2 - y1));
			// Always returns false, so the fling is never reported as consumed.
			return false;
		}
	}
}
