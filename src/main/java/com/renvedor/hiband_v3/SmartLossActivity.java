/*
 * Shows the find-device screen: a connection picture with a spinning search image, an RSSI
 * readout, the anti-loss on/off status, a button that sends a find command to the band, and an
 * entry to the alert settings screen. Connection status and signal strength arrive as broadcasts,
 * and BLEReceiver applies them to the views. The BLEService singleton and its static connection
 * state decide both the connected look set in onCreate and whether the find command is sent; state
 * 4 is treated as connected. The status text is reread from the shared App ancs model on each
 * onStart, so changes made in SmartTipActivity show when this screen returns.
 */
package com.renvedor.hiband_v3;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.ProFindBracelet;
import com.renvedor.hiband_v3.model.Ancs;

public class SmartLossActivity extends BaseActivity implements
        View.OnClickListener, Handler.Callback {

    private TextView txt_find_bracelet;
    private TextView txt_tips;
    private LinearLayout ly_smart_tip;
    private TextView txt_rssi;
    private TextView txt_status;
    private ImageView img_lost;
    private ImageView loading_img;

    /**
     * Created on the main thread in onCreate, so runnables posted to it from worker threads run on
     * the UI thread.
     */
    private Handler mhandler;
    Animation animation;
    private MyThread myThread;

    private BLEService mService = null;
    BluetoothAdapter bluetoothAdapter;
    BLEReceiver bleReceiver;

    private Ancs ancs;
    BluetoothAdapter.LeScanCallback leScanCallback;
    String macAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_loss);
        // The tips string uses semicolons as line separators, so "a;b" is shown as two lines "a"
        // and "b".
        String info = getResources().getString(
                R.string.find_device_tips);
        ((TextView) findViewById(R.id.txt_tips)).setText(info
                .replace(";", "\n"));
        txt_find_bracelet = (TextView) findViewById(R.id.txt_find_bracelet);
        ly_smart_tip = (LinearLayout) findViewById(R.id.lySmartTip);
        txt_tips = (TextView) findViewById(R.id.txt_tips);
        img_lost = (ImageView) findViewById(R.id.img_lost);
        loading_img = (ImageView) findViewById(R.id.searchImg);
        txt_rssi = (TextView) findViewById(R.id.txt_rssi);
        txt_status = (TextView) findViewById(R.id.txt_status);
        txt_find_bracelet.setOnClickListener(this);
        ly_smart_tip.setOnClickListener(this);
        titlebar_title.setText(R.string.find_device);

        titlebar_btnleft.setOnClickListener(this);
        bleReceiver = new BLEReceiver();
        mhandler = new Handler(this);

        animation = AnimationUtils.loadAnimation(this, R.anim.search);
        IntentFilter filter = new IntentFilter();
        filter.addAction("HIBAND_V3_CURRENT_BLUE_STATUE");
        filter.addAction("HIBAND_V3_ACTION_CURRENT_RSSI");
        // Registered here and unregistered in onDestroy, so status and RSSI broadcasts update the
        // views for the whole life of the screen.
        registerReceiver(bleReceiver, filter);
        mService = BLEService.getInstance();
        if (mService != null) {
            // 4 = connected
            if (BLEService.mConnectionState == 4) {
                img_lost.setImageResource(R.drawable.lost_img1);
                loading_img.setVisibility(View.VISIBLE);
                loading_img
                        .startAnimation(animation);

                // MyThread is started only when the band is connected at creation; onDestroy stops
                // it.
                myThread = new MyThread();
                myThread.start();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // ancs is read again on every onStart, so returning from SmartTipActivity shows the value
        // set there.
        ancs = App.getInstance().ancs;
        // Any value other than 1 counts as off.
        if (ancs.getLossEnable() == 1) {
            txt_status.setText(R.string.open);
        } else {
            txt_status.setText(R.string.close);
        }
    }

    @Override
    protected void onDestroy() {
        if (myThread != null) {
            // Clearing the flag lets the loop end after its current sleep of up to one second; the
            // thread is not interrupted.
            myThread.stopThread();
            myThread = null;
        }
        try {
            unregisterReceiver(bleReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btnleft:
                finish();
                break;
            case R.id.txt_find_bracelet:
                if (mService != null) {
                    if (BLEService.mConnectionState == 4) {
                        txt_tips.setVisibility(View.VISIBLE);
                        // The BLE write runs off the UI thread; txt_tips was already made visible
                        // on the UI thread before this thread starts.
                        new Thread() {
                            public void run() {
                                try {
                                    ProFindBracelet proFindBracelet = new ProFindBracelet();
                                    mService.writeRXCharacteristic(proFindBracelet.create());
                                    // Posting through mhandler hides the tip on the UI thread
                                    // three seconds after the write returns; if the write throws,
                                    // the post is skipped and the tip stays visible.
                                    mhandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            txt_tips.setVisibility(View.INVISIBLE);
                                        }
                                    }, 3000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
                break;
            case R.id.lySmartTip:
                Intent intent = new Intent(this, SmartTipActivity.class);
                // The status line is refreshed by onStart when this screen comes back to the
                // foreground.
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    class BLEReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("HIBAND_V3_ACTION_CURRENT_RSSI")) {
                // -1 is shown when the broadcast lacks the extra, giving "Rssi:-1".
                int rssi = intent.getIntExtra("currentRssi", -1);
                txt_rssi.setText("Rssi:" + rssi);
            } else if (action.equals("HIBAND_V3_CURRENT_BLUE_STATUE")) {
                // Status values other than 0 and 4 leave the views as they are.
                int current_blue_status = intent.getIntExtra("bleStatus", -1);
                // 0 = disconnected, 4 = connected
                if (current_blue_status == 0) {
                    img_lost.setImageResource(R.drawable.lost_img1_dis);
                    loading_img.setVisibility(View.INVISIBLE);
                    loading_img.clearAnimation();
                    txt_rssi.setText(R.string.txt_disconnect);
                } else if (current_blue_status == 4) {
                    img_lost.setImageResource(R.drawable.lost_img1);
                    loading_img.setVisibility(View.VISIBLE);
                    loading_img
                            .startAnimation(animation);
                }
            }
        }
    }
 private class MyThread extends Thread {
        /**
         * volatile because stopThread writes it on the UI thread while run reads it on this
         * thread; without it the loop might never see the change.
         */
        volatile boolean isRuning = true;

        public MyThread() {
            super();
        }

        public void stopThread() {
            isRuning = false;
        }

        @Override
        public void run() {
            super.run();
            while (isRuning) {
                if (mService != null) {
                    if (BLEService.mConnectionState == 4) {
                    }
                }
                try {
                    // The sleep paces the loop at about one pass per second; an interruption is
                    // swallowed and the loop continues while the flag stays true.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }

        }
    }
}
