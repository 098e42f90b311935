/*
 * Shows stored sleep records for a chosen day, week or month, and lets the screen be shared as an
 * image. The day, week and month tabs call Adapter.setType, which sizes the date Gallery and
 * selects its last slot, the current one. The resulting onItemSelected, or setType itself, calls
 * initData. initData maps the selected position to a date range, reads DBSmartbandData, drops
 * implausible records and fills the charts, score and duration text. Sharing first captures the
 * content view to a JPEG through shortcut, then hands the file to ShareSDK, the Tencent SDK or a
 * system send intent, and share outcomes become toasts through mHandler.
 */
package com.renvedor.hiband_v3;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tencent.tauth.Tencent;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MapKey;
import com.renvedor.hiband_v3.model.SmartbandData;
import com.renvedor.hiband_v3.model.Smartband_sleepCalitem;
import com.renvedor.hiband_v3.myview.HistorySleepChart;
import com.renvedor.hiband_v3.myview.MYHistogram_sleepdays;
import com.renvedor.hiband_v3.myview.ScoreView;
import com.renvedor.hiband_v3.popuwindow.PopuShare;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.third.ShareListener;
import com.renvedor.hiband_v3.utils.CompareUtil;
import com.renvedor.hiband_v3.utils.SysUtil;
import com.renvedor.hiband_v3.utils.TimeUtil;
import com.renvedor.hiband_v3.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

/**
 * The activity is itself the click, gallery-selection and ShareSDK callback listener, so it is
 * what gets passed to the tabs, the gallery and each Platform.
 */
public class HistorySleepActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, PlatformActionListener {

	private HistorySleepChart chart;
	private MYHistogram_sleepdays sleepChart;
	/**
	 * Holds the yyyyMMdd keys for each bar of the week or month chart. initData rebuilds it and
	 * passes it to sleepChart.setValues together with the labels.
	 */
	private String[] dateValues;

	private DBSmartbandData dbSmartbandData;

	private TextView txt_sleep_min;
	private TextView txt_sleep_hour;
	private TextView txt_sleep_min_unit;
	private TextView txt_sleep_hour_unit;
	private TextView txt_deep_hour;
	private TextView txt_deep_hour_unit;
	private TextView txt_deep_min;
	private TextView txt_deep_min_unit;
	private TextView txt_shallow_hour;
	private TextView txt_shallow_hour_unit;
	private TextView txt_shallow_min;
	private TextView txt_shallow_min_unit;
	private TextView txt_sleep_tl;
	private TextView txt_deep_sleep_tl;
	private TextView txt_shallow_sleep_tl;

	/**
	 * These are the fields of the week/month analysis panel (analysis_week_lin), which
	 * showAnalysDeepMin fills with per-day averages. The txt_sleep, txt_deep and txt_shallow
	 * fields above are filled by showDeepMin instead.
	 */
	private TextView txt_sp_min;
	private TextView txt_sp_min_unit;
	private TextView txt_sp_hour;
	private TextView txt_sp_hour_unit;
	private TextView txt_dp_hour;
	private TextView txt_dp_hour_unit;
	private TextView txt_awake_ci;
	private TextView txt_dp_min;
	private TextView txt_dp_min_unit;

	private TextView txt_day;
	private TextView txt_week;
	private TextView txt_month;

	private Adapter myAdapter;

	private ScoreView scoreView;
	private TextView title_score;
	Gallery gallery;
	private ViewGroup analysis_day_lin;
	private ViewGroup analysis_week_lin;
	/**
	 * Turns share outcomes into toasts: 1 is success, 2 is cancel, 3 is error. It is built with
	 * the no-argument Handler constructor during construction, so it is bound to that thread's
	 * Looper, and the ShareSDK callbacks post here rather than updating the UI directly.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					ToastUtils.showMessage(R.string.share_success);
					break;
				case 2:
					ToastUtils.showMessage(R.string.share_cancel);
					break;
				case 3:
					ToastUtils.showMessage(R.string.share_error);
					break;
				default:
					break;
			}
		};
	};
	private PopuShare popuShare;
	/**
	 * Lets the anonymous PopuShare subclass in onClick hand this activity to
	 * SysUtil.checkAppExist, since inside that subclass 'this' is the popup.
	 */
	private HistorySleepActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Created before any share so that qqShare and qqzoneShare can call shareToQQ. Results
		// reach listener, which is assigned a few lines below, and also arrive through
		// onActivityResult.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		setContentView(R.layout.activity_history_sleep);
		titlebar_title.setText(R.string.sleep_history);
		titlebar_btnleft.setOnClickListener(this);
		titlebar_btnright.setOnClickListener(this);

		dbSmartbandData = new DBSmartbandData(this);
		listener = new ShareListener();
		txt_sleep_min = (TextView) findViewById(R.id.txt_sleep_min);
		txt_sleep_min_unit = (TextView) findViewById(R.id.txt_sleep_min_unit);
		txt_sleep_hour = (TextView) findViewById(R.id.txt_sleep_hour);
		txt_sleep_hour_unit = (TextView) findViewById(R.id.txt_sleep_hour_unit);
		txt_deep_hour = (TextView) findViewById(R.id.txt_deep_hour);
		txt_deep_hour_unit = (TextView) findViewById(R.id.txt_deep_hour_unit);
		txt_deep_min = (TextView) findViewById(R.id.txt_deep_min);
		txt_deep_min_unit = (TextView) findViewById(R.id.txt_deep_min_unit);
		txt_shallow_hour = (TextView) findViewById(R.id.txt_shallow_hour);
		txt_shallow_hour_unit = (TextView) findViewById(R.id.txt_shallow_hour_unit);
		txt_shallow_min = (TextView) findViewById(R.id.txt_shallow_min);
		txt_shallow_min_unit = (TextView) findViewById(R.id.txt_shallow_min_unit);

		txt_sleep_tl = (TextView) findViewById(R.id.txt_sleep_tl);
		txt_deep_sleep_tl = (TextView) findViewById(R.id.txt_deep_sleep_tl);
		txt_shallow_sleep_tl = (TextView) findViewById(R.id.txt_shallow_sleep_tl);

		gallery = (Gallery) findViewById(R.id.gallery);
		myAdapter = new Adapter();
		// The adapter is attached before any tab is clicked, because setType calls
		// notifyDataSetChanged and gallery.setSelection.
		gallery.setAdapter(myAdapter);

		txt_day = (TextView) findViewById(R.id.txt_day);
		txt_week = (TextView) findViewById(R.id.txt_week);
		txt_month = (TextView) findViewById(R.id.txt_month);
		txt_day.setOnClickListener(this);
		txt_week.setOnClickListener(this);
		txt_month.setOnClickListener(this);

		gallery.setOnItemSelectedListener(this);
		chart = (HistorySleepChart) findViewById(R.id.chart);
		sleepChart = (MYHistogram_sleepdays) findViewById(R.id.sleepChart);
		scoreView = (ScoreView) findViewById(R.id.scoreView);
		title_score = (TextView) findViewById(R.id.title_score);
		analysis_day_lin = (LinearLayout) findViewById(R.id.analysis_day_lin);
		analysis_week_lin = (LinearLayout) findViewById(R.id.analysis_week_lin);
		txt_sp_min = (TextView) findViewById(R.id.txt_sp_min);
		txt_sp_hour = (TextView) findViewById(R.id.txt_sp_hour);
		txt_sp_hour_unit = (TextView) findViewById(R.id.txt_sp_hour_unit);
		txt_dp_hour = (TextView) findViewById(R.id.txt_dp_hour);
		txt_dp_hour_unit = (TextView) findViewById(R.id.txt_dp_hour_unit);
		txt_awake_ci = (TextView) findViewById(R.id.txt_awake_ci);
		txt_sp_min_unit = (TextView) findViewById(R.id.txt_sp_min_unit);
		txt_dp_min_unit = (TextView) findViewById(R.id.txt_dp_min_unit);
		txt_dp_min = (TextView) findViewById(R.id.txt_dp_min);
		// Opens on the day tab. This call must stay after every findViewById above, because it
		// runs setType and then initData, and both write to these views.
		onClick(txt_day);
	}

	/**
	 * 初始化界面
	 */
	void initUI() {
		txt_sleep_hour.setVisibility(View.GONE);
		txt_sleep_hour_unit.setVisibility(View.GONE);
		txt_shallow_hour.setVisibility(View.GONE);
		txt_shallow_hour_unit.setVisibility(View.GONE);
		txt_deep_hour.setVisibility(View.GONE);
		txt_deep_hour_unit.setVisibility(View.GONE);
		txt_sleep_min.setVisibility(View.VISIBLE);
		txt_sleep_min_unit.setVisibility(View.VISIBLE);
		txt_deep_min.setVisibility(View.VISIBLE);
		txt_deep_min_unit.setVisibility(View.VISIBLE);
		txt_shallow_min.setVisibility(View.VISIBLE);
		txt_shallow_min_unit.setVisibility(View.VISIBLE);
	}

	/**
	 * Reloads the view for myAdapter.type and the selected gallery position. Position p maps to an
	 * offset of p - count + 1 units (days, weeks or months) from now, so the last position is the
	 * current unit; with count 40, position 37 means three units back. setType must have run
	 * first, because count and type come from it.
	 */
	private void initData() {
		SmartbandData objDay = null;
		List<SmartbandData> data;
		if (myAdapter.type == Adapter.type_day) {
			txt_sleep_tl.setText(R.string.sleep_time);
			txt_deep_sleep_tl.setText(R.string.deep_sleep);
			txt_shallow_sleep_tl.setText(R.string.shallow_sleep);
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DATE, myAdapter.selectItem - myAdapter.count + 1);
			// A null result takes the all-zero branch at the end of this block.
			objDay = dbSmartbandData.get(date);
			List<Smartband_sleepCalitem> sleepCaliList = new ArrayList<>();
			if (objDay != null) {
				// 不合理的睡眠记录按无数据处理
				if(((objDay.getSleepDeepMinutes()>objDay.getSleepLightMinutes()) && objDay.getSleepWakeMinures()>=120) || objDay.getSleepDeepMinutes() >= 240 || objDay.getSleepMinutes() < 120){
					initUI();
					scoreView.setProgress(0f, true);
					txt_sleep_min.setText("0");
					txt_deep_min.setText("0");
					txt_shallow_min.setText("0");
				}else{
					// Duration text comes from the record only when the per-interval JSON exists.
					// Without that JSON the fields read zero, although the score below is still
					// computed from the totals.
					if (objDay.getSleepCalJsonArray() != null) {
						showDeepMin(objDay.getSleepMinutes(), objDay.getSleepDeepMinutes(), objDay.getSleepLightMinutes());
						// Jackson deserialises the JSON into ArrayList<Smartband_sleepCalitem>
						// through a parametric JavaType. On a parse error the exception is printed
						// and sleepCaliList stays empty, so the chart draws nothing while the
						// totals remain shown.
						ObjectMapper mapper = new ObjectMapper();
						JavaType type = mapper.getTypeFactory().constructParametricType(ArrayList.class, Smartband_sleepCalitem.class);
						try {
							sleepCaliList = mapper.readValue(objDay.getSleepCalJsonArray(), type);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						initUI();
						txt_sleep_min.setText("0");
						txt_deep_min.setText("0");
						txt_shallow_min.setText("0");
					}
					// Score buckets: at least 420 minutes with 90 or more deep gives 83, exactly 0
					// gives 0, up to 240 gives 17, and anything else gives 50. For example, 360
					// minutes with 60 deep gives 50, and 450 with 100 deep gives 83.
					if (objDay.getSleepMinutes() >= 7 * 60 && objDay.getSleepDeepMinutes() >= 90) {
						scoreView.setProgress(83, true);
					} else if(objDay.getSleepMinutes() == 0) {
						scoreView.setProgress(0, true);
					} else if(objDay.getSleepMinutes() <= 240){
						scoreView.setProgress(17, true);
					} else {
						scoreView.setProgress(50, true);
					}
				}
			}else{
				initUI();
				scoreView.setProgress(0, true);
				txt_sleep_min.setText("0");
				txt_deep_min.setText("0");
				txt_shallow_min.setText("0");
			}
			// Runs even when there is no record, so the empty list clears the previous day's
			// chart.
			chart.setData(sleepCaliList);
			analysis_day_lin.setVisibility(View.VISIBLE);
			analysis_week_lin.setVisibility(View.GONE);
			title_score.setText(R.string.todysleeping);
		} else if (myAdapter.type == Adapter.type_week) {
			txt_sleep_tl.setText(R.string.sleep_count);
			txt_deep_sleep_tl.setText(R.string.deep_sleep_count);
			txt_shallow_sleep_tl.setText(R.string.shallow_sleep_count);
			// Locale.CHINA is also used in Adapter.setType and getView, so all three places
			// convert a position to a week with the same calendar.
			Calendar date = Calendar.getInstance(Locale.CHINA);
			date.add(Calendar.WEEK_OF_YEAR, myAdapter.selectItem - myAdapter.count + 1);
			Calendar dateStart = TimeUtil.getSunday(date);
			// The week spans getSunday to getSaturday of the shifted date, and getList reads the
			// records in that range.
			Calendar dateEnd = TimeUtil.getSaturday(date);
			data = dbSmartbandData.getList(dateStart, dateEnd);
			String[] Xvalues = getResources().getStringArray(R.array.weeks);
			int[] totleMinutes = new int[7];
			int[] deepMinutes = new int[7];
			dateValues = new String[7];
			// Builds seven yyyyMMdd keys starting at dateStart. A clone is handed to format, so
			// dateStart moves only by the add below and ends one day past the week.
			for (int j = 0; j < 7; j++) {
				dateValues[j] = TimeUtil.format((Calendar) dateStart.clone(), "yyyyMMdd");
				dateStart.add(Calendar.DATE, 1);
			}
			int totalSleepMin = 0;
			int totalDeepMin = 0;
			int totalShallowMin = 0;
			int totalWakeTimes = 0;
			int days = 0;
			for (SmartbandData mdata : data) {
				// The slot index is DAY_OF_WEEK minus one, so Sunday is 0 and Saturday is 6,
				// matching a chart that starts on Sunday.
				int i = mdata.getDate().get(Calendar.DAY_OF_WEEK) - 1;
				// Keeps only records that pass the same plausibility test as the day view.
				// Rejected days leave their bars at zero and are not counted in days.
				if (!((mdata.getSleepDeepMinutes() > mdata.getSleepLightMinutes()) && mdata.getSleepWakeMinures() >= 120) && (mdata.getSleepDeepMinutes() < 240)&&mdata.getSleepMinutes()>=120 ) {
					int sleepMin = mdata.getSleepMinutes();
					if (sleepMin > 0) {
						totleMinutes[i] = sleepMin;
						deepMinutes[i] = mdata.getSleepDeepMinutes();
						totalSleepMin += mdata.getSleepMinutes();
						totalDeepMin += mdata.getSleepDeepMinutes();
						totalShallowMin += mdata.getSleepLightMinutes();
						totalWakeTimes += mdata.getWakeTimes();
						days++;
					}
				}
			}
			// With no records at all, the duration rows switch to minutes-only with zeros;
			// showDeepMin below then rewrites them from the zero totals.
			if(data.size() == 0) {
				initUI();
				txt_sleep_min.setText("0");
				txt_deep_min.setText("0");
				txt_shallow_min.setText("0");
			}
			sleepChart.setValues(Xvalues, dateValues, totleMinutes, deepMinutes);
			showDeepMin(totalSleepMin, totalDeepMin, totalShallowMin);
			analysis_day_lin.setVisibility(View.GONE);
			analysis_week_lin.setVisibility(View.VISIBLE);
			title_score.setText(R.string.dataweek);
			if (days == 0) {
				showAnalysDeepMin(0, 0, 0);
			} else {
				// Averages use integer division over valid days only. For example, 900 total
				// minutes over 2 valid days shows 450, even if the other five days of the week are
				// empty.
				showAnalysDeepMin(totalSleepMin / days, totalDeepMin / days, totalWakeTimes / days);
			}
		} else if (myAdapter.type == Adapter.type_month) {
			txt_sleep_tl.setText(R.string.sleep_count);
			txt_deep_sleep_tl.setText(R.string.deep_sleep_count);
			txt_shallow_sleep_tl.setText(R.string.shallow_sleep_count);
			Calendar date = Calendar.getInstance();
			// Shifts by months, then sets day 1 for the start. The end is day 1 of the next month
			// minus one day, which is the month's last day; for February in a non-leap year that
			// goes Feb 1, then Mar 1, then Feb 28.
			date.add(Calendar.MONTH, myAdapter.selectItem - myAdapter.count + 1);
			Calendar dateStart = (Calendar) date.clone();
			dateStart.set(Calendar.DATE, 1);
			Calendar dateEnd = (Calendar) date.clone();
			dateEnd.set(Calendar.DATE, 1);
			dateEnd.add(Calendar.MONTH, 1);
			dateEnd.add(Calendar.DATE, -1);
			// The bar count is the day difference from TimeUtil.compareDay plus one. The loop
			// below gives each bar a label from 1 to days and a yyyyMMdd key.
			int days = TimeUtil.compareDay(dateEnd, dateStart) + 1;
			data = dbSmartbandData.getList(dateStart, dateEnd);
			String[] Xvalues = new String[days];
			int[] totleMinutes = new int[days];
			int[] deepMinutes = new int[days];
			dateValues = new String[days];
			int totalSleepMin = 0;
			int totalDeepMin = 0;
			int totalShallowMin = 0;
			int totalWakeTimes = 0;
			int days_mon = 0;
			for (int i = 0; i < Xvalues.length; i++) {
				Xvalues[i] = (i + 1) + "";
				dateValues[i] = TimeUtil.format((Calendar) dateStart.clone(), "yyyyMMdd");
				dateStart.add(Calendar.DATE, 1);
			}
			for (SmartbandData mdata : data) {
				// The bar index is DAY_OF_MONTH minus one, so a record on the 1st fills bar 0.
				int i = mdata.getDate().get(Calendar.DAY_OF_MONTH) - 1;
				if (!((mdata.getSleepDeepMinutes() > mdata.getSleepLightMinutes()) && mdata.getSleepWakeMinures() >= 120) && mdata.getSleepDeepMinutes() < 240&&mdata.getSleepMinutes()>=120) {
					int sleepMin = mdata.getSleepMinutes();
					if (sleepMin > 0) {
						totleMinutes[i] = sleepMin;
						deepMinutes[i] = mdata.getSleepDeepMinutes();
						totalSleepMin += mdata.getSleepMinutes();
						totalDeepMin += mdata.getSleepDeepMinutes();
						totalShallowMin += mdata.getSleepLightMinutes();
						totalWakeTimes += mdata.getWakeTimes();
						days_mon++;
					}
				}
			}
			if(data.size() == 0) {
				initUI();
				txt_sleep_min.setText("0");
				txt_deep_min.setText("0");
				txt_shallow_min.setText("0");
			}
			sleepChart.setValues(Xvalues, dateValues, totleMinutes, deepMinutes);
			showDeepMin(totalSleepMin, totalDeepMin, totalShallowMin);
			analysis_day_lin.setVisibility(View.GONE);
			analysis_week_lin.setVisibility(View.VISIBLE);
			title_score.setText(R.string.same_month_analysis);
			if (days_mon == 0) {
				showAnalysDeepMin(0, 0, 0);
			} else {
				// Same integer averaging as the week view, divided by the valid days in the month
				// rather than its calendar days.
				showAnalysDeepMin(totalSleepMin / days_mon, totalDeepMin / days_mon, totalWakeTimes / days_mon);
			}
		}
	}

	/**
	 * 显示平均睡眠、深睡时长和清醒次数
	 */
	private void showAnalysDeepMin(int sleepMinutes, int sleepDeepMinutes, int wakeTimes) {
		String sleeptime = SysUtil.minutesToString(sleepMinutes);
		int hour = Integer.parseInt(sleeptime.split(":")[0]);
		int min = Integer.parseInt(sleeptime.split(":")[1]);
		if (hour > 0) {
			txt_sp_hour.setVisibility(View.VISIBLE);
			txt_sp_hour_unit.setVisibility(View.VISIBLE);
			txt_sp_hour.setText(hour + "");
		} else {
			txt_sp_hour.setVisibility(View.GONE);
			txt_sp_hour_unit.setVisibility(View.GONE);
		}
		if (min > 0) {
			txt_sp_min.setVisibility(View.VISIBLE);
			txt_sp_min_unit.setVisibility(View.VISIBLE);
			txt_sp_min.setText(min + "");
		} else {
			txt_sp_min.setVisibility(View.GONE);
			txt_sp_min_unit.setVisibility(View.GONE);
		}
		if (hour == 0 && min == 0) {
			txt_sp_min.setVisibility(View.VISIBLE);
			txt_sp_min_unit.setVisibility(View.VISIBLE);
			txt_sp_min.setText("0");
		}
		String deeptime = SysUtil.minutesToString(sleepDeepMinutes);
		int deephour = Integer.parseInt(deeptime.split(":")[0]);
		int deepmin = Integer.parseInt(deeptime.split(":")[1]);
		if (deephour > 0) {
			txt_dp_hour.setVisibility(View.VISIBLE);
			txt_dp_hour_unit.setVisibility(View.VISIBLE);
			txt_dp_hour.setText(deephour + "");
		} else {
			txt_dp_hour.setVisibility(View.GONE);
			txt_dp_hour_unit.setVisibility(View.GONE);
		}
		if (deepmin > 0) {
			txt_dp_min.setVisibility(View.VISIBLE);
			txt_dp_min_unit.setVisibility(View.VISIBLE);
			txt_dp_min.setText(deepmin + "");
		} else {
			txt_dp_min.setVisibility(View.GONE);
			txt_dp_min_unit.setVisibility(View.GONE);
		}
		if (deephour == 0 && deepmin == 0) {
			txt_dp_min.setVisibility(View.VISIBLE);
			txt_dp_min_unit.setVisibility(View.VISIBLE);
			txt_dp_min.setText("0");
		}
		// Wake times are shown as a plain count, with no unit handling.
		txt_awake_ci.setText(wakeTimes + "");
	}

	/**
	 * 显示睡眠、深睡、浅睡时长
	 */
	private void showDeepMin(int sleepMinutes, int sleepDeepMinutes, int sleepLightMinutes) {
		String sleeptime = SysUtil.minutesToString(sleepMinutes);
		int hour = Integer.parseInt(sleeptime.split(":")[0]);
		int min = Integer.parseInt(sleeptime.split(":")[1]);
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
		String deeptime = SysUtil.minutesToString(sleepDeepMinutes);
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
		String shallowtime = SysUtil.minutesToString(sleepLightMinutes);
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
	}

	/**
	 * Both are set by shortcut and read by every share method. filePhoto always points at the same
	 * cache file, so each capture replaces the previous one.
	 */
	private Bitmap bmp;
	File filePhoto;

	/**
	 * 截图
	 */
	private void shortcut() {
		View rootView = findViewById(R.id.content);
		int width = rootView.getWidth();
		int height = rootView.getHeight();
		bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		rootView.draw(canvas);
		File file = new File(MapKey.CacheDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			FileOutputStream fop = new FileOutputStream(MapKey.CacheDir + "1.jpg");
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fop);
			fop.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		filePhoto = new File(MapKey.CacheDir + "1.jpg");
	}

	/**
	 * 微信分享
	 *
	 * @param t 0：微信好友，1：朋友圈
	 */
	private void wechartShare(int t) {
		Platform plat = ShareSDK.getPlatform(t == 1 ? WechatMoments.NAME : Wechat.NAME);
		plat.setPlatformActionListener(this);
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setFilePath(filePhoto.getAbsolutePath());
		sp.setImagePath(filePhoto.getAbsolutePath());
		plat.share(sp);
	}

	private Tencent mTencent;
	private ShareListener listener;

	/**
	 * Passes the captured file path as imageLocalUrl to shareToQQ with req_type 5 and cflag 1.
	 * filePhoto must already have been set by shortcut.
	 */
	private void qqzoneShare() {
		Bundle params = new Bundle();
		String imageUrl = filePhoto.getAbsolutePath();
		params.putString("imageLocalUrl", imageUrl);
		params.putInt("req_type", 5);
		params.putInt("cflag", 1);
		mTencent.shareToQQ(this, params, listener);
	}

	/**
	 * Builds the same bundle as qqzoneShare except for cflag 2; the outcome reaches listener.
	 */
	private void qqShare() {
		Bundle params = new Bundle();
		String imageUrl = filePhoto.getAbsolutePath();
		params.putString("imageLocalUrl", imageUrl);
		params.putInt("req_type", 5);
		params.putInt("cflag", 2);
		mTencent.shareToQQ(this, params, listener);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		myAdapter.setSelectItem(position);
		initData();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only action code 9 posts a toast here; other codes are ignored.
		if (action == 9) {
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Action codes 9 and 1 both post the success message.
		if (action == 9) {
			mHandler.sendEmptyMessage(1);
		}
		if (action == 1) {
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Logs with an empty tag, and posts the error toast for action 9 only.
		Log.i("", "onError");
		if (action == 9) {
			mHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Looks up activities that handle ACTION_SEND for image/jpeg and takes the first whose package
	 * or class name, lowercased, contains type. The intent is then bound to that package with the
	 * captured file as EXTRA_STREAM and opened through a chooser. If there is no match, or no
	 * handler at all, it returns without showing anything.
	 */
	private void initShareIntent(String type) {
		boolean found = false;
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {
					share.putExtra(Intent.EXTRA_SUBJECT, "subject");
					share.putExtra(Intent.EXTRA_TEXT, "your text");
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePhoto));
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			if (!found) {
				return;
			}
			startActivity(Intent.createChooser(share, "Select"));

		}
	}


	/**
	 * Sends the captured file straight to the named component through a chooser, without the
	 * lookup that initShareIntent performs.
	 */
	private void intentShare(String packageName, String className) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setClassName(packageName, className);
		share.putExtra(Intent.EXTRA_SUBJECT, "subject");
		share.putExtra(Intent.EXTRA_TEXT, "your text");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePhoto));
		startActivity(Intent.createChooser(share, "Select"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_btnleft:
				finish();
				break;
			case R.id.titlebar_btnright:
				// A new PopuShare is built on each tap. Every choice first calls shortcut, so the
				// shared image matches what is on screen at that moment.
				popuShare = new PopuShare(this) {

					@Override
					public void onSelect(int index) {
						shortcut();
						// Indices 1 and 10 call wechartShare(0), 2 and 11 call wechartShare(1), 3
						// and 4 go to the Tencent SDK, and 5 to 9 go through initShareIntent with
						// a package string.
						switch (index) {
							case 1:
								wechartShare(0);
								break;
							case 2:
								wechartShare(1);
								break;
							case 3:
								qqShare();
								break;
							case 4:
								qqzoneShare();
								break;
							case 5:
								// Tries the first package string, then the second; if neither app
								// is installed, nothing is shared.
								if (SysUtil.checkAppExist(instance, "com.facebook.katana")) {
									initShareIntent("com.facebook.katana");
								} else if (SysUtil.checkAppExist(instance, "com.facebook.lite")) {
									initShareIntent("com.facebook.lite");
								}
								break;
							case 6:
								initShareIntent("com.twitter.android");
								break;
							case 7:
								initShareIntent("com.skype.raider");
								break;
							case 8:
								initShareIntent("com.instagram.android");
								break;
							case 9:
								initShareIntent("com.whatsapp");
								break;
							case 10:
								wechartShare(0);
								break;
							case 11:
								wechartShare(1);
								break;
						}
					}
				};
				View content = findViewById(R.id.content);
				// The popup is shown at the bottom of the content view, and only when that view
				// exists.
				if (content != null && !popuShare.isShowing()) {
					popuShare.showAtLocation(content, Gravity.BOTTOM, 0, 0);
				}
				break;
			case R.id.txt_day:
				// Each tab shows either the per-night chart or the bar chart, restyles the tabs,
				// then calls setType. setType recomputes count and selects the newest slot, so
				// initData runs for the new range.
				chart.setVisibility(View.VISIBLE);
				sleepChart.setVisibility(View.GONE);
				initbg();
				txt_day.setBackground(getResources().getDrawable(R.drawable.history_btn_sel));
				txt_day.setTextColor(getResources().getColor(R.color.bgblack));
				myAdapter.setType(Adapter.type_day);
				break;
			case R.id.txt_week:
				chart.setVisibility(View.GONE);
				sleepChart.setVisibility(View.VISIBLE);
				initbg();
				txt_week.setBackground(getResources().getDrawable(R.drawable.history_btn_sel));
				txt_week.setTextColor(getResources().getColor(R.color.bgblack));
				myAdapter.setType(Adapter.type_week);
				break;
			case R.id.txt_month:
				chart.setVisibility(View.GONE);
				sleepChart.setVisibility(View.VISIBLE);
				initbg();
				txt_month.setBackground(getResources().getDrawable(R.drawable.history_btn_sel));
				txt_month.setTextColor(getResources().getColor(R.color.bgblack));
				myAdapter.setType(Adapter.type_month);
				break;
			default:
				break;
		}
	}

	/**
	 * Resets all three tabs to the unselected drawable and colour; the caller then highlights one
	 * of them.
	 */
	void initbg() {
		txt_day.setBackground(getResources().getDrawable(R.drawable.history_btn));
		txt_day.setTextColor(getResources().getColor(R.color.colorStyle));
		txt_week.setBackground(getResources().getDrawable(R.drawable.history_btn));
		txt_week.setTextColor(getResources().getColor(R.color.colorStyle));
		txt_month.setBackground(getResources().getDrawable(R.drawable.history_btn));
		txt_month.setTextColor(getResources().getColor(R.color.colorStyle));
	}

	/**
	 * Feeds the date Gallery with count slots, the last being the current day, week or month, and
	 * highlights the selected slot. initData also reads type, count and selectItem, so both must
	 * map positions to dates the same way.
	 */
	class Adapter extends BaseAdapter {
		public static final int type_day = 1;
		public static final int type_week = 2;
		public static final int type_month = 3;
		public int type;
		private int selectItem;

		/**
		 * Computes count for the new type. Day: the day difference from Jan 1 to today plus 1,
		 * plus 31; if compareDay gives 40, count is 72 and position 0 is 71 days back. Week: the
		 * span to this week's Sunday plus 7 and 31, divided by 7 and rounded up; 20 gives 58, so 9
		 * slots. Month: zero-based MONTH plus 2, so in March there are 4 slots reaching back to
		 * December.
		 */
		public void setType(int type) {
			this.type = type;
			if (type == type_day) {
				Calendar today = Calendar.getInstance();
				Calendar begin = Calendar.getInstance();
				begin.set(Calendar.MONTH, 0);
				begin.set(Calendar.DATE, 1);
				count = TimeUtil.compareDay(today, begin) + 1;
				count = count + 31;
			} else if (type == type_week) {
				Calendar today = Calendar.getInstance(Locale.CHINA);
				today = TimeUtil.getSunday(today);
				Calendar begin = Calendar.getInstance(Locale.CHINA);
				begin.set(Calendar.MONTH, 0);
				begin.set(Calendar.DATE, 1);
				count = TimeUtil.compareDay(today, begin) + 7;
				count = count + 31;
				if (count % 7 == 0) {
					count = count / 7;
				} else {
					count = count / 7 + 1;
				}
			} else if (type == type_month) {
				Calendar today = Calendar.getInstance();
				count = today.get(Calendar.MONTH) + 2;
			}
			notifyDataSetChanged();
			// The last position is always the current day, week or month. Selecting it fires
			// onItemSelected, which reloads the data for the new type; a gallery already there
			// fires nothing, so the data is reloaded here.
			if (gallery.getSelectedItemPosition() == count - 1) {
				initData();
			}
			gallery.setSelection(count - 1);
		}

		/**
		 * The number of gallery slots. Only setType sets it, and it stays 0 until the first tab
		 * click.
		 */
		private int count = 0;

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Redraws only when the position actually changes, which moves the highlight.
		 */
		public void setSelectItem(int selectItem) {
			if (this.selectItem != selectItem) {
				this.selectItem = selectItem;
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(HistorySleepActivity.this).inflate(R.layout.listitem, null);
				viewHolder = new ViewHolder();
				viewHolder.txt = (TextView) convertView.findViewById(R.id.txt_date);
				viewHolder.iv_history_date = (ImageView) convertView.findViewById(R.id.iv_history_date);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String txt = "";
			if (type == type_day) {
				Calendar date = Calendar.getInstance();
				date.add(Calendar.DATE, position - count + 1);
				txt = TimeUtil.format(date, "MM.dd");
			} else if (type == type_week) {
				Calendar date = Calendar.getInstance(Locale.CHINA);
				date.add(Calendar.WEEK_OF_YEAR, position - count + 1);
				Calendar weekStart = TimeUtil.getSunday(date);
				Calendar weekEnd = TimeUtil.getSaturday(date);
				int mYear = Integer.parseInt(CompareUtil.getCurrentYear());
				String start_week = TimeUtil.format(weekStart, "yyyy.MM.dd");
				// When compare_date of the week's Sunday against Dec 1 of the previous year is
				// negative, the label starts at that Dec 1 instead, as parsed by
				// CompareUtil.convert. A parse failure keeps the Sunday, and initData still
				// queries the full Sunday-to-Saturday range.
				if (CompareUtil.compare_date(start_week, (mYear - 1) + ".12.01") < 0) {
					try {
						weekStart = CompareUtil.convert((mYear - 1) + ".12.01");
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				txt = TimeUtil.format(weekStart, "MM.dd") + "-" + TimeUtil.format(weekEnd, "MM.dd");
			} else if (type == type_month) {
				Calendar date = Calendar.getInstance();
				date.add(Calendar.MONTH, position - count + 1);
				txt = TimeUtil.format(date, "MM");
			}
			viewHolder.txt.setText(txt);
			// The selected slot gets the highlight image and colorStyle text; every other slot
			// gets the plain image and white text.
			if (selectItem == position) {
				viewHolder.iv_history_date.setImageResource(R.drawable.history_date_now);
				viewHolder.txt.setTextColor(getResources().getColor(R.color.colorStyle));
			} else {
				viewHolder.iv_history_date.setImageResource(R.drawable.history_date);
				viewHolder.txt.setTextColor(getResources().getColor(R.color.white));
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView txt;
			public ImageView iv_history_date;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Tencent.onActivityResultData(requestCode, resultCode, data, listener);
		Tencent.handleResultData(data, listener);
	}

}
