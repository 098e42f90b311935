/*
 * Shows the band saved in preferences, lets the user unbind it or scan for a new one, and connects
 * to the scan result the user taps. A scan starts only after search has checked Bluetooth and,
 * from Android 6.0, location. Results flow from leScanCallback through mHandler into
 * bluetoothDeviceList and addresssList, which AdapterSearch reads. Tapping an item stops the scan,
 * saves the address and name, asks BLEService to connect, and shows a loading dialog that a
 * 20-second runnable dismisses. BLEReceiver listens for the service's status broadcast and, on
 * status 4, opens MainActivity and closes this screen.
 */
package com.renvedor.hiband_v3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.BluetoothHelper;
import com.renvedor.hiband_v3.dialog.ConfirmDialog;
import com.renvedor.hiband_v3.dialog.GpsDialog;
import com.renvedor.hiband_v3.manager.UiManager;
import com.renvedor.hiband_v3.model.BlueDeviceInfo;
import com.renvedor.hiband_v3.model.Device;
import com.renvedor.hiband_v3.model.DeviceComparator;
import com.renvedor.hiband_v3.myview.LoadDataDialog;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.utils.SharedUtil;
import com.renvedor.hiband_v3.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息
 */
public class DeviceBandInfoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Passed when opening the location settings screen; onActivityResult matches it to retry or
	 * re-prompt.
	 */
	private final static int REQUEST_CODE_LOCATION_SETTINGS = 2;
	
	/**
	 * Re-read from BLEService.getInstance() before unbinding or connecting, so it can differ from
	 * the value taken in onCreate.
	 */
	private BLEService mService = null;
	private Context mContext;
	private MySharedPf mySharedPf;
	private ViewGroup lyyou, unband_lin, band_lin, search_lin;
	private TextView btnBandNew,txt_name, txt_mac, btnConnect, txt_no;
	private ConfirmDialog comfirmDialog;
	Animation animation;
	private ListView newDevicesListView;
	
	/**
	 * Scan results shown by AdapterSearch, re-sorted with DeviceComparator after each insert.
	 */
	List<BlueDeviceInfo> bluetoothDeviceList;
	/**
	 * Addresses already in bluetoothDeviceList, used to drop repeat reports of the same device;
	 * startView clears both lists together.
	 */
	private List<String> addresssList;
	private AdapterSearch adp_search;
	private ImageView loading_img;
	
	BLEReceiver bleReceiver;
	/**
	 * Set true when an item is tapped and false when the connected status arrives.
	 */
	private boolean isConnecting;
	private String selectMac, selectName;

	private LoadDataDialog loadDataDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicebandinfo);
		mContext = this;
		titlebar_btnleft.setOnClickListener(this);
		titlebar_title.setText(R.string.device_band);

		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_mac = (TextView) findViewById(R.id.txt_mac);
		lyyou = (LinearLayout) findViewById(R.id.lyyou);
		txt_no = (TextView) findViewById(R.id.no);
		btnBandNew = (TextView) findViewById(R.id.btnBandNew);
		btnBandNew.setOnClickListener(this);
		btnConnect = (TextView) findViewById(R.id.btnConnect);

		band_lin = (LinearLayout) findViewById(R.id.band_lin);
		search_lin = (LinearLayout) findViewById(R.id.search_lin);
		unband_lin = (LinearLayout) findViewById(R.id.unband_lin);

		unband_lin.setOnClickListener(this);
		
		newDevicesListView = (ListView) findViewById(R.id.listview);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		
		bluetoothDeviceList = new ArrayList<BlueDeviceInfo>();
		addresssList = new ArrayList<String>();

		adp_search = new AdapterSearch();
		newDevicesListView.setAdapter(adp_search);
		newDevicesListView.setOnItemClickListener(this);
		
		mySharedPf = MySharedPf.getInstance(this);

		// 注册广播接收器，接收Service传送过来的数据
		bleReceiver = new BLEReceiver();
		IntentFilter labelfilter = new IntentFilter();
		labelfilter.addAction("HIBAND_V3_CURRENT_BLUE_STATUE");
		// Unregistered in onDestroy, which tolerates the receiver not being registered.
		registerReceiver(bleReceiver, labelfilter);

		mService = BLEService.getInstance();
		String address = mySharedPf.getString("deviceAddress");
		String name = mySharedPf.getString("deviceName");

		// A null saved address means no band is bound; unbinding writes null to this key, so the
		// next visit takes the else branch.
		if (address != null) {

			// Falls back to a fixed name when an address was saved without a name.
			txt_name.setText(name == null ? "CUBOT V3" : name);
			lyyou.setVisibility(View.VISIBLE);
			txt_no.setVisibility(View.GONE);
			
			if(mService != null){
				// 4 = 已连接
				if (BLEService.mConnectionState == 4) {
					txt_mac.setText("("+mySharedPf.getString("deviceAddress")+")");
				} else {
					txt_mac.setText("(未连接)");
				}
			}else{
				txt_mac.setText("(未连接)");
			}
			
		} else {
			lyyou.setVisibility(View.GONE);
			txt_no.setVisibility(View.VISIBLE);
		}

		loadDataDialog = new LoadDataDialog(this);
		
		// 初始化view
		loading_img = (ImageView) findViewById(R.id.loading_img);
		// 初始化动画
		animation = AnimationUtils.loadAnimation(this, R.anim.tip);
		animation.setInterpolator(new LinearInterpolator());

		// 点击开始搜索事件
		btnConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume; when the helper reports the scan state, the button is
		// re-enabled and the spinner stopped, posted to the UI thread because it touches views.
		bleHelper.setScanListener(new BluetoothHelper.ScanListener() {

			@Override
			public void onScanListener(boolean isScaning) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						btnConnect.setEnabled(true);
						loading_img.clearAnimation();
						btnConnect.setText(R.string.relaset_search_band);
					}
				});
			}
		});
	}
	
	
	/**
	 * Either provider is enough; search calls initGPS only when both the network and GPS providers
	 * are off.
	 */
	public static final boolean isLocationEnable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return networkProvider || gpsProvider;
	}
	
	/**
	 * Shows GpsDialog when the GPS provider is off; OK opens location settings and the result
	 * comes back through onActivityResult, while Cancel does nothing, so no scan starts.
	 */
	private void initGPS() {
		LocationManager alm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS模块是否开启，如果没有则提示开启
		if (!alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			GpsDialog dialog = new GpsDialog();
			dialog.showGpsDialog(this);
			dialog.setOkListener(new GpsDialog.ConfirmListener() {
				
				@Override
				public void doOk() {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent,REQUEST_CODE_LOCATION_SETTINGS); // 设置完成后返回到原来的界面

				}
			});
			dialog.setCancellistener(new GpsDialog.CancelListener() {
				
				@Override
				public void doCancel() {
				}
			});
			return;
		}

	}
	
	/**
	 * The helper is initialized before each scan; every advertisement found goes to
	 * leScanCallback.
	 */
	private void startSearch() {
		bleHelper.initialize();
		
		// 执行扫描操作
		bleHelper.startScanLeDevice(true,leScanCallback);
	}
	/**
	 * Resets the button and spinner at once rather than waiting for the scan listener, then stops
	 * the scan only if a callback exists.
	 */
	private void stopSearch(){
		// 执行停止扫描，首先需要判断下监听回调是否不为null
		btnConnect.setEnabled(true);
		loading_img.clearAnimation();
		btnConnect.setText(R.string.relaset_search_band);
		if(leScanCallback !=null){
			bleHelper.stopScanLeDevice(leScanCallback);
		}
	}

	/**
	 * Bluetooth off leads to openBluetooth, whose result returns to onActivityResult; location off
	 * on 6.0+ leads to initGPS; otherwise the list is cleared and a scan begins.
	 */
	private void search() {

		//1.先判断是否开启蓝牙
		if (bleHelper.isEnable()) {
			//判断是切是否大于6.0，并且判断GPS是否开启,否则不能搜索到服务
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
				boolean flag=isLocationEnable(this);
				if (!flag) {
					initGPS();
				} else {
					startView();
					startSearch();
				}
			} else {
				startView();
				startSearch();
			}
		} else {
			bleHelper.openBluetooth(this);
		}
	}

	/**
	 * Clearing addresssList lets devices from an earlier scan be listed again; the button stays
	 * disabled until stopSearch or the scan listener re-enables it, so a second scan cannot be
	 * started meanwhile.
	 */
	void startView(){
		bluetoothDeviceList.clear();
		addresssList.clear();
		adp_search.notifyDataSetChanged();
		btnConnect.setEnabled(false);
		btnConnect.setText(R.string.search_band);
		titlebar_title.setText(R.string.device_title);
		loading_img.startAnimation(animation);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11 = 打开蓝牙请求
		if(requestCode == 11 && resultCode == RESULT_OK){
			search();
		}
		// After location settings, the search runs if location is now on; otherwise the GPS dialog
		// is shown again, so the user keeps being asked until location is enabled or the dialog is
		// cancelled.
		if(requestCode ==REQUEST_CODE_LOCATION_SETTINGS){
			if (isLocationEnable(this)) { //定位已开启
				search();
			}else{
				initGPS();
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// On confirm, the saved address is cleared and the band disconnected only when a service
		// instance exists, but the bound-device panel is hidden either way.
		case R.id.unband_lin:
			comfirmDialog = new ConfirmDialog(this, getResources().getString(
					R.string.unbinddevice));
			comfirmDialog
					.setCancellistener(new ConfirmDialog.ICancelListener() {
						@Override
						public void doCancel() {
							comfirmDialog.dismiss();
						}
					});
			comfirmDialog.setOkListener(new ConfirmDialog.IOkListener() {

				@Override
				public void doOk() {
					comfirmDialog.dismiss();
					mService = BLEService.getInstance();
					if (mService != null) {
						mySharedPf.setString("deviceAddress",
								null);
						bleHelper.disconnect();
					}
					ToastUtils.showMessage(R.string.unbind_success);
					lyyou.setVisibility(View.GONE);
					txt_no.setVisibility(View.VISIBLE);
				}
			});
			comfirmDialog.show();
			break;
		case R.id.btnBandNew:
			// 新设备的点击事件
			if (mySharedPf.getString("deviceAddress") != null) {
				comfirmDialog = new ConfirmDialog(DeviceBandInfoActivity.this,
						getResources().getString(R.string.newdevice));
				comfirmDialog
						.setCancellistener(new ConfirmDialog.ICancelListener() {
							@Override
							public void doCancel() {
								comfirmDialog.dismiss();
							}
						});
				comfirmDialog.setOkListener(new ConfirmDialog.IOkListener() {

					@Override
					public void doOk() {
						comfirmDialog.dismiss();
						// 询问确认、进行检测附近是否有新设备，此处调用接口。设置相应界面
						mService = BLEService.getInstance();
						if (mService != null) {
							mySharedPf.setString(
									"deviceAddress", null);
							bleHelper.disconnect();
						}
						band_lin.setVisibility(View.GONE);
						search_lin.setVisibility(View.VISIBLE);
						search();
					}
				});
				comfirmDialog.show();
			} else {
				band_lin.setVisibility(View.GONE);
				search_lin.setVisibility(View.VISIBLE);
				search();
			}
			break;
		case R.id.titlebar_btnleft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e("DeviceBandInfoActivity","onItemClick");
		try {
			loadDataDialog.show();
			stopSearch();
			// Position indexes bluetoothDeviceList directly, matching the adapter's getItem and
			// getItemId.
			BlueDeviceInfo deviceInfo = bluetoothDeviceList.get(position);
			if (deviceInfo != null) {
				selectMac = deviceInfo.getAddress();
				selectName = deviceInfo.getName();
				isConnecting = true;
				
				// The chosen device name decides the ble_mode saved through SharedUtil: 2 for this
				// one name, 0 for every other.
				if(selectName.equals("BDE DFU")){
					SharedUtil.setParam(mContext, "ble_mode", 2);
				}else{
					SharedUtil.setParam(mContext, "ble_mode", 0);
				}
				
				// Saved before connecting, so this screen shows the device as bound on its next
				// creation even if the connection never completes.
				mySharedPf.setString("deviceAddress",
						selectMac);
				mySharedPf.setString("deviceName", selectName);

				// 执行连接操作, through the service as it is now: it may have come up (again) after
				// this screen was created
				mService = BLEService.getInstance();
				mService.connect(selectMac); // 连接新的
				
				// 20秒后自动隐藏加载框
				mHandler.postDelayed(runnable, 20 * 1000L);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 66 carries the BluetoothDevice in obj and the RSSI in arg1, as packed by
	 * leScanCallback; devices with no name or with a name other than the three accepted ones are
	 * dropped.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 66) {
				BluetoothDevice device = (BluetoothDevice) msg.obj;
				final int rssi = msg.arg1;
				final String deviceName = device.getName();
				final String deviceAddress = device.getAddress();
				if (deviceName == null) return;
				if (!deviceName.equals("CUBOT V3") && !deviceName.equals("CUBOT V2") && !deviceName.equals("BDE DFU")) 
					return;

				// 更新到Listview里面
				runOnUiThread(new Runnable() {
					public void run() {
						// Each address is added once per scan and keeps the RSSI of its first
						// report; for example, a band first seen at -70 still shows -70 after
						// later reports at -55, since those are ignored.
						if (!addresssList.contains(deviceAddress)) {
							addresssList.add(deviceAddress);
							BlueDeviceInfo deviceInfo = new BlueDeviceInfo();
							deviceInfo.setName(deviceName);
							deviceInfo.setAddress(deviceAddress);
							deviceInfo.setRssi(rssi);
							bluetoothDeviceList.add(deviceInfo);
							Collections.sort(bluetoothDeviceList,new DeviceComparator());
							adp_search.notifyDataSetChanged();
						}
					}
				});
			}
		};
	};
	
	// 20秒没有连接事件通知后，超时隐藏
	Runnable runnable = new Runnable() {
		public void run() {
			if (loadDataDialog != null && loadDataDialog.isShowing()) {
				loadDataDialog.dismiss();
			}
		}
	};


	@Override
	protected void onDestroy() {
		if (loadDataDialog != null && loadDataDialog.isShowing()) {
			loadDataDialog.dismiss();
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; only that message is swallowed and any other is rethrown.
		try{
			unregisterReceiver(bleReceiver);
		}catch(IllegalArgumentException ex){
			String msgTxt=ex.getMessage();
			if(!msgTxt.contains("Receiver not registered")){
				throw ex;
			}
		}
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	// 扫描设备，将搜索到的设备交给mHandler处理
	BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			//将搜索到的设备封装到Message中用于发送。
			Message message = Message.obtain();
			message.what = 66;
			message.obj = device;
			message.arg1 = rssi;
			mHandler.sendMessage(message);
		}
	};

	// ListView的adapter
	class AdapterSearch extends BaseAdapter {
		@Override
		public int getCount() {
			return bluetoothDeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return bluetoothDeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, which onItemClick uses to index the list.
			return position;
		}

		/**
		 * Each row is inflated once and its views cached in a ViewHolder tag for reuse; the second
		 * line reads like "(address):rssi = -60".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			BlueDeviceInfo model = (BlueDeviceInfo) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(DeviceBandInfoActivity.this)
						.inflate(R.layout.bluetooth_lv_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.bluetooth_lv_item_name);
				holder.address = (TextView) convertView
						.findViewById(R.id.bluetooth_lv_item_address);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(model.getName());
			holder.address.setText("(" + model.getAddress() + ")" + ":rssi = "
					+ model.getRssi());
			return convertView;
		}
	}

	class ViewHolder {
		TextView name, address;
	}

	// 广播接收器
	class BLEReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Receive Current Blue Status
			if (action
					.equals("HIBAND_V3_CURRENT_BLUE_STATUE")) {
				// A missing extra gives -1, which matches neither branch.
				int current_blue_status = intent.getIntExtra(
						"bleStatus", -1);
				if (current_blue_status == 4) {// 已连接
					isConnecting = false;

					// Looks up the device row for the saved connectDeviceId and copies its
					// unit_inch setting into preferences before leaving for MainActivity.
					DBSmartbandData dbSmartbandData = new DBSmartbandData(
							DeviceBandInfoActivity.this);
					Device device = dbSmartbandData.queryDeviceInfo(mySharedPf
							.getInt("connectDeviceId"));
					mySharedPf.setInt("unit_inch",
							device.getUnit_inch());

					if (loadDataDialog != null && loadDataDialog.isShowing()) {
						loadDataDialog.dismiss();
					}
					UiManager.switcher(context, MainActivity.class);
					finish();
				} else if (current_blue_status == 0) {// 已断开
					// On disconnect the loading dialog is dismissed only when Bluetooth itself is
					// off; otherwise it stays until the 20-second timeout.
					if(!bleHelper.isEnable()){
						if (loadDataDialog != null && loadDataDialog.isShowing()) {
							loadDataDialog.dismiss();
						}
					}
				}
			}
		}
	}

}
