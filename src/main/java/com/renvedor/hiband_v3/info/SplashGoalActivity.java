/*
 * Goal step, the last of the setup sequence: a picker offers 1 to 99, and its value is mapped to a
 * progress fraction that a TargetView shows. Save writes the goal to the User, persists the User
 * through SqlHelper on a worker thread, then returns to the main thread to finish. The onSelect
 * listener keeps goalValue current and onClick reads it. The Handler field is used only to post
 * the finishing work back to the thread that created it.
 */
package com.renvedor.hiband_v3.info;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.renvedor.hiband_v3.MainActivity;
import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.myview.LoadDataDialog;
import com.renvedor.hiband_v3.myview.PickerView;
import com.renvedor.hiband_v3.myview.TargetView;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.SysUtil;
import com.renvedor.hiband_v3.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashGoalActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private PickerView goal;

	private TextView btnCancel,btnSave;
	private TargetView targetView;


	private LoadDataDialog loadDataDialog ;
	
	/**
	 * Last selected goal as text, parsed to an int on save.
	 */
	private String goalValue ;
	
	private User u ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_goal);
		((App)getApplication()).setActivities.add(this);
		
		btnCancel = (TextView) findViewById(R.id.btnCancel);
		btnSave = (TextView) findViewById(R.id.btnSave);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
		btnCancel.setText(R.string.setting_pre);
		btnSave.setText(R.string.setting_next);
		
		u = (User) getIntent().getSerializableExtra("user");
		
		goal = (PickerView) findViewById(R.id.goal);
        btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnSave = (TextView) findViewById(R.id.btnSave);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);

		goal.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				goalValue = text ;
				// Piecewise linear mapping: 0–6 fills the first quarter, and 6–8, 8–10 and 10–21
				// each fill one more quarter. Anything above 21 is full. For example, 9 gives 0.5
				// + 1/2·0.25 = 0.625 and 15 gives 0.75 + 5·0.25/11 ≈ 0.864.
				float progress = 0 ;
				float value = Float.parseFloat(text) ;
				if(value <= 6) {
					progress = 0.25f * (value / 6f) ;
				} else if(value <=8) {
					progress = 0.25f + (value - 6f) / 2f * 0.25f;
				} else if(value <= 10) {
					progress = 0.5f + (value - 8f) / 2f * 0.25f ;
				} else if(value <= 21) {
					progress = 0.75f + (value - 10f) * 0.25f / 11f ;
				} else {
					progress = 1 ;
				}
				targetView.setProgress(progress);
			}

		});

		targetView = (TargetView) findViewById(R.id.targetView);

		initData();
		goalValue = goal.getSelectedValue() ;
		// Comes after targetView is assigned, because the listener calls setProgress on it.
		goal.performSelect();
	}

	private void initData() {
		List<String> data = new ArrayList<String>();

		for (int i = 1; i <= 99; i++) {

			data.add(i + "");
		}

		// The default goal is 8, which maps to progress 0.5.
		goal.setData(data, 8+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			loadDataDialog = new LoadDataDialog(this);
			loadDataDialog.setOwnerActivity(this);
			loadDataDialog.show();
			// Picker entries are all integer strings from 1 to 99.
			u.setGoal(Integer.parseInt(goalValue));
			
			// The database update runs off the main thread while the dialog is shown, and the UI
			// work is posted back through mhandHandler.
			new Thread(){
				public void run(){
					new SqlHelper(SplashGoalActivity.this).updateUser(u);
					mhandHandler.post(new Runnable() {
						
						@Override
						public void run() {
							loadDataDialog.dismiss();
							ToastUtils.showMessage(R.string.toast_set_success);
							// After setup completes, stores the value from SysUtil.getVersion
							// under "versionCode" in shared preferences.
							MySharedPf.getInstance(SplashGoalActivity.this).setInt("versionCode",new SysUtil(SplashGoalActivity.this).getVersion());
							Intent intent = new Intent(SplashGoalActivity.this,MainActivity.class);
							startActivity(intent);
						}
					});
					
				}
			}.start();
			break;
		case R.id.btnCancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper. handleMessage is empty because only post is used.
	 */
	@SuppressLint("HandlerLeak")
	Handler mhandHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
		}};
}
