// Stand-in for the OTA SDK's device description, sent to the server with each check.
package com.redstone.ota.callback;

public interface IDeviceInfoCallback {

    String getManufacturer();

    String getModel();

    String getDeviceId();

    String getCarrier();

    /** The firmware the device runs; only a newer one is offered. */
    String getFirmwareVersion();

    String getSystemReleaseVersion();
}
