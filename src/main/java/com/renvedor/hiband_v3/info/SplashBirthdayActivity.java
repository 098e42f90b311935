/*
 * Birthday step of the setup sequence: two pickers let the user choose a year from 1900 to the
 * current year and a two-digit month. Save stores the choice on the User received from the weight
 * step and passes that User on to the goal step. The year listener rebuilds the month list
 * whenever a year is chosen, so later months cannot be picked for the current year. year_value and
 * month_value mirror the pickers and are read by onClick.
 */
package com.renvedor.hiband_v3.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.myview.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SplashBirthdayActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private PickerView year, month;
    private TextView btnCancel, btnSave;

	/**
	 * Current picker selections. The year listener reads month_value to keep the chosen month when
	 * it rebuilds the month list.
	 */
	private String year_value, month_value;

	private User u;

	/**
	 * Month list shared by initData and the year listener, which clears and refills this same list
	 * instead of creating a new one.
	 */
	List<String> data2 = new ArrayList<String>();

	int c_year, c_mon;
	String birthday;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_birth);
		((App) getApplication()).setActivities.add(this);

		btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnSave = (TextView) findViewById(R.id.btnSave);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
		btnCancel.setText(R.string.setting_pre);
		btnSave.setText(R.string.setting_next);
		u = (User) getIntent().getSerializableExtra("user");
		year = (PickerView) findViewById(R.id.year);

		Calendar calendar = Calendar.getInstance(); // 获得当前时间

		c_year = calendar.get(Calendar.YEAR);

		// Calendar.MONTH is zero-based, so one is added to get 1..12 for comparison with picker
		// values.
		c_mon = calendar.get(Calendar.MONTH) + 1;

		year.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				year_value = text;
				// For the current year only months up to now are offered. With c_mon 4, for
				// example, the list becomes "01".."04" and a held "11" is replaced by the current
				// month.
				if (Integer.parseInt(text) == c_year) {
					data2.clear();
					for (int i = 1; i <= c_mon; i++) {
						if (i < 10) {
							data2.add("0" + i);
						} else {
							data2.add(i + "");
						}
					}

					if (Integer.parseInt(month_value) > c_mon) {

						month.setData(data2, c_mon + "");
					} else {

						month.setData(data2, month_value);
					}

				} else {
					data2.clear();
					for (int i = 1; i <= 12; i++) {
						if (i < 10) {
							data2.add("0" + i);
						} else {
							data2.add(i + "");
						}
					}
					month.setData(data2, month_value);
				}

				// Read again because setData may have changed the selection when it clamped the
				// month.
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

		// initData must run after both pickers are found, since it fills both of them.
		initData();
		year_value = year.getSelectedValue();
		month_value = month.getSelectedValue();
	}

	private void initData() {
		List<String> data1 = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance(); // 获得当前时间
		int curr_year = calendar.get(Calendar.YEAR);
		// Years run from 1900 up to and including the current year.
		for (int i = 1900; i <= curr_year; i++) {
			data1.add(i + "");
		}

		for (int i = 1; i <= 12; i++) {

			if (i < 10) {
				data2.add("0" + i);
			} else {
				data2.add(i + "");
			}

		}

		// Falls back to year 1991 and month 11 when no value is held yet.
		if (year_value != null && !(year_value.equals(""))) {
			year.setData(data1, year_value);
		} else {
			year.setData(data1, "1991");
		}

		if (month_value != null && !month_value.equals("")) {
			month.setData(data2, month_value);
		} else {
			month.setData(data2, "11");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// Birthday is stored as year and month joined by a dash, e.g. "1991-11".
			u.setBirthday(year_value + "-" + month_value);
			Intent intent = new Intent(
					SplashBirthdayActivity.this, 
					SplashGoalActivity.class);
			intent.putExtra("user", u);
			startActivity(intent);
			break;
		case R.id.btnCancel:
			// Cancel closes this step and returns to the previous one, which is still on the back
			// stack.
			finish();
			break;
		default:
			break;
		}
	}

}
