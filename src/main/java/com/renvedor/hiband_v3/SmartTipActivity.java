/*
 * Edits the smart alert settings: a master anti-loss switch, plus push, voice and vibrate switches
 * stored as 1/0 ints in MySharedPf. The master switch shows or hides the detail panel and, when
 * the band is connected, updates the shared App ancs model, writes a ProSetANCS packet to the band
 * on a worker thread and shows a loading dialog. BLEReceiver closes that dialog when a data
 * broadcast with what 96 arrives. Push, voice and vibrate keep one rule between them: turning
 * voice or vibrate on forces push on, and turning push off clears both.
 */
package com.renvedor.hiband_v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetANCS;
import com.renvedor.hiband_v3.model.Ancs;
import com.renvedor.hiband_v3.myview.LoadDataDialog;

public class SmartTipActivity extends BaseActivity implements
        View.OnClickListener {


    /**
     * Shown before the ANCS write starts and dismissed only by the reply broadcast in BLEReceiver.
     */
    private LoadDataDialog loadDataDialog;
    private ToggleButton tog_enable;
    private ToggleButton tog_viberate_enable;
    private ToggleButton tog_voice_enable;
    private ToggleButton tog_push_enable;

    private MySharedPf mySharedPf;
    private ViewGroup lySetView;
    private BLEService mService = null;

    BLEReceiver bleReceiver;
    /**
     * The same Ancs object the App holds, so setLossEnable here is what SmartLossActivity reads in
     * its onStart.
     */
    private Ancs ancs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_tip);
        loadDataDialog = new LoadDataDialog(this);
        titlebar_title.setText(R.string.intelligent_alarm);
        titlebar_btnleft.setOnClickListener(this);
        lySetView = (LinearLayout) findViewById(R.id.lySetView);
        tog_enable = (ToggleButton) findViewById(R.id.tog_enable);
        tog_viberate_enable = (ToggleButton) findViewById(R.id.tog_viberate_enable);
        tog_voice_enable = (ToggleButton) findViewById(R.id.tog_voice_enable);
        tog_enable.setOnClickListener(this);
        tog_push_enable = (ToggleButton) findViewById(R.id.tog_push_enable);
        tog_push_enable.setOnClickListener(this);
        tog_viberate_enable.setOnClickListener(this);
        tog_voice_enable.setOnClickListener(this);
        mySharedPf = MySharedPf.getInstance(this);
        ancs = App.getInstance().ancs;
        // A stored value of 1 means on; any other value sets the toggle off.
        if (mySharedPf.getInt("viberate") == 1) {
            tog_viberate_enable.setChecked(true);
        } else {
            tog_viberate_enable.setChecked(false);
        }
        if (mySharedPf.getInt("voice") == 1) {
            tog_voice_enable.setChecked(true);
        } else {
            tog_voice_enable.setChecked(false);
        }
        if(mySharedPf.getInt("push") == 1){
            tog_push_enable.setChecked(true);
        }else{
            tog_push_enable.setChecked(false);
        }
        // Only the on case calls setChecked; otherwise tog_enable keeps its layout state while the
        // panel is hidden.
        if (ancs.getLossEnable() == 1) {
            tog_enable.setChecked(true);
            lySetView.setVisibility(View.VISIBLE);
        } else {
            lySetView.setVisibility(View.INVISIBLE);
        }
        bleReceiver = new BLEReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
        // From API 33 registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED limits the
        // receiver to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bleReceiver, filter);
        }
        mService = BLEService.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btnleft:
                this.finish();
                break;
            case R.id.tog_push_enable:
                boolean pushChecked = tog_push_enable.isChecked();
                // Turning push off also clears voice and vibrate in both the UI and the prefs, so
                // push off with voice 1 and vibrate 1 leaves all three at 0.
                if(! pushChecked){
                    tog_voice_enable.setChecked(false);
                    mySharedPf.setInt("voice",0);
                    tog_viberate_enable.setChecked(false);
                    mySharedPf.setInt("viberate",0);
                }
                mySharedPf.setInt("push",pushChecked ? 1 : 0);
                break;
            case R.id.tog_voice_enable:
                boolean voiceChecked = tog_voice_enable.isChecked();
                // Turning voice on while push is off switches push on too; turning voice off
                // leaves push as it is.
                if(voiceChecked && !tog_push_enable.isChecked()){
                    tog_push_enable.setChecked(true);
                    mySharedPf.setInt("push",1);
                }

                mySharedPf.setInt("voice",voiceChecked ? 1 : 0);
                break;
            case R.id.tog_viberate_enable:
                boolean vibrateChecked = tog_viberate_enable.isChecked();
                // Same rule as voice: vibrate on forces push on, vibrate off leaves push
                // unchanged.
                if(vibrateChecked && !tog_push_enable.isChecked()){
                    tog_push_enable.setChecked(true);
                    mySharedPf.setInt("push",1);
                }
                mySharedPf
                        .setInt("viberate", vibrateChecked ? 1
                                : 0);
                break;
            case R.id.tog_enable:
                // final so the worker thread below can read it.
                final boolean isChecked = tog_enable.isChecked();
                if (isChecked) {
                    lySetView.setVisibility(View.VISIBLE);
                } else {
                    lySetView.setVisibility(View.INVISIBLE);
                }
                // When not connected only the panel visibility changes; ancs and isOpen keep their
                // old values and no dialog is shown.
                if (mService != null) {
                    // 4 = connected
                    if (BLEService.mConnectionState == 4) {
                        loadDataDialog.show();
                        new Thread() {
                            public void run() {
                                try {
                                    mySharedPf.getInt("isWrist");
                                    // The flag is set on the shared model before the packet is
                                    // built from it, so the packet carries the new value.
                                    ancs.setLossEnable(isChecked ? 1 : 0);
                                    ProSetANCS proSetANCS = new ProSetANCS(ancs, 0);
                                    mService.writeRXCharacteristic(proSetANCS.create());
                                    // isOpen is saved only after the write call returns; if the
                                    // write throws, the catch skips it.
                                    mySharedPf.setInt("isOpen", isChecked ? 1
                                            : 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onDestroy() {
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

    class BLEReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("HIBAND_V3_ACTION_DATA_AVAILABLE")) {
                DataAdapter dataAdapter = (DataAdapter) intent
                        .getSerializableExtra("dataAdapter");
                // 96 = reply to the ANCS setting write
                if (dataAdapter.what == 96) {
                    loadDataDialog.dismiss();

                }
            }
        }
    }




}
