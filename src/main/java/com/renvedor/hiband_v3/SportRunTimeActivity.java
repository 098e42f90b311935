/*
 * Counts down on screen, then opens the running screen and closes itself. Each step redraws the
 * number, restarts its animation and reposts itself 1500 ms later on the text view.
 */
package com.renvedor.hiband_v3;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;

public class SportRunTimeActivity extends BaseActivity {

	TextView txt_runingMiniutes;

	Animation anim_runingMiniutes;

	/**
	 * Next number to show; start counts it down through 3, 2 and 1.
	 */
	int miniute = 3;

	private ImageView iv_counter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_run_time);
		txt_runingMiniutes = (TextView) findViewById(R.id.txt_runingMiniutes);
		anim_runingMiniutes = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.runing_miniutes);
		iv_counter = (ImageView)findViewById(R.id.iv_counter);
		start();
	}

	private void start() {

		txt_runingMiniutes.setText(miniute + "");
		txt_runingMiniutes.startAnimation(anim_runingMiniutes);

		// Post-decrement: with 3, 2 and 1 the check passes and another step is scheduled. With 0
		// it fails, so the 0 just set is cleared in the same call and never seen. The run screen
		// opens after three 1500 ms waits, 4.5 s in all.
		if (miniute-- > 0) {

			txt_runingMiniutes.postDelayed(new Runnable() {

				@Override
				public void run() {
					// the user may have left the countdown with back: then no run is started
					if (!isFinishing()) {
						start();
					}
				}
			}, 1500);
		} else {
			txt_runingMiniutes.setText("");
			txt_runingMiniutes.clearAnimation();
			startActivity(new Intent(this,SportRunActivity.class));
			finish();
		}
	}
}
