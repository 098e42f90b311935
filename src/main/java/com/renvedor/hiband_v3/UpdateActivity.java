/*
 * Shows the band's current and available firmware versions and drives the firmware update through
 * the RsOtaAgent singleton. onCreate publishes the activity in a static field, then registers
 * check, download, device-info and config callbacks with the agent; the config callback later
 * reads that field for its download folder. When a check reports a package, a dialog offers it,
 * and confirming starts the download. A finished download is renamed to update.zip in the app
 * cache and handed to the upgrade screen.
 */
package com.renvedor.hiband_v3;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.redstone.ota.callback.IConfigCallback;
import com.redstone.ota.callback.IDeviceInfoCallback;
import com.redstone.ota.callback.RsCheckRequestCallback;
import com.redstone.ota.callback.RsDownloadRequestCallback;
import com.redstone.ota.main.RsFwUpdatePackage;
import com.redstone.ota.main.RsOtaAgent;
import com.tencent.open.utils.SystemUtils;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.dialog.RsUpdateDialog;
import com.renvedor.hiband_v3.manager.UiManager;
import com.renvedor.hiband_v3.utils.L;
import com.renvedor.hiband_v3.utils.SharedUtil;
import com.renvedor.hiband_v3.utils.SysUtil;
import com.renvedor.hiband_v3.utils.ToastUtils;
import com.renvedor.hiband_v3.utils.otadown.CommonUtil;
import com.renvedor.hiband_v3.utils.otadown.RsSystemProperties;

import java.io.File;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Location of the last downloaded package. It is set when the download starts and replaced by
	 * the renamed path on success; being static, it outlives this instance.
	 */
	private static String updata_path = "";

	private static final String TAG = "ota_UpdateActivity";
	/**
	 * Set in onCreate and never cleared. It serves as the dialog context, the source of the
	 * download folder and the context of the upgrade intent.
	 */
	private static UpdateActivity instance = null;
	private static String newVersion; // 最新版本号（要升级的版本）
	private BLEService mService = null;
	private RsUpdateDialog mUpdateDialog = null;
	private String mkey = null;

	private TextView btnUpdate; // 开始升级
	private TextView txt_currentversion; // 当前版本
	private TextView txt_updateversion; // 升级版本
	String currentVersion; // 设备当前的版本

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		// Must come before initOTA, which builds the dialog from this static field.
		instance = UpdateActivity.this;
		initOTA();
		titlebar_title.setText(R.string.func_ota);
		titlebar_btnleft.setOnClickListener(this);

		btnUpdate = (TextView) findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(this);

		// Both versions are read from shared settings and default to an empty string when none is
		// stored.
		newVersion = (String) SharedUtil.getParam(ct,"check_version", "");
		currentVersion = (String) SharedUtil.getParam(this,"my_version", "");
		txt_currentversion = (TextView) findViewById(R.id.txt_currentversion);
		txt_updateversion = (TextView) findViewById(R.id.txt_updateversion);
		txt_currentversion.setText(currentVersion);
		txt_updateversion.setText(newVersion);

		mService = BLEService.getInstance();

		// 是否可以升级
		String path = "/data/data/com.renvedor.hiband_v3/cache"
				+ File.separator + "update.zip";
		// path is a non-empty literal, so hasPath is always true; these two flags are only logged.
		boolean hasPath = !TextUtils.isEmpty(path);
		boolean fileExists = SysUtil.fileIsExists(path);
		L.e(TAG, "--" + hasPath + "--" + fileExists);

		int n = SystemUtils.compareVersion(newVersion, currentVersion);

		// All four conditions must hold for the button to show: a BLE service exists, the
		// connection state equals 4, n is positive, and update.zip is in the cache.
		if (mService!=null&& BLEService.mConnectionState == 4) {
			if (n > 0) {
				if (!TextUtils.isEmpty(path) && SysUtil.fileIsExists(path)) {
					btnUpdate.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Description:OTA初始化
	 */
	private void initOTA() {
		// The dialog is built once here and refilled for each check result.
		mUpdateDialog = new RsUpdateDialog(UpdateActivity.instance);
		RsOtaAgent.getInstance().setCheckListener(mCheckListener);
		RsOtaAgent.getInstance().setDownloadRequestCallback(mDownloadListener);
		RsOtaAgent.getInstance().setDeviceInfo(new MyDeviceInfo(this));
		RsOtaAgent.getInstance().setUpdateStrategy(new MyConfigInfo());
	}

	/**
	 * Gives the agent fixed identity strings, except the carrier, which is looked up at call time.
	 */
	private static class MyDeviceInfo implements IDeviceInfoCallback {

		private static final String UNKNOWN = "unknown";

		private Context mContext;

		MyDeviceInfo(Context context) {
			mContext = context;
		}

		@Override
		public String getManufacturer() {
			return "F2";
		}

		@Override
		public String getModel() {
			return "F2";
		}

		@Override
		public String getFirmwareVersion() {
			return "1.0.92"; // current firmware version
		}

		@Override
		public String getDeviceId() {
			return "MAC:00:00:5E:00:53:01"; // device id with prefix
		}

		@Override
		public String getSystemReleaseVersion() {
			return "V0.4"; // current system version
		}

		@Override
		public String getCarrier() {
			// Starts as unknown and is replaced by the first five characters of the subscriber id
			// when one is present. Any exception keeps unknown, for example a missing permission
			// or an id shorter than five characters.
			String carrier = UNKNOWN;
			try {
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				String imsi = tm.getSubscriberId();
				if (!isEmpty(imsi)) {
					carrier = imsi.substring(0, 5);
				}
			} catch (Exception e) {
				// ignore
			}
			return carrier;
		}

		private String getWifiMacAddress() {
			WifiManager wifiMan = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			String macAddr = wifiInf.getMacAddress();
			if (isEmpty(macAddr)) {
				macAddr = UNKNOWN;
			}
			return macAddr;
		}

		private String getString(String property) {
			return RsSystemProperties.get(property, UNKNOWN);
		}

		private boolean isEmpty(String s) {
			return s == null || s.length() == 0;
		}
	}

	/**
	 * Fixed update policy for the agent: the check interval, the server endpoints, the download
	 * folder, and availability answers that are always true.
	 */
	private static class MyConfigInfo implements IConfigCallback {

		public int getCheckInterval() {
			return 1440; // 1440 minute = 24 hour
		}

		public String getOTAServerUrl() {
			return "http://fota.redstone.net.cn:6100/service/request";
		}

		public String getReportServerUrl() {
			return "http://fota.redstone.net.cn:6100/service/report";
		}

		public String getUPDownloadPath() {
			// Depends on the static instance set in onCreate; downloads land in that activity's
			// cache folder.
			return UpdateActivity.instance.getCacheDir().getAbsolutePath();
		}

		public boolean isDevBatteryAvailable() {
			return true;

		}

		public boolean isDevMemoryAvailable() {
			return true;
		}

		public boolean isUPDownloadPathStorageAvailable() {
			return true;

		}

		public boolean isAutoDownloadUPOnlyWifi() {
			return true;

		}
	}

	RsCheckRequestCallback mCheckListener = new RsCheckRequestCallback() {

		@Override
		public void onStart() {
			L.i(TAG, "check onStart");

		}

		@Override
		public void onCancelled() {

		}

		@Override
		public void onLoading() {
			L.i(TAG, "check onLoading");

		}

		@Override
		public void onSuccess(final RsFwUpdatePackage updatePackage) {
			// A dialog still showing from an earlier result is cancelled before it is refilled
			// with this package's version, size and description.
			if (mUpdateDialog.isShowing())
				mUpdateDialog.cancel();
			mkey = updatePackage.getCorrelator();
			mUpdateDialog.setVersionName(updatePackage.getVersion());
			mUpdateDialog.setVersionSize(CommonUtil.getSizeDesc(updatePackage
					.getSize()));
			mUpdateDialog.setVersionBrief(updatePackage.getDescription());
			mUpdateDialog.setClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Only the confirm button starts a download and records the save path; any
					// click dismisses the dialog.
					if (R.id.redstone_tv_dialog_confirm == view.getId()) {
						RsOtaAgent.getInstance().download(
								getApplicationContext(), updatePackage);
						updata_path = updatePackage.getFileSavePath();
						L.i(TAG, "updatePackage path = " + updata_path);
					}
					mUpdateDialog.dismiss();
				}
			});
			// Errors from show, such as a window that is already gone, are swallowed so a late
			// check result does not crash the app.
			try {
				mUpdateDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(int err) {
			L.i(TAG, "check onFailure error code = " + err);
		}
	};

	RsDownloadRequestCallback mDownloadListener = new RsDownloadRequestCallback() {

		@Override
		public void onStart() {
			Log.i(TAG, "download onStart");
		}

		@Override
		public void onCancelled() {

		}

		@Override
		public void onLoading(long total, long current) {
			L.i(TAG, "download onLoading:" + total + "," + current);
		}

		@Override
		public void onPause() {

		}

		@Override
		public void onResume() {

		}

		@Override
		public void onSuccess() {
			L.i(TAG, "download onSuccess");

			// 重命名文件
			String path = "/data/data/com.renvedor.hiband_v3/cache" + File.separator + "update.zip";
			// Renames the file to the fixed name that onCreate checks for. If renaming fails,
			// updata_path keeps the original download path and that file is passed on.
			File oldFile = new File(updata_path);
			File newFile = new File(path);
			boolean con = oldFile.renameTo(newFile);
			if (con) {
				oldFile.delete();
				updata_path = path;
			}

			ToastUtils.showMessage("下载固件文件success");

			// new Handler() binds to the calling thread's looper, so this callback must run on a
			// thread that has one. The upgrade screen opens on that looper's next turn.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					// 升级，跳转到升级界面
					Intent intent = new Intent(instance,
							Firmware_nordicUpgradeActivity.class);
					// The upgrade screen gets the package location under the dfuPath key.
					intent.putExtra("dfuPath", updata_path);
					startActivity(intent);
				}
			});
		}

		@Override
		public void onFailure(int err) {
			Log.i(TAG, "download onFailure error code = " + err);
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btnleft:
			finish();
			break;
		case R.id.btnUpdate:
			// Opens the upgrade screen directly. The button is visible only when onCreate found
			// update.zip in the cache.
			UiManager.switcher(this, Firmware_nordicUpgradeActivity.class);
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
