/*
 * Uploads a firmware package to the band with the Nordic DFU library and shows its progress in a
 * round bar and a status line. onCreate stores ble_mode 2, closes bleHelper and starts the upload
 * of the cached update.zip to the saved device address. It also arms two timers that read
 * upgradestatus: the progress listener moves that status along, onError retries the upload, and
 * onTransferCompleted marks success. The listener is registered only between onResume and onPause.
 * A broadcast with action "action.dfu.start_v3" starts the upload again.
 */
package com.renvedor.hiband_v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.DfuService;
import com.renvedor.hiband_v3.myview.RoundProgressBar;
import com.renvedor.hiband_v3.utils.L;
import com.renvedor.hiband_v3.utils.SharedUtil;
import com.renvedor.hiband_v3.utils.SysUtil;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class Firmware_nordicUpgradeActivity extends BaseActivity {

    private static final String TAG = "DfuActivity";

    private RoundProgressBar progressBar;// 圆形进度条
    private String path = "";// 升级文件的升级路径
    private TextView dufStatus;// 升级进度提示
    /**
     * Progress of the upload: START_UPGRAD (4) until the first progress callback, then UPGRADING
     * (5); UPGRADE_FAULT (6) after onError and UPGRADE_SUCCESS (7) after onTransferCompleted. Both
     * timeout runnables decide from this value.
     */
    private int upgradestatus = START_UPGRAD;// 未升级
    private static int START_UPGRAD = 4;
    private static int UPGRADING = 5;
    private static int UPGRADE_FAULT = 6;
    private static int UPGRADE_SUCCESS = 7;
    private boolean isUpload = false;
    /**
     * Created while the activity is constructed, so its runnables run on the main thread; it holds
     * the two timeouts, and onDestroy removes them.
     */
    Handler mHandler = new Handler();
    /**
     * Points to the most recently created screen; it is set in onCreate and onDestroy does not
     * clear it.
     */
    public static Firmware_nordicUpgradeActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Keeps the display awake so the screen stays up for the whole upload.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.firmwareupgrade_activity);
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        dufStatus = (TextView) findViewById(R.id.txt_des);
        IntentFilter dfuifcont = new IntentFilter();
        dfuifcont.addAction("action.dfu.start_v3");
        // Unregistered in onDestroy.
        registerReceiver(myrecevier, dfuifcont);
        // 18 while this screen runs. onTransferCompleted and the timeouts set it back to 1.
        BLEService.stepCurrent = 18;
        checkUpdateMode();
        // After 60 s the screen closes if no progress has arrived yet or the last event was an
        // error; after 5 min it closes unless the upload has succeeded.
        mHandler.postDelayed(timeoutRunnable, 60 * 1000);
        mHandler.postDelayed(uploadTimeoutRunnable, 5 * 60 * 1000);
    }

    /**
     * 检查升级信息，确定是否开始升级
     */
    private void checkUpdateMode() {
        // ble_mode becomes 2 here; it goes back to 0 at 100 % progress, on success or at the 60 s
        // timeout, and is set to 2 again at the 5 min timeout.
        SharedUtil.setParam(this, "ble_mode", 2);
        // The regular connection is closed before the DFU service connects to the same address.
        bleHelper.close();
        startUpdate();
    }

    /**
     * 设备接入升级模式，开始升级工作
     */
    private void startUpdate() {

        String mMacAddress = App.getInstance().mySharedPf.getString("deviceAddress");
        // The package is always update.zip in the app's cache directory.
        path = "/data/data/com.renvedor.hiband_v3/cache" + File.separator + "update.zip";
        if (!TextUtils.isEmpty(path)) {
            L.e(TAG, "----" + SysUtil.fileIsExists(path));
        }
        // An upload starts only if the file exists. keepBond and forceDfu are off, and buttonless
        // Secure DFU without bond sharing is enabled so the library can switch the running
        // firmware into DFU mode.
        if (!TextUtils.isEmpty(path) && SysUtil.fileIsExists(path)) {
            L.e(TAG, "path--" + path);
            L.e(TAG, "macAddress--" + mMacAddress);
            final DfuServiceInitiator starter = new DfuServiceInitiator(mMacAddress)
                    .setDeviceName("CUBOT V3")
                    .setKeepBond(false)
                    .setForceDfu(false)
                    .setPacketsReceiptNotificationsEnabled(true)
                    .setPacketsReceiptNotificationsValue(0)
                    .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                    .setZip(path);
            // 开始升级工作
            starter.start(this, DfuService.class);

        } else {
            // Without a file no upload runs, and the stored update details are cleared.
            // upgradestatus then stays START_UPGRAD, so the 60 s timeout closes the screen.
            SharedUtil.setParam(ct, "check_version", "");
            // 升级描述
            SharedUtil.setParam(ct, "verDescription", "");
            // 升级文件的大小
            SharedUtil.setParam(ct, "version_size", "");
            // 升级路径
            SharedUtil.setParam(ct, "dfu_path", "");
            // 未升级
            SharedUtil.setParam(ct, "show_update", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册升级进度的监听
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 解注册升级进度的监听
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    /**
     * Most callbacks post their text change with runOnUiThread; only onProgressChanged and onError
     * also change upgradestatus.
     */
    public DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            L.e(TAG, "onDeviceConnecting---" + deviceAddress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dufStatus.setText(R.string.dfu_status_connecting);
                }
            });
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            L.e(TAG, "onDfuProcessStarting---" + deviceAddress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dufStatus.setText(R.string.dfu_status_starting);
                }
            });
        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
            L.e(TAG, "onDfuProcessStarted---" + deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            L.e(TAG, "onEnablingDfuMode---" + deviceAddress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dufStatus.setText(R.string.dfu_status_switching_to_dfu);
                }
            });
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            L.e(TAG, "Validating…" + deviceAddress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dufStatus.setText(R.string.dfu_status_validating);
                }
            });
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            L.e(TAG, "onDeviceDisconnecting---");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dufStatus.setText(R.string.dfu_status_disconnecting);
                }
            });
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            dufStatus.setText(R.string.dfu_status_completed);
            // 延迟200ms后再处理升级完成
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTransferCompleted();
                }
            }, 200);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            L.e(TAG, "onDfuAborted---");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dufStatus.setText(R.string.dfu_status_aborted);
                }
            });
        }

        @Override
        public void onProgressChanged(String deviceAddress, final int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {

            L.e(TAG, "onProgressChangedprogress:" + percent + "%");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // percent runs from 0 to 100. The first call sets UPGRADING, so from then on
                    // the 60 s timeout no longer closes the screen.
                    progressBar.setProgress(percent);
                    dufStatus.setText("progress:" + percent + "%");
                    upgradestatus = UPGRADING;
                    if (percent == 100) {
                        // ble_mode is reset to 0 as soon as the transfer reaches 100 %, before
                        // onDfuCompleted arrives.
                        SharedUtil.setParam(ct, "ble_mode", 0);
                        L.e(TAG, "100---onDfuCompleted---");
                    }

                }
            });
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, final String message) {
            showToast("Upload failed: " + message);
            L.e(TAG, "onError---" + deviceAddress + "--" + error + "--" + errorType + "--" + message);
            // The status stays UPGRADE_FAULT until the retry reports progress. If that has not
            // happened when the 60 s timer fires, the screen closes.
            upgradestatus = UPGRADE_FAULT;
            // Every error starts the same upload again; the 5 min timeout still applies.
            startUpdate();
        }
    };

    public BroadcastReceiver myrecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "action.dfu.start_v3":
                    L.e(TAG, "进入DFU模式");
                    // Lets another component restart the upload once the band is in DFU mode.
                    startUpdate();
                    break;
            }

        }
    };

    /**
     * 显示消息
     *
     * @param message
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A normal back press sends a down and an up event, both with repeat count 0. Both are
        // consumed, so the user cannot leave during the upload; only repeated events from a held
        // key reach super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            L.e(TAG, "upgradestatus--" + upgradestatus);
            // UPGRADING and UPGRADE_SUCCESS are left alone here; those cases are covered by the 5
            // min timer or by the success path.
            if (upgradestatus == START_UPGRAD || upgradestatus == UPGRADE_FAULT) {
                L.e(TAG, "未进入升级模式");
                SharedUtil.setParam(ct, "ble_mode", 0);
                closeWithoutSuccess();
            }
        }
    };

    Runnable uploadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Everything except success counts as failure at this point, including an upload still
            // in progress.
            if (upgradestatus != UPGRADE_SUCCESS) {
                L.e(TAG, "升级失败");
                SharedUtil.setParam(ct, "ble_mode", 2);
                closeWithoutSuccess();
            }
        }
    };

    /** Closes the screen; the app connects to the bound band again, as after an upload. */
    private void closeWithoutSuccess() {
        // Leaves the DFU step 18 so that initData brings the service back to its normal flow.
        BLEService.stepCurrent = 1;
        BLEService.getInstance().initData();
        finish();
    }

    /**
     * 升级成功后的处理
     **/
    public void onTransferCompleted() {
        // The screen does not finish here. It opens MainActivity with navigate_flag 22. Because
        // the status is now UPGRADE_SUCCESS, neither timer will close this screen.
        showToast("success");
        BLEService.stepCurrent = 1;
        upgradestatus = UPGRADE_SUCCESS;
        SharedUtil.setParam(ct, "ble_mode", 0); //升级成功更新标志位
        Intent intentT = new Intent(this, MainActivity.class);
        intentT.putExtra("navigate_flag", 22);
        startActivity(intentT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, a pending timer could call finish and reset BLEService after the screen is
        // gone.
        mHandler.removeCallbacks(timeoutRunnable);
        mHandler.removeCallbacks(uploadTimeoutRunnable);
        if (myrecevier != null) {
            unregisterReceiver(myrecevier);
        }
    }
}
