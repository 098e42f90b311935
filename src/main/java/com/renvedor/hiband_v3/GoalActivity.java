/*
 * Lets the user pick a daily step goal in thousands (1 to 99) and shows it as a fill level on a
 * TargetView. Save stores the value in the user table and sends it to the band on a background
 * thread. The screen stays open until a broadcast carries the band's reply with what 11; it then
 * returns RESULT_OK with backGoal, the value with "000" appended. Cancel and the title-bar button
 * return RESULT_CANCELED.
 */
package com.renvedor.hiband_v3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetGoalStepp;
import com.renvedor.hiband_v3.myview.PickerView;
import com.renvedor.hiband_v3.myview.TargetView;
import com.renvedor.hiband_v3.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

public class GoalActivity extends BaseActivity implements View.OnClickListener {
	private PickerView goal;
	private TargetView targetView;
	private TextView btnCancel, btnSave;
	private String goalValue;
	private SqlHelper sqlHelper;
	private BLEService mService = BLEService.getInstance();
	BLEReceiver bleReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goal);
		titlebar_title.setText(R.string.sport_goals);
		titlebar_btnleft.setOnClickListener(this);
		sqlHelper = new SqlHelper(this);
		
		goal = (PickerView) findViewById(R.id.goal);
		btnCancel = (TextView) findViewById(R.id.btnCancel);
		btnSave = (TextView) findViewById(R.id.btnSave);
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		
		goalValue = getIntent().getStringExtra("goal");
		goal.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				goalValue = text;
				
				// The fill is piecewise linear: 0–6 maps to 0–0.25, 6–8 to 0.25–0.5, 8–10 to
				// 0.5–0.75, 10–21 to 0.75–1.0, and anything above 21 to 1. For example, 7 gives
				// 0.25 + 0.5 × 0.25 = 0.375, and 15 gives 0.75 + 5 × 0.25 / 11 ≈ 0.864.
				float goal = Float.parseFloat(text);
				float result = 0;
				if (goal <= 6) {
					result = (goal / 6) * 0.25f;
				}else if (goal <= 8) {
					result = 0.25f + ((goal - 6) / 2) * 0.25f;
				}else if (goal <= 10) {
					result = 0.50f + ((goal - 8) / 2) * 0.25f;
				}else if (goal <= 21) {
					result = 0.75f + ((goal - 10) * 0.25f / 11);
				}else {
					result = 1.0f;
				}
				
				targetView.setProgress(result);
			}
			
		});
		// The listener uses targetView, so targetView is looked up before any selection below.
		targetView = (TargetView) findViewById(R.id.targetView);
		initData();
		// goalValue is read back from the picker after setData, so it holds the picker's entry
		// rather than the raw extra.
		goalValue = goal.getSelectedValue();
		goal.performSelect();
		
		//注册广播
		bleReceiver = new BLEReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
		// The flagged overload exists from Android 13 onward; NOT_EXPORTED accepts only broadcasts
		// sent from inside this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bleReceiver, filter);
		}
	}
	
	private void initData(){
		List<String> data = new ArrayList<String>();
		// Each entry means thousands of steps: "8" stands for 8000.
		for (int i = 1; i <= 99; i++) {
			data.add(i + "");
		}
		goal.setData(data, goalValue);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			new Thread(){
				public void run() { 
					sqlHelper.updateUser("goal", goalValue);
					// "8" + "000" gives 8000 steps. The database update and the BLE write run off
					// the UI thread; the result is set only when the band replies.
					mService.writeRXCharacteristic(new ProSetGoalStepp(Long.parseLong(goalValue + "000")).create());
					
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
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		//解注册
		try{
			// Calling this when the receiver is not registered throws IllegalArgumentException.
			// Only that message is swallowed; any other one is rethrown.
			unregisterReceiver(bleReceiver);
		}catch(IllegalArgumentException e){
			if(e.getMessage().contains("Receiver not registered")) {
				// Ignore this exception. This is exactly what is desired
			} else {
				// unexpected, re-throw
				throw e;
			}
		}
		super.onDestroy();
	}
	
	class BLEReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("HIBAND_V3_ACTION_DATA_AVAILABLE")){
				DataAdapter dataAdapter = (DataAdapter)intent.getSerializableExtra("dataAdapter");
				// 11：设置目标步数的应答
				if(dataAdapter.what == 11){
					// The reply reuses the launching intent with backGoal, e.g. "8000", which
					// HealthGoalActivity writes into its goal text.
					GoalActivity.this.setResult(Activity.RESULT_OK, getIntent().putExtra("backGoal", goalValue + "000"));
					GoalActivity.this.finish();
				}
			}
			
		}
		
	}
	
}
