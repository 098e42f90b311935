/*
 * Edits the user's sex and pushes it to the band. The User comes in as an Intent extra, and the
 * radio buttons change its sex field only in memory. Save writes that field to the database and
 * sends a ProSetInfoo packet through the bound BLE service on a background thread. The screen
 * returns RESULT_OK only when a HIBAND_V3_ACTION_DATA_AVAILABLE broadcast arrives with a
 * DataAdapter whose what equals 2. Back and Cancel return RESULT_CANCELED.
 */
package com.renvedor.hiband_v3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetInfoo;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.sql.SqlHelper;

public class SexActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton radio_girl, radio_boy;
    private TextView btnSave, btnCancel;

    private SqlHelper sqlHelper;
    private User u;
    BLEReceiver bleReceiver;
    DBSmartbandData db;

    private BLEService mService = null;//uart service

    /**
     * Holds the bound service between connect and disconnect callbacks. It stays null until
     * binding completes, which Save checks for.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((BLEService.LocalBinder) rawBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex);

        titlebar_btnleft.setOnClickListener(this);
        titlebar_title.setText(R.string.setting_gender);

        sqlHelper = new SqlHelper(this);

        radio_girl = (RadioButton) findViewById(R.id.radio_girl);
        radio_boy = (RadioButton) findViewById(R.id.radio_boy);
        radio_boy.setOnClickListener(this);
        radio_girl.setOnClickListener(this);

        btnSave = (TextView) findViewById(R.id.btnSave);
        btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // The caller passes the User as a Serializable extra under "user". Its sex (0 girl,
        // anything else boy) selects the starting radio button.
        u = (User) getIntent().getSerializableExtra("user");
        if (u.getSex() == 0) {
            radio_girl.setChecked(true);
        } else {
            radio_boy.setChecked(true);
        }

        // Binding with BIND_AUTO_CREATE starts the service if it is not running. The matching
        // unbind is in onDestroy.
        Intent bindIntent = new Intent(this, BLEService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        //注册公共广播接收器
        bleReceiver = new BLEReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bleReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btnleft:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btnSave:
                // Save does not finish the screen itself. It waits for the band's reply to arrive
                // through BLEReceiver.
                new Thread() {
                    @Override
                    public void run() {
                        // Whatever sex the radio buttons last set is stored as a string.
                        sqlHelper.updateUser("sex", "" + u.getSex());
                        // The field is read once into a local so a disconnect between the null
                        // check and the write cannot change it.
                        BLEService service = mService;
                        // the service may not be bound yet
                        if (service != null) {
                            service.writeRXCharacteristic(new ProSetInfoo(u).create());
                        }
                    }
                }.start();


                break;
            case R.id.radio_girl:
                u.setSex(0);
                break;
            case R.id.radio_boy:
                u.setSex(1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The service is unbound and the receiver unregistered here, pairing with onCreate. An
        // "Receiver not registered" IllegalArgumentException is swallowed, and any other is
        // rethrown.
        unbindService(mServiceConnection);
        try {
            unregisterReceiver(bleReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                //ignore
            } else {
                throw e;
            }
        }

        super.onDestroy();
    }

    /**
     * Listens for data broadcasts from the BLE side. Only a DataAdapter with what == 2 is treated
     * as confirmation: the screen sets RESULT_OK and closes, which makes the caller reload the
     * user.
     */
    class BLEReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("HIBAND_V3_ACTION_DATA_AVAILABLE")) {
                final DataAdapter dataAdapter = (DataAdapter) intent.getSerializableExtra("dataAdapter");
                if (dataAdapter.what == 2) {
                    SexActivity.this.setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

}
