/*
 * Entry screen for running. It reports whether GPS is on, pulses the start button while the screen
 * is visible, and routes taps to the run screen, the run history or back. At creation it first
 * checks whether any location provider is enabled. If none is, it shows a dialog whose confirm
 * button opens the system location settings.
 */
package com.renvedor.hiband_v3;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.dialog.GpsSportDialog;

public class SportRunStartActivity extends BaseActivity
		implements View.OnClickListener {

	private TextView sport_run_history;
	private TextView sport_run_start;
	Animation animation;
	View btn_runing_bg;

	private TextView txt_gps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_run_start);

		// Needs only the context, so it runs before any view is looked up.
		openLocation();

		titlebar_btnleft.setOnClickListener(this);
		titlebar_title.setText(R.string.ac_sport_run_title);

		sport_run_history = (TextView) findViewById(R.id.sport_run_history);
		sport_run_start = (TextView) findViewById(R.id.btn_runing);
		sport_run_history.setOnClickListener(this);
		sport_run_start.setOnClickListener(this);

		btn_runing_bg = findViewById(R.id.btn_runing_bg);

		animation = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.runing_btngo);

		txt_gps = (TextView) findViewById(R.id.gps);
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts for this label, unlike isLocationEnable, which also accepts
		// the network provider. The label is set once here and is not recomputed when the user
		// comes back from the settings screen.
		boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGps) {
			Drawable gpsIcon = getResources().getDrawable(
					R.drawable.ic_gps_connect_strong);
			// setCompoundDrawables draws each drawable at the bounds it already has, so they are
			// set to the minimum size first; with empty bounds the icon would not appear.
			gpsIcon.setBounds(0, 0, gpsIcon.getMinimumWidth(),
					gpsIcon.getMinimumHeight());
			txt_gps.setCompoundDrawables(gpsIcon, null, null, null);
			txt_gps.setText(R.string.ac_sport_GPS_avaliable);
		} else {
			Drawable gpsIcon = getResources().getDrawable(
					R.drawable.ic_gps_connect_weak);
			gpsIcon.setBounds(0, 0, gpsIcon.getMinimumWidth(),
					gpsIcon.getMinimumHeight());
			txt_gps.setCompoundDrawables(gpsIcon, null, null, null);
			txt_gps.setText(R.string.ac_sport_GPS_unavaliable);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		btn_runing_bg.clearAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The pulse runs only while the screen is in the foreground: it starts here in onResume
		// and is cleared in onPause.
		btn_runing_bg.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btnleft:
			finish();
			break;
		case R.id.btn_runing:
			startActivity(new Intent(this, SportRunActivity.class));
			break;
		case R.id.sport_run_history:
			startActivity(new Intent(this, SportRunHistoryActivity.class));
			break;
		}
	}

	/**
	 * Request code passed with the location settings screen opened from the dialog's confirm
	 * button.
	 */
	private final static int REQUEST_CODE_LOCATION_SETTINGS = 2;

	private void openLocation() {
		// Any enabled provider is enough here: with GPS off but network location on, no dialog is
		// shown.
		boolean isGps = isLocationEnable(this);
		if (!isGps) {
			GpsSportDialog dialog = new GpsSportDialog();
			dialog.showGpsDialog(this);
			dialog.setOkListener(new GpsSportDialog.ConfirmListener() {
				@Override
				public void doOk() {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent,
							REQUEST_CODE_LOCATION_SETTINGS);
				}
			});

			dialog.setCancellistener(new GpsSportDialog.CancelListener() {
				@Override
				public void doCancel() {
				}
			});
		}
	}

	/**
	 * Static and needs only a Context. It reads both provider switches and returns true when
	 * either is on, for example GPS off and network on gives true.
	 */
	public static final boolean isLocationEnable(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean isGpsEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetWorkEnable = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isGpsEnabled || isNetWorkEnable) {
			return true;
		} else {
			return false;
		}
	}

	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
		}
	};

}
