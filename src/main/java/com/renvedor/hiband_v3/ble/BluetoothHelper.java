/*
 * Process-wide wrapper around the Bluetooth LE adapter that handles adapter lookup, timed LE
 * scans, one GATT client connection, and bonding. One instance is created through inistance and
 * keeps the first Context it was given. Scans share one pending stop Runnable on mHandler, so
 * starting a new scan cancels the previous timer. connect, close and disconnect write
 * BLEService.mConnectionState directly, and connect closes the previous GATT client first, so at
 * most one mBluetoothGatt is held.
 */
package com.renvedor.hiband_v3.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renvedor.hiband_v3.utils.L;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class BluetoothHelper {
    /**
     * Message codes 12 to 19 are distinct. REQUEST_ENABLE_BT (11) is the request code that
     * openBluetooth(Activity) passes to startActivityForResult.
     */
    public final static int BLUETOOTH_DEVICE_FOUND = 12;               //发现蓝牙设备
    public final static int BLUETOOTH_DEVICE_CONNECTED = 13;           //连接成功
    public final static int BLUETOOTH_DEVICE_DISCONNECTED = 14;        //连接断开
    public final static int BLUETOOTH_DATA_RECEIVED = 15;              //接收到数据
    public final static int BLUETOOTH_STATE_SCAN_ING = 16;             //蓝牙扫描ing
    public final static int BLUETOOTH_STATE_SCAN_END = 17;             //蓝牙扫描结束
    public final static int BLUETOOTH_STATE_ENABLED = 18;              //蓝牙已开启
    public final static int BLUETOOTH_STATE_DISABLED = 19;             //蓝牙已关闭
    public static final int REQUEST_ENABLE_BT = 11;                    //请求打开蓝牙码
    public BluetoothAdapter mBluetoothAdapter;
    public  BluetoothGatt mBluetoothGatt;

    private final static String TAG = "BluetoothHelper";
    public static BluetoothHelper bleHelper;
    public ScanListener mScanListener;
    public BluetoothManager bluetoothManager;
    String mac;
    /**
     * Static, so it is shared by all callers. Only the two-argument startScanLeDevice sets it to
     * true.
     */
    public static boolean mScanning;
    Context context;
    /**
     * Handler() binds to the looper of the thread that constructs the helper, and the timed scan
     * stops run on that thread.
     */
    Handler mHandler = new Handler();

    public void setScanListener(ScanListener mScanListener) {
        this.mScanListener = mScanListener;
    }


    private BluetoothHelper(Context mContext) {
        this.context = mContext;
        initialize();
    }

    /**
     * Creates the single instance lazily under the class lock. The Context passed on later calls
     * is ignored.
     */
    public static synchronized BluetoothHelper inistance(Context context) {
        if (bleHelper == null) {
            bleHelper = new BluetoothHelper(context);
        }
        return bleHelper;
    }

    /**
     * Returns false, after a toast, when the device lacks the BLE feature. It also returns false
     * when no manager or adapter is available. The manager is cached after the first success, but
     * the adapter is fetched again on every call.
     */
    public boolean initialize() {
        boolean b = true;
        if (!context.getPackageManager().hasSystemFeature(

                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, "蓝牙不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return b;
    }

    private static final long SCAN_PERIOD = 5000;

    /**
     * The stop of the scan running now, cancelled when another scan starts.
     */
    private Runnable stopScan;

    public void startScanLeDevice(final LeScanCallback leScanCallback) {
        // Calls bletoothIsOpen on the static instance, which is this same object when the helper
        // came from inistance. Unlike the two-argument overload, this one leaves mScanning
        // unchanged when starting.
        if (mBluetoothAdapter != null && bleHelper.bletoothIsOpen()) {
            // Stops scanning after a pre-defined scan period.
            //设置扫描的时间
            mHandler.removeCallbacks(stopScan);
            mHandler.postDelayed(stopScan = new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(leScanCallback);
                    if (mScanListener != null) {
                        mScanListener.onScanListener(mScanning);
                    }
                }
            }, SCAN_PERIOD);
            // The stop runs SCAN_PERIOD (5000 ms) later with the same callback object. stopLeScan
            // needs that object to identify this scan.
            mBluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    /**
     * The stop is posted for 10000 ms whether enable is true or false, so the listener still gets
     * false after 10 s. Each call cancels the stop an earlier call posted and posts its own.
     */
    public void startScanLeDevice(boolean enable, final LeScanCallback mLeScanCallback) {
        if (mBluetoothAdapter != null && bleHelper.bletoothIsOpen()) {
            // Stops scanning after a pre-defined scan period.
            //设置扫描的时间
            mHandler.removeCallbacks(stopScan);
            mHandler.postDelayed(stopScan = new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    if (mScanListener != null) {
                        mScanListener.onScanListener(mScanning);
                    }
                }
            }, 10000);
            // With enable false the scan stops at once, and the stop posted above stays pending.
            if (enable) {
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    public void stopScanLeDevice(final LeScanCallback leScanCallback) {
        // A null callback does nothing. The pending stopScan is not cancelled, so the listener is
        // still told false when the timer ends.
        if (leScanCallback != null) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    public boolean connect(final String address, BluetoothGattCallback mGattCallback) {

        // Returns false for a null or empty address, for a disabled adapter, or when
        // getRemoteDevice yields null. A true result only means a connection attempt was started.
        if (address == null || TextUtils.isEmpty(address)) {
            return false;
        }
        // A missing adapter triggers one more initialize, and the log line follows whether or not
        // that succeeded.
        if (mBluetoothAdapter == null) {
            initialize();
            Log.e(TAG,
                    "BluetoothAdapter not initialized or unspecified address.");
        }
        L.e(TAG, mBluetoothAdapter.isEnabled() + "");
        if (mBluetoothAdapter.isEnabled()) {
            // Closing first releases any previous client, so two GATT clients are never open at
            // once. It also sets the state to disconnected before the state becomes connecting
            // below.
            close();
            final BluetoothDevice device = mBluetoothAdapter
                    .getRemoteDevice(address);
            if (device == null) {
                L.e(TAG, "Device not found.  Unable to connect.");
                return false;
            }
            // autoConnect false asks for a direct connection. Results arrive on mGattCallback, and
            // the state is set to STATE_CONNECTING here before any callback.
            mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
            Log.e(TAG, "Trying to create a new connection.");
            BLEService.mConnectionState = BluetoothGatt.STATE_CONNECTING;
            Log.e(TAG, "connect--mConnectionState1");
            return true;
        }
        return false;
    }

    /**
     * Closes the current GATT client, if any, and marks the connection state as disconnected.
     */
    public void close() {
        // The state is written even when there is no client to close.
        BLEService.mConnectionState = BluetoothGatt.STATE_DISCONNECTED;
        L.e(TAG, "mBluetoothGatt closed");
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public void disconnect() {
        // Unlike close, this keeps mBluetoothGatt. The state is set to disconnected even when the
        // early return is taken.
        BLEService.mConnectionState = BluetoothGatt.STATE_DISCONNECTED;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            L.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }


    /*
     * 清除缓存
     */
    public boolean refreshDeviceCache() {
        boolean b = false;
        if (mBluetoothGatt != null) {
            try {
                BluetoothGatt localBluetoothGatt = mBluetoothGatt;
                // refresh is looked up by name on the client's runtime class. A missing method or
                // any invocation failure is caught, and the result then stays false.
                Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    b = ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
                }
            } catch (Exception localException) {
                Log.i(TAG, "An exception occured while refreshing device");
            }
        }

        return b;
    }

    /**
     * 判断蓝牙是否开启
     */
    public boolean isEnable() {
        // Has no null check, so it needs a prior successful initialize. bletoothIsOpen also
        // accepts a null adapter.
        return this.mBluetoothAdapter.isEnabled();
    }

    /**
     * 打开蓝牙
     */
    public void openBluetooth(Activity context) {
        //请求打开蓝牙
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's answer comes back to that activity's onActivityResult with REQUEST_ENABLE_BT.
        context.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }


    public boolean openBluetooth() {
        // Asks the adapter to turn on without a user dialog. The result reports whether the
        // request was accepted.
        return mBluetoothAdapter.enable();
    }

    /**
     * 获取与手机配对的设备
     */
    public List<BluetoothDevice> getMatched() {
        // Copies the bonded set into a new list, which is empty when nothing is bonded.
        List<BluetoothDevice> devicelist = new ArrayList<BluetoothDevice>();
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        if (devices.size() > 0) {
            for (BluetoothDevice device : devices) {
                devicelist.add(device);
            }
        }
        return devicelist;
    }

    //选中与其配对
    public static void bound(BluetoothDevice device) throws IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
        // createBond is invoked by reflection, and every reflection exception is passed to the
        // caller.
        Method method = BluetoothDevice.class.getMethod("createBond");
        method.invoke(device);

    }

    /**
     * 判断蓝牙是否打开
     */
    public boolean bletoothIsOpen() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * 取消绑定
     */
    public void removePairDevice(final String mBluetoothDeviceAddress) {
        if (bletoothIsOpen()) {
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            for (Iterator<BluetoothDevice> iterator = bondedDevices.iterator(); iterator.hasNext(); ) {
                BluetoothDevice bluetoothDeviceter = iterator.next();
                String macAddress = bluetoothDeviceter.getAddress();
                // Every bonded device whose address equals the given string exactly, case
                // included, is unbonded. Each bonded address is logged whether it matched or not.
                if (macAddress != null && !TextUtils.isEmpty(macAddress) && macAddress.equals(mBluetoothDeviceAddress)) {
                    this.unpairDevice(bluetoothDeviceter);
                }
                L.i("logloglog", "bondedDevices--" + macAddress);
            }
        }
    }

    /**
     * 取消绑定
     */
    private void unpairDevice(final BluetoothDevice device) {
        try {
            // Failures of the reflective removeBond call are logged and swallowed, so callers get
            // no signal.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public interface ScanListener {
        void onScanListener(boolean scanning);
    }
}
