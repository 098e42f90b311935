/*
 * Settings screen for the step goal and the heart-rate options of the connected band. The goal is
 * stored in thousands and shown with "000" appended; tapping its row opens GoalActivity for a
 * result, and the returned backGoal replaces the text. onStart loads the connected device's row
 * and sets both toggles from its isHeart and togHeart columns. A toggle tap writes the new state
 * to that row and sends the matching BLE command on a new thread.
 */
package com.renvedor.hiband_v3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.ProSet24Moni;
import com.renvedor.hiband_v3.ble.youhong.ProSetHeartMax;
import com.renvedor.hiband_v3.model.Device;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.sql.SqlHelper;

public class HealthGoalActivity extends BaseActivity implements View.OnClickListener{
	private ViewGroup target_step_lin;
	private TextView txt_goal;
	private EditText edt_heart;
	DBSmartbandData db;
	private MySharedPf mySharedPf;
	private int goalSteps;
	private ToggleButton tog_enable,tog_heart;
	private BLEService mService;
	private ViewGroup ly_heart;
	private Device device;
	private ImageView iv_heart_warn;
	private ViewGroup ly_heart1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_goal);
		titlebar_btnleft.setOnClickListener(this);
		target_step_lin=(LinearLayout) findViewById(R.id.targer_step_lin);
		target_step_lin.setOnClickListener(this);
		titlebar_title.setText(R.string.left_health_goal);
		txt_goal=(TextView) findViewById(R.id.txt_goal);
		db = new DBSmartbandData(this);
		mySharedPf=MySharedPf.getInstance(this);
		goalSteps=0;
		mService=BLEService.getInstance();
		 // getGoal returns thousands: 8 is shown as "8000". The 0 assigned above is always
		 // overwritten here.
		 goalSteps= new SqlHelper(this).getGoal();
			txt_goal.setText(goalSteps+"000");
		tog_enable=(ToggleButton) findViewById(R.id.tog_enable);
		tog_heart=(ToggleButton) findViewById(R.id.tog_heart);
		tog_heart.setOnClickListener(this);
		tog_enable.setOnClickListener(this);
		btnSave = (TextView) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		edt_heart=(EditText) findViewById(R.id.edt_heart);
		ly_heart=(LinearLayout) findViewById(R.id.ly_heart);
		ly_heart1=(LinearLayout) findViewById(R.id.ly_heart1);
		iv_heart_warn=(ImageView) findViewById(R.id.iv_heart_warn);
		ly_heart1.setOnClickListener(this);
		iv_heart_warn.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs each time the screen becomes visible, so the toggles are reset from the
		// database after returning from HeartActivity or GoalActivity.
		device = db.queryDeviceInfo(MySharedPf.getInstance(this).getInt(
				"connectDeviceId"));	//查询连接的设备
		if(device!=null){
			if(device.getIsHeart()==1){
				tog_enable.setChecked(true);
			}else{
				tog_enable.setChecked(false);
			}

			if(device.getTogHeart()==1){
				tog_heart.setChecked(true);
			}else{
				tog_heart.setChecked(false);
			}
			}
	}

	@Override
	public void onClick(View v){
		switch (v.getId()){
		case R.id.tog_enable:
			// By the time onClick runs the toggle has already flipped, so isChecked gives the new
			// state. If no heart limit is set (heartV 0), HeartActivity opens instead and nothing
			// is stored; onStart then resets the toggle to the stored value when the user comes
			// back.
			if(device!=null){
				if(device.getHeartV()==0){
					intent = new Intent(HealthGoalActivity.this,HeartActivity.class);
					intent.putExtra("heartV", device.getHeartV());
					startActivity(intent);
				}else{
					new Thread(){
						public void run() {
							super.run();
							db.updateDevice("isHeart", tog_enable.isChecked()?"1":"0",
									mySharedPf.getInt("connectDeviceId"));
							mService.writeRXCharacteristic(new ProSetHeartMax(1,device.getHeartV(), tog_enable.isChecked()?1:0).create());

						}
					}.start();
					}
				
			
			}

			break;
		case R.id.targer_step_lin:
			intent = new Intent(this, GoalActivity.class);
			// "8000" / 1000 gives 8, which is passed as "8" so GoalActivity preselects that picker
			// entry.
			intent.putExtra("goal", "" + Integer.parseInt(txt_goal.getText().toString())/1000);
			startActivityForResult(intent, 0);
			break;
		case R.id.ly_heart1:
			if(device!=null){
			intent = new Intent(HealthGoalActivity.this,HeartActivity.class);
			intent.putExtra("heartV", device.getHeartV());
			startActivity(intent);
			}
			break;
		case R.id.iv_heart_warn:
			if(device!=null){
			intent = new Intent(HealthGoalActivity.this,HeartActivity.class);
			intent.putExtra("heartV", device.getHeartV());
			startActivity(intent);
			}
			break;
		case R.id.tog_heart:
			// With no connected device found in onStart, the toggle changes on screen but nothing
			// is stored or sent.
			if(device!=null){
			new Thread(){
				public void run() {
					super.run();
					db.updateDevice("togHeart", tog_heart.isChecked()?"1":"0",
							mySharedPf.getInt("connectDeviceId"));
					mService.writeRXCharacteristic(new ProSet24Moni(1, tog_heart.isChecked()?1:0).create());
				}
			}.start();
			}
			
			break;
		case R.id.titlebar_btnleft:
			finish();
			break;
		}

	}
	/**
	 * Shared by every onClick branch that opens another screen; each branch overwrites it.
	 */
	Intent intent;
	private TextView btnSave;


	
	
	@Override
	protected void onActivityResult(int arg0, int arg1,Intent arg2) {
		// The request code is not checked, because GoalActivity is the only screen started for a
		// result here. A successful reply brings backGoal, for example "8000".
		if(arg1 == Activity.RESULT_OK){
		   txt_goal.setText(arg2.getStringExtra("backGoal"));
		}
		super.onActivityResult(arg0, arg1, arg2);
	}

	
	 
}
