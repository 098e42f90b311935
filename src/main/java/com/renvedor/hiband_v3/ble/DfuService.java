package com.renvedor.hiband_v3.ble;

import android.app.Activity;

import com.renvedor.hiband_v3.Firmware_nordicUpgradeActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Firmware upload service started by Firmware_nordicUpgradeActivity through DfuServiceInitiator.
 * The library does the whole upload; this class only names the screen its notification opens.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return Firmware_nordicUpgradeActivity.class;
    }
}
