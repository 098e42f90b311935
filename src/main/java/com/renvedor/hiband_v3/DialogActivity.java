/*
 * Shows a circular progress view for a transfer tracked by BLEService, starting at its static
 * orderCount out of totalProgress. Progress broadcasts move the view forward, capped at that
 * maximum, while a disconnected or failed status closes the screen through doFinish. The static
 * instance lets doFinish finish the live activity and is cleared in both doFinish and onDestroy.
 */
package com.renvedor.hiband_v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.utils.L;
import com.renvedor.hiband_v3.widget.CircleProgressView1;

public class DialogActivity extends BaseActivity {
	private String TAG = "DialogActivity";
	private BLEReceiver bleReceiver;
	private static DialogActivity instance = null;
	private CircleProgressView1 cpView;
	/**
	 * Read once at creation; every later progress value is capped to it.
	 */
	private int maxProgress;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_dialog);

		bleReceiver = new BLEReceiver();
		cpView = (CircleProgressView1) findViewById(R.id.circleView1);
		IntentFilter labelfilter = new IntentFilter();
		labelfilter.addAction("HIBAND_V3_CURRENT_BLUE_STATUE");
		labelfilter.addAction("HIBAND_V3_ACTION_UPDATE_PROGRESS");
		registerReceiver(bleReceiver, labelfilter);
		maxProgress = BLEService.totalProgress;
		cpView.setMaxProgress(maxProgress);
		cpView.setProgress(BLEService.orderCount);
		
	}

	/**
	 * Clears instance after finishing so repeated status broadcasts finish the screen only once;
	 * exceptions from finish are ignored.
	 */
	public synchronized void doFinish() {
		if (null != instance) {
			try {
				instance.finish();
			} catch (Exception e) {
			}
			instance = null;
		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		if (bleReceiver != null) {
			unregisterReceiver(bleReceiver);
		}
		super.onDestroy();
	}

	class BLEReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Receive Current Blue Status
			if (action.equals("HIBAND_V3_CURRENT_BLUE_STATUE")) {
				int current_blue_status = intent.getIntExtra("bleStatus", -1);
				// 0 = 已断开, 6 = 连接失败
				if (current_blue_status == 0 || current_blue_status == 6) {
					doFinish();
				}
			} else if (action.equals("HIBAND_V3_ACTION_UPDATE_PROGRESS")) {
				// The extra holds a decimal string; Integer.parseInt throws for null or
				// non-numeric text. With a maximum of 100, a value of 120 is shown as 100.
				final String  receiveData = intent.getStringExtra("HIBAND_V3_bluetooth.le.EXTRA_DATA");
				L.e(TAG, "receiveData--"+receiveData);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int progress = Integer.parseInt(receiveData);
						if (progress >= maxProgress) {
							progress = maxProgress;
						}
						cpView.setProgress(progress);
					}
				});
			}
		}
	}
}
