/*
 * The app's home screen. It hosts a three-page ViewPager of sport, sleep and LoveFrag pages, and a
 * left sliding menu that shows the stored user profile and links to the other screens. It binds
 * BLEService and reacts to its broadcasts for connection state, sync progress, device settings and
 * firmware upgrade. It wires the OTA agent so that a successful check downloads a newer package
 * and stores its details in shared params, which the upgrade dialog reads later. It can also
 * capture the content view as a JPEG and share it through WeChat, QQ or an Android share intent. A
 * static instance, set in onCreate, lets nested classes and other code reach the live activity.
 */
package com.renvedor.hiband_v3;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.redstone.ota.callback.IConfigCallback;
import com.redstone.ota.callback.IDeviceInfoCallback;
import com.redstone.ota.callback.RsCheckRequestCallback;
import com.redstone.ota.callback.RsDownloadRequestCallback;
import com.redstone.ota.main.RsFwUpdatePackage;
import com.redstone.ota.main.RsOtaAgent;
import com.tencent.open.utils.SystemUtils;
import com.tencent.tauth.Tencent;
import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MapKey;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetTakePhoto;
import com.renvedor.hiband_v3.dialog.RsUpdateDialog;
import com.renvedor.hiband_v3.fragment.BaseFrag;
import com.renvedor.hiband_v3.fragment.LoveFrag;
import com.renvedor.hiband_v3.fragment.SleepFrag;
import com.renvedor.hiband_v3.fragment.SportFrag;
import com.renvedor.hiband_v3.manager.UiManager;
import com.renvedor.hiband_v3.model.RunData;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.myview.CircleImageView;
import com.renvedor.hiband_v3.popuwindow.PopuShare;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.third.ShareListener;
import com.renvedor.hiband_v3.utils.BitmapUtil;
import com.renvedor.hiband_v3.utils.L;
import com.renvedor.hiband_v3.utils.SharedUtil;
import com.renvedor.hiband_v3.utils.SysUtil;
import com.renvedor.hiband_v3.utils.ToastUtils;
import com.renvedor.hiband_v3.utils.otadown.CommonUtil;
import com.renvedor.hiband_v3.utils.otadown.RsSystemProperties;
import com.renvedor.hiband_v3.widget.LoadDataDialog1;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the unbind tip, the title bar's right button and the menu rows,
 * and as the ShareSDK action listener whose callbacks turn into mHandler messages.
 */
public class MainActivity extends BaseActivity implements OnClickListener,
		PlatformActionListener {

	private static final String TAG = "MainActivity";

	/**
	 * A new popup is built on every tap of the right title button, so its onSelect always captures
	 * a fresh screenshot.
	 */
	private PopuShare popuShare;
	private Bitmap bmp;
	/**
	 * Set by shortcut() to the cached screenshot file; every share branch reads its path, and they
	 * run only when it is non-null.
	 */
	File filePhoto;

	private TextView txt_uname;
	private ImageView iv_sex;
	private TextView txt_weight;
	private TextView txt_height;
	private CircleImageView avatar;
	
	private TextView txt_unit_weight;
	private TextView txt_unit_height;

	/**
	 * Registered in onCreate for five actions and unregistered in onDestroy.
	 */
	BLEReceiver bleReceiver;
	BluetoothAdapter mBluetoothAdapter;
	private MySharedPf mysharePf;
	/**
	 * Created in onCreate; shown by showDialog, dismissed on connection states 0 and 6, and
	 * advanced by progress broadcasts.
	 */
	public LoadDataDialog1 loadDataDialog;
	private SqlHelper sqlHelper;

	private Tencent mTencent;
	private ShareListener shareListener;

	public SlidingMenu menu;
	private ViewPager pager;// 视图容器
	private SportFrag sportFrag;
	private SleepFrag sleepFrag;
	private LoveFrag loveFrag;
	private TextView txt_unbind_tips;
	/**
	 * Loaded in onStart from user row 1; the receiver's unit-refresh branch reads it, so that
	 * branch relies on onStart having run first.
	 */
	private User u;
	
	/**
	 * Upper bound taken from BLEService.totalProgress each time showDialog runs; progress
	 * broadcasts are clamped to it.
	 */
	private int maxProgress;
	/**
	 * Static so that the static nested OTA callback classes, which hold no outer reference, can
	 * reach the activity; it is null until the first onCreate.
	 */
	private static MainActivity instance;
	public static MainActivity getInstance(){
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before initOTA, because the OTA config and device-info callbacks call
		// getInstance() and would hit null otherwise.
		instance = this;
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		// 初始化
		initOTA();
		setContentView(R.layout.activity_main);

		mysharePf = MySharedPf.getInstance(this);
		loadDataDialog = new LoadDataDialog1(this);
		// 注册广播
		bleReceiver = new BLEReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("HIBAND_V3_CURRENT_BLUE_STATUE");
		intentFilter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
		intentFilter.addAction("HIBAND_V3_ACTION_UPDATE_PROGRESS");
		intentFilter.addAction("action.reciver.firmware_upgrade_v3");
		intentFilter.addAction("action.dfu.start_v3");
		// From API 33 (TIRAMISU) a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bleReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bleReceiver, intentFilter);
		}

		// Binds BLEService; serviceConnection then decides between reconnecting and initData.
		biService();

		txt_unbind_tips = (TextView) findViewById(R.id.txt_unbind_tips);
		txt_unbind_tips.setOnClickListener(this);

		sqlHelper = new SqlHelper(this);

		shareListener = new ShareListener();

		// The menu field is only set later in this method by initSlidingMenu, but that happens
		// before any click can be delivered.
		titlebar_btnleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.showMenu(true);
			}
		});
		titlebar_btnright.setOnClickListener(this);

		// 【1】加载左、中、右三个子Fragment
		sportFrag = new SportFrag();
		sleepFrag = new SleepFrag();
		loveFrag = new LoveFrag();
		// 【2】通过ViewPager加载进来
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// There are only three pages, so a limit of 3 keeps all fragments alive and none is
		// rebuilt when swiping.
		pager.setOffscreenPageLimit(3);

		// 【3】侧拉菜单

		initSlidingMenu();

		// 删除图片
		deleteFile();
		setListener();
		
		// Resumes an unfinished run. The last run row for the stored user id is fetched, and if it
		// exists and is not over, the run screen opens on top of this one.
		RunData runData = sqlHelper.getLast(""+MySharedPf.getInstance(
				getApplicationContext()).getInt("userid"));
		if(runData!=null && !runData.isOver()){
			startActivity(new Intent(this,SportRunActivity.class));
		}
	}

	/**
	 * Registers the check listener, download listener, device info and update strategy on the OTA
	 * singleton. All four must be in place before the agent checks or downloads.
	 */
	private void initOTA() {
		mUpdateDialog = new RsUpdateDialog(MainActivity.this);
		// 在使用Update做检查和升级查询时需要本函数, 开发者根据自己业务设置适合的监听函数,并传给SDK
		RsOtaAgent.getInstance().setCheckListener(mCheckListener);
		RsOtaAgent.getInstance().setDownloadRequestCallback(mDownloadListener);
		RsOtaAgent.getInstance().setDeviceInfo(new MyDeviceInfo(this));
		RsOtaAgent.getInstance().setUpdateStrategy(new MyConfigInfo());
	}

	/** 请求检查更新监听器 */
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

		// Caches the package details in static fields for the download callback. It compares the
		// server version with the one saved after the last successful download, and only downloads
		// when compareVersion returns a positive result.
		@Override
		public void onSuccess(RsFwUpdatePackage updatePackage) {
			if (updatePackage != null) {
				mkey = updatePackage.getCorrelator();
				checkVersion = updatePackage.getVersion();
				versionSize = CommonUtil
						.getSizeDesc(updatePackage.getSize());
				L.e(TAG,"checkVersion--"+checkVersion);
				verDescription = updatePackage.getDescription();
				L.e(TAG,"verDescription--"+verDescription);
				
				String newVersion = (String) SharedUtil.getParam(ct, "check_version", "");
				L.e(TAG,"serverVersion--"+newVersion);
				int verCompare = SystemUtils.compareVersion(checkVersion, newVersion);
				L.e(TAG,"版本比较:"+verCompare);
				
				if(verCompare >0){//检查到新版本，才开始更新
					RsOtaAgent.getInstance().download(ct, updatePackage);
					// Recorded after download() is called; the download callbacks read this path
					// to find the package.
					updata_path = updatePackage.getFileSavePath();
				}
				L.e(TAG,"updatePackage path = "+updata_path);
			}
		}

		@Override
		public void onFailure(int error) {
			/**返回错误码,可选择打印log检查错误原因*/
			L.i(TAG, "check onFailure error code = " + error);
		}
	};
	/**
	 * Static, so the values outlive this activity instance and the download callback can persist
	 * them.
	 */
	private static String verDescription = "", checkVersion = "",versionSize = "";
	
	/** 请求下载升级包监听器 */
	RsDownloadRequestCallback mDownloadListener = new RsDownloadRequestCallback() {
		
		@Override
		public void onStart() {
			L.e("onStart()--mDownloadListener");
		}

		@Override
		public void onCancelled() {
		}

		@Override
		public void onLoading(long totalSize, long currentSize) {
			L.e("onLoading()--mDownloadListener");
		}

		@Override
		public void onPause() {
			L.e("onPause()--mDownloadListener");
		}

		@Override
		public void onResume() {
			L.e("onResume()--mDownloadListener");
		}

		// Moves the downloaded package to cache/update.zip; the path is switched only when the
		// rename succeeds. If a file exists at the final path, the version details and path are
		// persisted for showUpgradeDialog, and show_update is reset to false so the dialog is
		// offered again.
		@Override
		public void onSuccess() {
			L.i(TAG, "download onSuccess");
			//下载成功，重命名，删除不必要的文件
			String fileName = "/data/data/com.renvedor.hiband_v3/cache"
					+ File.separator + "update.zip";
			File file = new File(updata_path);
			File file2 = new File(fileName);
			boolean con = file.renameTo(file2);
			if (con) {
				file.delete();
				updata_path = fileName;
			}
			if (!TextUtils.isEmpty(updata_path)) {
				L.e(TAG, "" + SysUtil.fileIsExists(updata_path));
			}
			if (SysUtil.fileIsExists(updata_path)) {
				// 保存非Null值
				SharedUtil.setParam(ct, "upload_key", mkey);
				SharedUtil.setParam(ct, "check_version", checkVersion);
				SharedUtil.setParam(ct, "verDescription", verDescription);
				SharedUtil.setParam(ct, "version_size", versionSize);
				SharedUtil.setParam(ct, "dfu_path", updata_path);
				SharedUtil.setParam(ct, "show_update", false);// 默认不勾选
			}
		}

		// When no package file exists, the stored version fields are blanked so that the next
		// check compares against an empty saved version, and no stale path is offered. The
		// correlator key is still saved.
		@Override
		public void onFailure(int error) {
			if (!TextUtils.isEmpty(updata_path)) {
				L.e(TAG, "" + SysUtil.fileIsExists(updata_path));
			}
			if (!SysUtil.fileIsExists(updata_path)) {// 若下载失败标记
				SharedUtil.setParam(ct, "upload_key", mkey);
				SharedUtil.setParam(ct, "check_version", "");// 如下载失败, 则清空
				SharedUtil.setParam(ct, "verDescription", "");
				SharedUtil.setParam(ct, "version_size", "");
				SharedUtil.setParam(ct, "dfu_path", "");
				SharedUtil.setParam(ct, "show_update", false);// 默认不勾选
			}
		}
	};

	/**
	 * Empty until a check succeeds with a newer version; download onSuccess may repoint it at
	 * update.zip.
	 */
	private static String updata_path = "";

	/**
	 * Device identity reported to the OTA service. Manufacturer and model are fixed strings, and
	 * the device id is the stored band address prefixed with "MAC:".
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
		public String getDeviceId() {
			// Reads preferences through the static activity rather than mContext, so it needs
			// instance to be set.
			String macAddress = MySharedPf.getInstance(getInstance()).getString("deviceAddress");
			return "MAC:" + macAddress;
		}

		/**
		 * Returns the first five characters of the subscriber id. It falls back to "unknown" when
		 * the id is empty, or when any exception is thrown, such as a denied permission or an id
		 * shorter than five characters making substring fail.
		 */
		@Override
		public String getCarrier() {
			String carrier = UNKNOWN;
			try {
				TelephonyManager mTelephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				String imsi = mTelephonyManager.getSubscriberId();
				if (!isEmpty(imsi)) {
					carrier = imsi.substring(0, 5);
				}
			} catch (Exception e) {

			}
			return carrier;
		}

		/**
		 * Returns the connected Wi-Fi MAC string, or "unknown" when it is null or empty.
		 */
		private String getWifiMacAddress() {
			WifiManager wifi = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String macAddress = info.getMacAddress();
			if (isEmpty(macAddress)) {
				macAddress = UNKNOWN;
			}
			return macAddress;
		}

		/**
		 * Reads a system property by name, defaulting to "unknown".
		 */
		private String getString(String name) {
			return RsSystemProperties.get(name, UNKNOWN);
		}

		private boolean isEmpty(String str) {
			return str == null || str.length() == 0;
		}

		/*** 固件当前版本 */
		@Override
		public String getFirmwareVersion() {
			String mVersion = (String) SharedUtil.getParam(getInstance(), "my_version", "");
			L.e("mVersion", mVersion);
			return "1.0.92";
		}

		/*** 系统当前版本 */
		@Override
		public String getSystemReleaseVersion() {
			return "V0.4";
		}
	}

	/**
	 * Update strategy handed to the agent: fixed server endpoints, a check interval of 1440,
	 * downloads only over Wi-Fi, and every storage, memory and battery precondition reported as
	 * met.
	 */
	private static class MyConfigInfo implements IConfigCallback {

		@Override
		public int getCheckInterval() {
			return 1440;
		}

		@Override
		public String getOTAServerUrl() {
			return "http://fota.redstone.net.cn:6100/service/request";
		}

		@Override
		public boolean isAutoDownloadUPOnlyWifi() {
			return true;
		}

		@Override
		public String getUPDownloadPath() {
			// Downloads go to the activity's cache directory, which is why the download callback
			// can move the file within cache.
			return getInstance().getCacheDir().getAbsolutePath();
		}

		@Override
		public boolean isUPDownloadPathStorageAvailable() {
			return true;
		}

		@Override
		public boolean isDevMemoryAvailable() {
			return true;
		}

		@Override
		public boolean isDevBatteryAvailable() {
			return true;
		}

		@Override
		public String getReportServerUrl() {
			return "http://fota.redstone.net.cn:6100/service/report";
		}
	}

	/**
	 * Correlator of the last successful check; persisted as "upload_key" by both download
	 * callbacks.
	 */
	private String mkey = null;
	private RsUpdateDialog mUpdateDialog = null;

	/**
	 * When the service connects, it keeps the service reference. It acts only if
	 * BLEService.mConnectionState is below 2. If a reconnection count is pending and a band
	 * address is stored, it stops the reconnect loop and connects straight to that address;
	 * otherwise it calls initData.
	 */
	protected ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			L.e(TAG, "onServiceConnected");
			bleService = ((BLEService.LocalBinder) service).getService();

			if (BLEService.mConnectionState < 2) {
				String deviceAddress = mysharePf.getString("deviceAddress");
				if (BLEService.reconnectionCount != 0 && !TextUtils.isEmpty(deviceAddress)) {
					bleService.stopReconnection();
					bleService.connect(deviceAddress);
				} else
					bleService.initData();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	/**
	 * BIND_AUTO_CREATE starts the service if it is not already running; onDestroy unbinds it.
	 */
	protected void biService() {
		Intent gattServiceIntent = new Intent(this, BLEService.class);
		bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
	}
	
	/**
	 * Dismissing first and then showing again restarts the dialog with the service's current
	 * totals. For example, totalProgress 120 and orderCount 30 open the dialog at 30 of 120.
	 */
	public void showDialog() {
		
		if(loadDataDialog!=null)loadDataDialog.dismiss();
		
		maxProgress = BLEService.totalProgress;
		L.e("max--",""+maxProgress);
		loadDataDialog.setMaxProgress(maxProgress);
		loadDataDialog.setProgress(BLEService.orderCount);
		
		loadDataDialog.show();
	}

	/**
	 * Returns true when either the GPS or the network location provider is enabled.
	 */
	public static final boolean isGpsEnable(final Context context) {
		final LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		final boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		final boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (gps || network)
			return true;
		return false;
	}

	/**
	 * Request 11 is the Bluetooth enable prompt from initBluetooth. Once it is accepted and no
	 * band address is stored, the user is pointed to settings.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11) {
			if (resultCode == Activity.RESULT_OK
					&& mysharePf.getString("deviceAddress") == null) {
				ToastUtils.showMessage(R.string.settings);

			}
		}

		// QQ分享回调
		if (requestCode == 10103) {
			if (resultCode == Activity.RESULT_OK) {
				Tencent.handleResultData(data, shareListener);
			}
		}
	}

	/**
	 * Only on API 23 and above, and only when coarse location is not yet granted. The rationale
	 * toast appears only when the system says one should be shown, and the request is then made
	 * with code 22.
	 */
	private void mayRequestLocation() {
		if (Build.VERSION.SDK_INT >= 23) {
			int checkLocationPermission = ContextCompat.checkSelfPermission(
					this, Manifest.permission.ACCESS_COARSE_LOCATION);
			if (checkLocationPermission != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_COARSE_LOCATION)) {
					Toast.makeText(this, "蓝牙需要", Toast.LENGTH_SHORT).show();
				}
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
								22);
			}
		}
	}

	// 固件升级提示框
	private void showUpgradeDialog() {
		String serviceVersion = (String) SharedUtil.getParam(ct, "check_version", "");
		String description = (String) SharedUtil.getParam(ct, "verDescription", "");
		String sizeDesc = (String) SharedUtil.getParam(ct, "version_size", "");
		mUpdateDialog.setVersionName(serviceVersion);
		mUpdateDialog.setVersionBrief(description);
		mUpdateDialog.setVersionSize(sizeDesc);
		mUpdateDialog.setCheckBox(false);
		mUpdateDialog.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (R.id.redstone_tv_dialog_confirm == v.getId()) {
					String versionPath = (String) SharedUtil.getParam(ct, "dfu_path", "");
					if (!TextUtils.isEmpty(versionPath)) {
						L.e(TAG, "----" + SysUtil.fileIsExists(versionPath));
					}
					if (!TextUtils.isEmpty(versionPath) && SysUtil.fileIsExists(versionPath)) {
						UiManager.switcher(ct, Firmware_nordicUpgradeActivity.class);
					} else {
						// 升级包不存在, 清空升级信息
						SharedUtil.setParam(ct, "check_version", "");
						SharedUtil.setParam(ct, "verDescription", "");
						SharedUtil.setParam(ct, "version_size", "");
						SharedUtil.setParam(ct, "dfu_path", "");
						SharedUtil.setParam(ct, "show_update", false);
					}
				} else if (R.id.redstone_tv_dialog_cancel == v.getId()) {
					BLEService.getInstance().synChronize();
				}
				mUpdateDialog.dismiss();
			}
		});
		mUpdateDialog.show();
	}

	/**
	 * A navigate_flag of 22 re-runs the service's initData; a missing extra gives -1 and is
	 * ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int flag = intent.getIntExtra("navigate_flag", -1);
		if (flag == 22) {
			bleService.initData();
		}

	}

	/**
	 * This no-argument method overloads, not overrides, Context.deleteFile(String).
	 */
	public void deleteFile() {
		// 删除图片缓存

		File file = new File(MapKey.CacheDir + "1.jpg");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Runs on every onResume. It reuses the base class helper's adapter, initializing it once if
	 * needed, and returns silently when initialization fails. A disabled adapter triggers the
	 * enable prompt (request 11); an enabled one with no stored band address shows the settings
	 * hint.
	 */
	public void initBluetooth() {

		mBluetoothAdapter = bleHelper.mBluetoothAdapter;
		if (mBluetoothAdapter == null) {
			if (bleHelper.initialize()) {
				mBluetoothAdapter = bleHelper.mBluetoothAdapter;
			} else {
				return;
			}
		}
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 11);
		} else if (mysharePf.getString("deviceAddress") == null) {
			ToastUtils.showMessage(R.string.settings);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Sends ProSetTakePhoto(1) on a worker thread so the BLE write does not run on the UI thread.
	 * It is sent only when the service exists and its state is 4.
	 */
	void closePhoto() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				/**** 关闭拍照 ****/
				if (BLEService.getInstance() != null
						&& BLEService.getInstance().getConnectionState() == 4) {
					BLEService.getInstance().writeRXCharacteristic(
							new ProSetTakePhoto(1).create());
				}
			}
		}.start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The default "55" means nothing is pending. When the stored status is "AA", the camera
		// command is sent once and the status is reset so it does not repeat on the next restart.
		if (((String) SharedUtil.getParam(this, "take_photo_status", "55")).equals("AA")) {
			closePhoto();
			SharedUtil.setParam(this, "take_photo_status", "55");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initBluetooth();
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "MainActivity_onDestroy");
		// Only the "Receiver not registered" IllegalArgumentException is swallowed; any other is
		// rethrown.
		try {
			unregisterReceiver(bleReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered"));
			else
				throw e;
		}
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// This only ever shows the tip; hiding it is left to the receiver's state-4 branch.
		if (mysharePf.getString("deviceAddress") == null) {
			txt_unbind_tips.setVisibility(View.VISIBLE);
		}
		// Finishes every activity the App tracks in setActivities, so returning here leaves this
		// screen on top.
		for (Activity a : App.getInstance().setActivities) {// 销毁可能未销毁的界面
			a.finish();
		}
		u = sqlHelper.getUser(1);

		// The avatar is decoded from the stored path and scaled to 200x200; a path that fails to
		// decode leaves the current image in place.
		if (u.getPhotoUrl() != null
				&& !u.getPhotoUrl().equals("")) {// 若头像存在
			Bitmap bmp = BitmapFactory.decodeFile(u.getPhotoUrl());
			if (bmp != null)// 显示头像
				avatar.setImageBitmap(BitmapUtil.scale(200, 200, bmp));
		}
		txt_uname.setText(u.getuName());

		if (u.getSex() == 0) {
			iv_sex.setImageResource(R.drawable.sidebar_ic_woman);
		} else {
			iv_sex.setImageResource(R.drawable.sidebar_ic_man);
		}

		// 刷新身高/体重/单位
		if (mysharePf.getInt("unit_inch") == 1) {// 英制
			String height = u.getHeightInch();
			if (height != null) {
				String[] heights = height.split("\\.");
				txt_height.setText(Integer.parseInt(heights[0]) + "ft"
						+ Integer.parseInt(heights[1]) + "in");
			} else {
				txt_height.setText("0ft");
			}
			txt_unit_height.setVisibility(View.GONE);
			txt_weight.setText(u.getWeightInch() + "");
			txt_unit_weight.setText("lbs");
		} else {// 公制

			if (u.getHeight() != null) {
				txt_height.setText(u.getHeight());
			} else {
				txt_height.setText("0");
			}
			txt_weight.setText(u.getWeight() + "");
			txt_unit_weight.setText("kg");
			txt_unit_height.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The page listener sets the title per page and hides the share button from index 2 onward.
	 * The rest wires the menu rows to onClick and caches the profile views from the menu layout,
	 * so it must run after initSlidingMenu.
	 */
	private void setListener() {
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int id) {
				titlebar_btnright.setVisibility(View.VISIBLE);
				if (id == 0) {
					titlebar_title.setText(R.string.sport_title);
				} else if (id == 1) {
					titlebar_title.setText(R.string.sleep_title);
				} else {
					titlebar_title.setText(R.string.rate_title);
					titlebar_btnright.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		menu.getMenu().findViewById(R.id.setinfo_lin).setOnClickListener(this);
		menu.getMenu().findViewById(R.id.goal_lin).setOnClickListener(this);
		menu.getMenu().findViewById(R.id.alarm_lin).setOnClickListener(this);
		menu.getMenu().findViewById(R.id.device_lin).setOnClickListener(this);
		menu.getMenu().findViewById(R.id.about_lin).setOnClickListener(this);
		menu.getMenu().findViewById(R.id.GPS_lin).setOnClickListener(this);
		menu.getMenu().findViewById(R.id.photo_lin).setOnClickListener(this);
		menu.getMenu().findViewById(R.id.help_lin).setOnClickListener(this);
		menu.getMenu().findViewById(R.id.onlinehelp_lin).setOnClickListener(
				this);

		txt_uname = (TextView) menu.getMenu().findViewById(R.id.txt_uname);
		iv_sex = (ImageView) menu.getMenu().findViewById(R.id.iv_sex);
		txt_weight = (TextView) menu.getMenu().findViewById(R.id.txt_weight);
		txt_height = (TextView) menu.getMenu().findViewById(R.id.txt_height);
		txt_unit_weight = (TextView) menu.getMenu().findViewById(R.id.txt_unit_weight);
		txt_unit_height = (TextView) menu.getMenu().findViewById(R.id.txt_unit_height);
		avatar = (CircleImageView) menu.getMenu().findViewById(R.id.avatar);
	}

	/**
	 * Attaches a left menu to the content. Its visible width is 80% of the screen width, so a 1080
	 * px wide display gives 864 px.
	 */
	private void initSlidingMenu() {
		// configure the SlidingMenu
		menu = new SlidingMenu(this);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		menu.setMode(SlidingMenu.LEFT);

		menu.setMenu(R.layout.layout_menu);

		// 设置Behind宽度
		WindowManager wManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		long screenWidth = wManager.getDefaultDisplay().getWidth();

		menu.setBehindWidth((int) (screenWidth * 0.8));
	}

	/**
	 * Most menu rows open their screen only when the service exists and reports state 4. Otherwise
	 * they show the settings hint when no band address is stored, or the disconnected message when
	 * one is. Device management, the guide and online help open unconditionally.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 拍照
		case R.id.photo_lin:
			if (BLEService.getInstance() != null
					&& BLEService.getInstance().getConnectionState() == 4) {
				startActivity(new Intent(this, TakePhotoActivity.class));
			} else if (mysharePf.getString("deviceAddress") == null) {
				ToastUtils.showMessage(R.string.settings);
			} else {
				ToastUtils.showMessage(R.string.ble_disconnect);
			}
			break;
		// GPS
		case R.id.GPS_lin:
			if (BLEService.getInstance() != null
					&& BLEService.getInstance().getConnectionState() == 4) {
				startActivity(new Intent(this, SportRunStartActivity.class));
			} else if (mysharePf.getString("deviceAddress") == null) {
				ToastUtils.showMessage(R.string.settings);
			} else {
				ToastUtils.showMessage(R.string.ble_disconnect);
			}
			break;
		// 个人信息
		case R.id.setinfo_lin:
			if (BLEService.getInstance() != null
					&& BLEService.getInstance().getConnectionState() == 4) {
				startActivity(new Intent(this, MyInfoActivity.class));
			} else if (mysharePf.getString("deviceAddress") == null) {
				ToastUtils.showMessage(R.string.settings);
			} else {
				ToastUtils.showMessage(R.string.ble_disconnect);
			}
			break;
		// 目标设置
		case R.id.goal_lin:
			if (BLEService.getInstance() != null
					&& BLEService.getInstance().getConnectionState() == 4) {
				startActivity(new Intent(this, HealthGoalActivity.class));
			} else if (mysharePf.getString("deviceAddress") == null) {
				ToastUtils.showMessage(R.string.settings);
			} else {
				ToastUtils.showMessage(R.string.ble_disconnect);
			}
			break;
		// 闹钟设置
		case R.id.alarm_lin:
			if (BLEService.getInstance() != null
					&& BLEService.getInstance().getConnectionState() == 4) {
				startActivity(new Intent(this, AlarmActivity.class));
			} else if (mysharePf.getString("deviceAddress") == null) {
				ToastUtils.showMessage(R.string.settings);
			} else {
				ToastUtils.showMessage(R.string.ble_disconnect);
			}
			break;
		// 设备管理
		case R.id.device_lin:
			startActivity(new Intent(this, DeviceManageActivity.class));
			break;
		// 关于手环
		case R.id.about_lin:
			if (BLEService.getInstance() != null
					&& BLEService.getInstance().getConnectionState() == 4) {
				startActivity(new Intent(this, AboutActivity.class));
			} else if (mysharePf.getString("deviceAddress") == null) {
				ToastUtils.showMessage(R.string.settings);
			} else {
				ToastUtils.showMessage(R.string.ble_disconnect);
			}
			break;
		// 操作指南
		case R.id.help_lin:
			startActivity(new Intent(this, ManagegifActivity.class));
			break;

		case R.id.onlinehelp_lin:
			Uri uri = Uri.parse("http://www.band-maker.example/wearables/v3/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;

		case R.id.txt_unbind_tips:

			startActivity(new Intent(this, DeviceBandInfoActivity.class));
			break;

		case R.id.titlebar_btnright:
			// Each selection first captures the screen. Codes 10 and 1 share to WeChat friends
			// (flag 0), codes 11 and 2 to Moments (flag 1), and codes 5 to 9 go through the
			// package-matching share intent.
			popuShare = new PopuShare(this) {
				@Override
				public void onSelect(int i) {

					shortcut();
					if (filePhoto != null) {
						switch (i) {

						case 10: // 微信
							wechartShare(0);
							break;
						case 11: // 朋友圈
							wechartShare(1);
							break;
						case 1: // 朋友
							wechartShare(0);
							break;
						case 2: // 朋友圈
							wechartShare(1);
							break;
						case 3: // qq
							qqShare();
							break;
						case 4: // qq space
							qqzoneShare();
							break;
						case 5: // Facebook
							// Tries the main Facebook package first, then the lite package; if
							// neither is installed, nothing happens.
							if (SysUtil.checkAppExist(MainActivity.this
									.getInstance(), "com.facebook.katana")) {
								initShareIntent("com.facebook.katana");
							} else if (SysUtil.checkAppExist(
									MainActivity.this.getInstance(),
									"com.facebook.lite")) {
								initShareIntent("com.facebook.lite");
							}
							break;
						case 6: // twitter
							initShareIntent("com.twitter.android");
							break;
						case 7: // skype
							initShareIntent("com.skype.raider");
							break;
						case 8: // instagram
							initShareIntent("com.instagram.android");
							break;
						case 9: // whatsapp
							initShareIntent("com.whatsapp");
							break;
						}
					}
				}
			};

			// 分享界面
			View view = findViewById(R.id.content);
			// The popup is shown only if the content view is found and the popup is not already
			// visible.
			if (view != null && !popuShare.isShowing()) {
				popuShare.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
			break;
		}
	}

	// 分享回调
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 分享成功
				ToastUtils.showMessage(R.string.share_success);
				break;
			case 2:// 取消分享
				ToastUtils.showMessage(R.string.share_cancel);

				break;
			case 3:// 分享失败
				ToastUtils.showMessage(R.string.share_error);
				break;
			}
		}
	};

	/**
	 * Renders the content view into a bitmap of its exact size and writes it as a quality-100 JPEG
	 * to CacheDir/1.jpg, creating the directory if needed. A 1080x1920 view takes about 8.3 MB at
	 * 4 bytes per pixel. A zero width or height makes createBitmap throw. filePhoto is set even
	 * when writing fails.
	 */
	private void shortcut() {
		View view = findViewById(R.id.content);

		int w = view.getWidth();
		int h = view.getHeight();
		bmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas c = new Canvas(bmp);// 画布
		view.draw(c);
		File file = new File(MapKey.CacheDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			FileOutputStream fop = new FileOutputStream(MapKey.CacheDir
					+ "1.jpg");
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fop);
			fop.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		filePhoto = new File(MapKey.CacheDir + "1.jpg");
	}

	/**
	 * Sends the same local-image parameters as qqShare, differing only in the cflag value and an
	 * explicit null targetUrl. The result reaches shareListener through onActivityResult code
	 * 10103.
	 */
	private void qqzoneShare() {
		final Bundle params = new Bundle();
		params.putString("imageLocalUrl",
				filePhoto.getAbsolutePath());
		params.putInt("req_type", 5);
		params.putInt("cflag", 1);
		params.putString("targetUrl", null);
		mTencent.shareToQQ(this, params, shareListener);
	}

	private void qqShare() {
		final Bundle params = new Bundle();
		params.putString("imageLocalUrl",
				filePhoto.getAbsolutePath());
		params.putInt("req_type", 5);
		params.putInt("cflag", 2);
		mTencent.shareToQQ(this, params, shareListener);
	}

	/**
	 * Flag 1 shares to Moments; any other value shares to WeChat friends. Both use Moments
	 * ShareParams with the screenshot as file and image path. This activity is the action
	 * listener, so the outcome arrives in onComplete, onCancel or onError.
	 */
	private void wechartShare(int flag) {
		Platform.ShareParams sp = new WechatMoments.ShareParams();
		if (flag == 1) { // 朋友圈

			Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
			moments.setPlatformActionListener(this); // 设置分享事件回调
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setFilePath(filePhoto.getAbsolutePath());
			sp.setImagePath(filePhoto.getAbsolutePath()); // 本地图片路径
			moments.share(sp);
		} else { // 微信
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.setPlatformActionListener(this); // 设置分享事件回调
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setFilePath(filePhoto.getAbsolutePath());
			sp.setImagePath(filePhoto.getAbsolutePath()); // 本地图片路径
			wechat.share(sp);
		}
	}

	/**
	 * Finds the first activity accepting an image/jpeg SEND whose lower-cased package or class
	 * name contains the given type. Only that package is targeted, with the screenshot as the
	 * stream. The type is not lower-cased itself, and every caller passes a lowercase package
	 * name. With no match, nothing is shown.
	 */
	private void initShareIntent(String type) {
		boolean found = false;
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/jpeg");

		// gets the list of intents that can be loaded.
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.packageName.toLowerCase().contains(type)
						|| info.activityInfo.name.toLowerCase().contains(type)) {
					share.putExtra(Intent.EXTRA_SUBJECT, "subject");
					share.putExtra(Intent.EXTRA_TEXT, "your text");
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePhoto));
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			if (!found)
				return;

			startActivity(Intent.createChooser(share, "Select"));
		}
	}

	/**
	 * Targets an explicit component instead of searching, then wraps it in a chooser.
	 */
	private void intentShare(String packageName, String name) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setClassName(packageName, name);
		share.putExtra(Intent.EXTRA_SUBJECT, "subject");
		share.putExtra(Intent.EXTRA_TEXT, "your text");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePhoto));

		startActivity(Intent.createChooser(share, "Select"));
	}

	/**
	 * inSampleSize subsamples on decode: 4 gives a quarter of the width and height, so a sixteenth
	 * of the pixels.
	 */
	private Options getBitmapOption(int inSampleSize) {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}

	/**
	 * Builds an id from the type plus the current time in milliseconds, for example "img" followed
	 * by the timestamp; a null type gives the timestamp alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// ShareSDK 分享回调
	@Override
	public void onCancel(Platform platf, int arg1) {
		// Only action code 9 produces a cancel toast; other codes are ignored.
		if (arg1 == 9) {
			mHandler.sendEmptyMessage(2);
		}
	}

	// ShareSDK 分享回调
	@Override
	public void onComplete(Platform platf, int arg1,
			HashMap<String, Object> arg2) {
		// Either action code 9 or code 1 counts as a successful share.
		if (arg1 == 9) {
			mHandler.sendEmptyMessage(1);
		}
		if (arg1 == 1) {
			mHandler.sendEmptyMessage(1);
		}
	}

	// ShareSDK 分享回调
	@Override
	public void onError(Platform platf, int arg1, Throwable arg2) {
		Log.i("", "onError");
		// As with cancel, only action code 9 reports an error toast.
		if (arg1 == 9) {
			mHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Positions 0 to 2 map to the fragments created in onCreate; any other position falls back to
	 * the sport page.
	 */
	class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int arg0) {
			Fragment fragment = null;
			switch (arg0) {
			case 0:
				fragment = sportFrag;
				break;
			case 1:
				fragment = sleepFrag;
				break;
			case 2:
				fragment = loveFrag;
				break;
			default:
				fragment = sportFrag;
				break;
			}
			return fragment;
		}
		@Override
		public int getCount() {
			return 3;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		L.e(TAG, "KeyEvent.KEYCODE_BACK  ");
		boolean isKeyDown = true;
		// Back sends the whole task to the background rather than finishing, and returns true to
		// consume the key; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		} else {
			// If they haven't pressed the back button, let the superclass
			// handle it
			isKeyDown = super.onKeyDown(keyCode, event);
		}

		return isKeyDown;
	}

	@Override
	public void onBackPressed() {
		// Moves the task to the background before the default back handling.
		moveTaskToBack(true);
		super.onBackPressed();
	}

	class BLEReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("HIBAND_V3_CURRENT_BLUE_STATUE")) {
				int current_blue_status = intent.getIntExtra("bleStatus", -1);

				// States 0 and 6 both dismiss the sync dialog. State 4 hides the unbind tip. State
				// 5 opens the progress dialog and forces an OTA update. A missing extra gives -1,
				// which matches no branch.
				if (current_blue_status == 0) {

					if (loadDataDialog != null) {
						loadDataDialog.dismiss();
					}
				}
				else if (current_blue_status == 6) {

					if (loadDataDialog != null) {
						loadDataDialog.dismiss();
					}
				}
				else if (current_blue_status == 4) { // Android连接设备成功后

					if (txt_unbind_tips.getVisibility() == View.VISIBLE) {
						txt_unbind_tips.setVisibility(View.GONE);
					}
				}else if(current_blue_status == 5){//远程升级监听
					showDialog();
					RsOtaAgent.getInstance().forceUpdate(getInstance());//强制升级
				}
			} else if (action.equals("action.reciver.firmware_upgrade_v3")) {
				//侦测到新版本
				boolean isChecked = (boolean) SharedUtil.getParam(ct, "show_update", false);
				// If show_update is false, the upgrade dialog is offered; if it is true, the
				// dialog is skipped and a data sync starts directly.
				if (!isChecked) {
					showUpgradeDialog();
				} else {
					BLEService.getInstance().synChronize();
				}

			} else if (action.equals("action.dfu.start_v3")) {

				UiManager.switcher(ct, Firmware_nordicUpgradeActivity.class);

			} else if (action.equals("HIBAND_V3_ACTION_UPDATE_PROGRESS")) {// 更新进度
				final String receiveData = intent
						.getStringExtra("HIBAND_V3_bluetooth.le.EXTRA_DATA");
				L.e(TAG, "receiveData--" + receiveData);
				// Parsed and applied on the handler's thread and capped at maxProgress. For
				// example, with a maximum of 120, a received "130" shows 120. The extra must be a
				// decimal integer string.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int progress = Integer.parseInt(receiveData);
						if(progress>=maxProgress){
							progress = maxProgress;
						}
						if(loadDataDialog!=null)loadDataDialog.setProgress(progress);
					}
				});

			} else if (action.equals("HIBAND_V3_ACTION_DATA_AVAILABLE")) {
				DataAdapter data = (DataAdapter) intent
						.getSerializableExtra("dataAdapter");

				// Device settings reply: the heart toggle and the time and inch units are saved
				// for the connected device id. The sidebar is redrawn exactly as onStart does, and
				// unit_inch is stored so the next onStart uses the same unit.
				if (data.what == 0x35 && data.typej == 0x00) {

					/*** 同步设备设置项 ***/
					DBSmartbandData smartbandData = new DBSmartbandData(
							MainActivity.this);
					smartbandData.updateDeviceSS(data.tog_heart, data.unit_time,
							data.unit_inch,
							mysharePf.getInt("connectDeviceId"));

					// 区分英制公制

					if (data.unit_inch == 1) {// 英制
						String height = u.getHeightInch();
						if (height != null) {
							String[] heights = height.split("\\.");
							txt_height.setText(Integer.parseInt(heights[0])
									+ "ft"
									+ Integer.parseInt(heights[1])
									+ "in");
						} else {
							txt_height.setText("0ft");
						}
						txt_unit_height.setVisibility(View.GONE);
						txt_weight.setText(u.getWeightInch() + "");
						txt_unit_weight.setText("lbs");
					} else {// 公制
						if (u.getHeight() != null) {
							txt_height.setText(u.getHeight());
						} else {
							txt_height.setText("0");
						}
						txt_weight.setText(u.getWeight() + "");
						txt_unit_weight.setText("kg");
						txt_unit_height.setVisibility(View.VISIBLE);
					}

					mysharePf.setInt("unit_inch", data.unit_inch);
				}
			}
		}
	}

	/**
	 * Picks the static instance field of the fragment class for the current page, with index 2 or
	 * above mapping to LoveFrag, rather than the fragments this activity created.
	 */
	public BaseFrag getCurrentFage() {
		BaseFrag fragment = null;
		if (pager.getCurrentItem() == 0)
			fragment = SportFrag.instance;
		else if (pager.getCurrentItem() == 1)
			fragment = SleepFrag.instance;
		else
			fragment = LoveFrag.instance;
		return fragment;
	}
}
