/*
 * Shows the device settings menu and sends each row tap to its own screen. For the unit and time
 * rows it first looks up the connected device's stored record, so that the current setting can go
 * along as an intent extra.
 */
package com.renvedor.hiband_v3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.Device;
import com.renvedor.hiband_v3.sql.DBSmartbandData;

/**
 * Device settings hub behind the menu's device entry: bind the band, distance unit, time format,
 * find the band and firmware update. Each row opens its screen.
 */
public class DeviceManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opened once in onCreate and queried on each unit or time tap, so the passed value reflects
     * the record at tap time.
     */
    private DBSmartbandData db;
    private MySharedPf mySharedPf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        // titlebar_title and titlebar_btnleft come from BaseActivity; the back button shares this
        // class's click handler with the five rows.
        titlebar_title.setText(R.string.left_device_manage);
        titlebar_btnleft.setOnClickListener(this);

        db = new DBSmartbandData(this);
        mySharedPf = MySharedPf.getInstance(this);

        findViewById(R.id.band_lin).setOnClickListener(this);
        findViewById(R.id.unit_lin).setOnClickListener(this);
        findViewById(R.id.time_lin).setOnClickListener(this);
        findViewById(R.id.find_lin).setOnClickListener(this);
        findViewById(R.id.update_lin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the back button and every row; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.titlebar_btnleft:
                finish();
                break;
            case R.id.band_lin:
                startActivity(new Intent(this, DeviceBandInfoActivity.class));
                break;
            case R.id.unit_lin: {
                // The unit screens show the stored choice they are given. The bound band's row
                // holds it; without a row the unit preference does.
                Device device = db.queryDeviceInfo(mySharedPf.getInt("connectDeviceId"));
                Intent intent = new Intent(this, UnitActivity.class);
                intent.putExtra("unit_inch", device != null ? device.getUnit_inch() : mySharedPf.getInt("unit_inch"));
                startActivity(intent);
                break;
            }
            case R.id.time_lin: {
                // Unlike the unit row, there is no preference fallback here: with no device row
                // the time screen receives 0.
                Device device = db.queryDeviceInfo(mySharedPf.getInt("connectDeviceId"));
                Intent intent = new Intent(this, UnitTimeActivity.class);
                intent.putExtra("unit_time", device != null ? device.getUnit_time() : 0);
                startActivity(intent);
                break;
            }
            case R.id.find_lin:
                startActivity(new Intent(this, SmartLossActivity.class));
                break;
            case R.id.update_lin:
                startActivity(new Intent(this, UpdateActivity.class));
                break;
        }
    }
}
