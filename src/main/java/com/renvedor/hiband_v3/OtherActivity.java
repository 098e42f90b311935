/*
 * Turns notification forwarding for individual messaging apps on or off. The switches are loaded
 * from the Ancs object held by App. Every tap changes that shared object in memory and sends it to
 * the band as a ProSetANCS packet over the BLE service. Which rows appear depends on the device
 * language.
 */
package com.renvedor.hiband_v3;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.ProSetANCS;
import com.renvedor.hiband_v3.model.Ancs;
import com.renvedor.hiband_v3.sql.SqlHelper;

import java.util.Locale;

public class OtherActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton facebook_tog, twitter_tog, qq_tog, wechat_tog;
    private BLEService mService;
    private SqlHelper sqlHelper;
    private Ancs ancs;
    private View qq_lin, qq_line;
    private View faceb_lin, faceb_line;
    private View whata_lin, whata_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        // This is the App-held instance, so flag changes made here stay visible to the rest of the
        // process.
        ancs = App.getInstance().ancs;
        mService = BLEService.getInstance();
        sqlHelper = new SqlHelper(this);

        titlebar_title.setText(R.string.other_remind);
        titlebar_btnleft.setOnClickListener(this);

        qq_lin = findViewById(R.id.qq_lin);
        qq_line = findViewById(R.id.qq_line);

        faceb_lin = findViewById(R.id.faceb_lin);
        faceb_line = findViewById(R.id.faceb_line);
        whata_lin = findViewById(R.id.whata_lin);
        whata_line = findViewById(R.id.whata_line);
        Locale l = getResources().getConfiguration().locale;
        // For a Chinese locale ("zh" language code) the Facebook and WhatsApp rows and their
        // dividers are hidden. For every other locale only the QQ row is hidden. WeChat shows in
        // both cases.
        if (l.getLanguage().endsWith("zh")) {
            faceb_lin.setVisibility(View.GONE);
            faceb_line.setVisibility(View.GONE);
            whata_lin.setVisibility(View.GONE);
            whata_line.setVisibility(View.GONE);
        } else {
            qq_lin.setVisibility(View.GONE);
            qq_line.setVisibility(View.GONE);
        }
        facebook_tog = (ToggleButton) findViewById(R.id.facebook_tog);
        twitter_tog = (ToggleButton) findViewById(R.id.twitter_tog);
        qq_tog = (ToggleButton) findViewById(R.id.qq_tog);
        wechat_tog = (ToggleButton) findViewById(R.id.wechat_tog);
        facebook_tog.setChecked(ancs.getFacebookEnable() == 1);
        // The toggle with id twitter_tog reads and writes the Whatapp flag of Ancs.
        twitter_tog.setChecked(ancs.getWhatappEnable() == 1);
        wechat_tog.setChecked(ancs.getWechatEnable() == 1);
        qq_tog.setChecked(ancs.getQqEnable() == 1);
        facebook_tog.setOnClickListener(this);
        twitter_tog.setOnClickListener(this);
        qq_tog.setOnClickListener(this);
        wechat_tog.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btnleft:
                finish();
                break;
            case R.id.facebook_tog:
                // Each flag is stored as 1 for on and 0 for off, matching the == 1 checks used
                // when the switches are loaded.
                if (facebook_tog.isChecked()) {
                    ancs.setFacebookEnable(1);
                } else {
                    ancs.setFacebookEnable(0);
                }
                setReminds();
                break;
            case R.id.twitter_tog:
                if (twitter_tog.isChecked()) {
                    ancs.setWhatappEnable(1);
                } else {
                    ancs.setWhatappEnable(0);
                }
                setReminds();
                break;
            case R.id.wechat_tog:
                if (wechat_tog.isChecked()) {
                    ancs.setWechatEnable(1);
                } else {
                    ancs.setWechatEnable(0);
                }
                setReminds();
                break;
            case R.id.qq_tog:
                if (qq_tog.isChecked()) {
                    ancs.setQqEnable(1);
                } else {
                    ancs.setQqEnable(0);
                }
                setReminds();
                break;
        }
    }

    /**
     * Every toggle change sends the whole Ancs state, not only the changed flag. The send runs on
     * a new thread so the BLE write stays off the UI thread.
     */
    private void setReminds() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // When no BLE service instance exists, the packet is silently dropped while the
                // in-memory flag keeps the new value.
                if (mService != null) {
                    mService.writeRXCharacteristic(new ProSetANCS(ancs, 0).create());
                }
            }
        }.start();
    }
}
