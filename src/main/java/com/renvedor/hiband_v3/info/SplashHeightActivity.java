/*
 * Height step: the picker named year holds the whole-metre part (0 to 2) and the picker named
 * month holds the centimetre part, so together they spell a height such as "1.70". The year
 * listener narrows the centimetre list for each metre value to keep heights between 0.30 and 2.42
 * m. Save stores the metric string and a feet.inches string on the User, then passes the User to
 * the weight step. The defaults depend on the sex chosen in the previous step.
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

public class SplashHeightActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private PickerView year, month;

	/**
	 * Centimetre list shared by initData and the year listener, which clears and refills it in
	 * place.
	 */
	List<String> data = new ArrayList<String>();

	private TextView btnCancel,btnSave;
	
	/**
	 * Selections of the metre and centimetre pickers, read on save.
	 */
	private String year_value, month_value;

	private User u;
	
	String birthday;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_height);
		((App) getApplication()).setActivities.add(this);

		btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnSave = (TextView) findViewById(R.id.btnSave);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
		btnCancel.setText(R.string.setting_pre);
		btnSave.setText(R.string.setting_next);
		u = (User) getIntent().getSerializableExtra("user");
		year = (PickerView) findViewById(R.id.year);


		year.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				year_value = text;
				// At 2 m the centimetres stop at 42, so a held value above 42 is clamped to "42".
				if (text.equals("2")) {
					data.clear();
					for (int i = 0; i <= 42; i++) {
						if (i < 10) {
							data.add("0" + i);
						} else {
							data.add(i + "");
						}
					}

					if (Integer.parseInt(month_value) > 42) {

						month.setData(data, "42");
					} else {

						month.setData(data, month_value);
					}

				} else if (text.equals("0")) {
					// At 0 m only 30..99 is offered, and a held value below 30 is raised to "30".
					data.clear();
					for (int i = 30; i <= 99; i++) {
						if (i < 10) {
							data.add("0" + i);
						} else {
							data.add(i + "");
						}
					}

					if (Integer.parseInt(month_value) < 30) {

						month.setData(data, "30");
					} else {

						month.setData(data, month_value);
					}

				} else {
					// At 1 m the full range 00..99 is offered.
					data.clear();
					for (int i = 0; i <= 99; i++) {
						if (i < 10) {
							data.add("0" + i);
						} else {
							data.add(i + "");
						}
					}
					month.setData(data, month_value);
				}

				// Read again since clamping may have changed the selection.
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
		year_value = year.getSelectedValue();
		month_value = month.getSelectedValue();
	}

	private void initData() {
		List<String> data1 = new ArrayList<String>();
		Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < 3; i++) {
			data1.add(i + "");
		}

		for (int i = 0; i <= 99; i++) {
			if (i < 10) {
				data.add("0" + i);
			} else {
				data.add(i + "");
			}

		}

		// The metre picker starts at 1. Centimetres default to 60 when sex is 0 and 70 otherwise,
		// giving 1.60 or 1.70 m.
		year.setData(data1, "1");
		if (u.getSex() == 0) {
			month.setData(data, 60 + "");
		} else {
			month.setData(data, 70 + "");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// Joining the two parts gives a decimal string, e.g. "1" and "70" make "1.70".
			String height = year_value+ "." + month_value;
			u.setHeight(height);
			Float mi = Float.parseFloat(height) ;
			// Converts to total inches, then splits into feet and inches: 1.70 / 0.0254 ≈ 66.93
			// rounds to 67, which gives 5 feet 7 inches and the string "5.7".
			int cunf = Math.round(mi / 0.0254f);
			int chi = cunf / 12 ;
			int cun = cunf % 12 ;
			u.setHeightInch(chi + "." + cun);
			Intent intent = new Intent(
					SplashHeightActivity.this, 
					SplashWeightActivity.class);
			intent.putExtra("user", u);
			startActivity(intent);
			break;
		case R.id.btnCancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Takes whole feet first and rounds the remaining inches. For 1.70 m that gives 5 feet, and
	 * 0.176 / 0.0254 ≈ 6.93 rounds to 7, so the result is "5.7".
	 */
	public void Mi2Chi(float mi){
		float mi_unit = 0.3048f;
		float cun_unit = 0.0254f;
		int chi = (int) (mi / mi_unit);
		float cun = (mi % mi_unit / cun_unit);
		u.setHeightInch(chi + "." + Math.round(cun));
	}
	
	/**
	 * Rounds half away from zero by adding a tenth-scaled offset and then truncating. For example,
	 * 2.5 gives (25+5)/10 = 3, 2.4 gives 2.9 truncated to 2, and -2.5 gives -3.
	 */
	public int floatToInt(float f){
		int i=0;
		if(f>0){
			i = (int)((f*10+5)/10);
		}else if(f<0){
			i=(int)((f*10-5)/10);
		}else{
			i=0;
		}
		return i;
	}
}
