/*
 * Shows a splash screen, creates a default user on first launch, and after a two-second delay
 * opens the next screen. The database check and inserts run on a worker thread, which then posts
 * switchActivity to the handler. Because that Handler is created with the activity on the main
 * thread, the switch runs on the main thread.
 */
package com.renvedor.hiband_v3;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.info.SplashSexActivity;
import com.renvedor.hiband_v3.manager.UiManager;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.SysUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {

	private ImageView img_logo;
	private SysUtil sysUtil;
	private int sysVersionCode, spVersionCode;
	private MySharedPf mySharedPf;
	private SqlHelper sqlHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		sqlHelper = new SqlHelper(this);
		sysUtil = new SysUtil(this);
		mySharedPf = MySharedPf.getInstance(this);
		sysVersionCode = sysUtil.getVersion();
		spVersionCode = mySharedPf.getInt("versionCode");
		new Thread() {
			@Override
			public void run() {
				// Only when no user exists: the default user gets id 1 and sex 1, and sleep and
				// alarm rows and the isWrist flag are saved alongside it.
				if (!sqlHelper.isExistUser()) {
					User u = new User();
					u.setuId(1);
					// The random name is "U" plus a number from 10000 to 99999.
					u.setuName("U" + (int)(Math.random() * 90000 + 10000));
					u.setSex(1);
					sqlHelper.saveUser(u);
					sqlHelper.saveSleep();
					sqlHelper.saveAlarm();
					mySharedPf.setInt("isWrist", 1);
				}
				handler.postDelayed(new Runnable() {
					public void run() {
						switchActivity();
					}
				}, 2000);
			}
		}.start();
	}

	Handler handler = new Handler();

	void switchActivity() {
		mySharedPf.setInt("userid", 1);
		// A stored versionCode above zero opens MainActivity, otherwise SplashSexActivity; the
		// activity then finishes so that Back does not return here.
		if (spVersionCode > 0) {
			UiManager.switcher(WelcomeActivity.this, MainActivity.class);
		} else {
			UiManager.switcher(WelcomeActivity.this, SplashSexActivity.class);
		}
		finish();
	}

	/**
	 * Collects READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE if they are not granted and requests
	 * them together under request code 100; on releases before M it does nothing.
	 */
	@TargetApi(23)
	private void checkPermission() {

		List<String> permissionsList = new ArrayList<String>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				permissionsList.add(Manifest.permission.READ_PHONE_STATE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (permissionsList.size() != 0) {
				requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 100);

			} else
				Log.e("test", "permissionsList.size()==0");
		}

	}
}
