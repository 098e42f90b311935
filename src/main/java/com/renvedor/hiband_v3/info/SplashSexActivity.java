/*
 * First step of the setup sequence: loads the user with id 1 through SqlHelper and preselects the
 * radio button matching that user's sex. Each radio click updates the sex, and Save passes the
 * User to the height step.
 */
package com.renvedor.hiband_v3.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.sql.SqlHelper;

public class SplashSexActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private RadioButton radio_girl, radio_boy;
	
	private TextView btnSave;

	private User u;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_sex);
		((App) getApplication()).setActivities.add(this);
		btnSave =(TextView) findViewById(R.id.btnSave);
		radio_girl = (RadioButton) findViewById(R.id.radio_girl);
		radio_boy = (RadioButton) findViewById(R.id.radio_boy);

		radio_boy.setOnClickListener(this);
		radio_girl.setOnClickListener(this);
		btnSave.setText(R.string.setting_next);
		btnSave.setOnClickListener(this);
		// Sex 0 is shown as girl and any other value as boy, matching the values that onClick
		// sets.
		u = new SqlHelper(SplashSexActivity.this).getUser(1);
		if (u.getSex() == 0) {
			radio_girl.setChecked(true);
		} else {
			radio_boy.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			Intent intent = new Intent(
					SplashSexActivity.this, 
					SplashHeightActivity.class);
			intent.putExtra("user", u);
			startActivity(intent);
			break;
		// Only the in-memory User changes here. It travels in the intent extras through the later
		// steps and is written to the database by the goal step.
		case R.id.radio_girl:
			u.setSex(0);
			break;
		case R.id.radio_boy:
			u.setSex(1);
			break;
		}

	}
}
