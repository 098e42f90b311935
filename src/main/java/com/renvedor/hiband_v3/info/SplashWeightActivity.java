/*
 * Weight step: a picker offers whole kilograms from 3 to 200, with a default that depends on sex.
 * Save stores both kilograms and a pound equivalent on the User before passing it to the birthday
 * step. The listener keeps weightValue in step with the picker for onClick to read.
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
import java.util.List;

public class SplashWeightActivity extends BaseActivity implements View.OnClickListener {

	private PickerView weight;

	private TextView btnCancel, btnSave;

	private String weightValue;

	private User u;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_weight);
		((App) getApplication()).setActivities.add(this);

		btnCancel = (TextView) findViewById(R.id.btnCancel);
		btnSave = (TextView) findViewById(R.id.btnSave);
		btnCancel.setText(R.string.setting_pre);
		btnSave.setText(R.string.setting_next);
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		u = (User) getIntent().getSerializableExtra("user");
		weight = (PickerView) findViewById(R.id.weight);

		weight.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				weightValue = text;
			}

		});

		initData();
		weightValue = weight.getSelectedValue();
	}

	private void initData() {
		List<String> data = new ArrayList<String>();

		// Values below 10 are zero-padded as "03".."09", and parseInt still reads them as 3..9.
		for (int i = 3; i <= 200; i++) {
			if (i < 10) {
				data.add("0" + i);
			} else {
				data.add(i + "");
			}

		}

		// Defaults to 50 kg when sex is 0 and 65 kg otherwise.
		if (u.getSex() == 0) {
			weight.setData(data, 50 + "");
		} else {
			weight.setData(data, 65 + "");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			u.setWeight(Integer.parseInt(weightValue));
			// Pounds use a factor of 2.205, rounded to the nearest whole number: 65 kg gives
			// 143.325 and so 143. The long returned by Math.round is turned into an int by way of
			// a string.
			u.setWeightInch(Integer.parseInt("" + Math.round(Integer.parseInt(weightValue) * 2.205)));
			Intent intent = new Intent(SplashWeightActivity.this, SplashBirthdayActivity.class);
			intent.putExtra("user", u);
			startActivity(intent);
			break;
		case R.id.btnCancel:
			// Cancel returns to the height step, which is still on the back stack.
			finish();
			break;
		default:
			break;
		}
	}

}
