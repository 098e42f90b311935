// Stand-in for the OTA SDK's check listener: the steps of asking the server for a newer firmware.
package com.redstone.ota.callback;

import com.redstone.ota.main.RsFwUpdatePackage;

public interface RsCheckRequestCallback {

    void onStart();

    void onCancelled();

    /** The request is under way. */
    void onLoading();

    /** The server offers a firmware newer than the device's. */
    void onSuccess(RsFwUpdatePackage updatePackage);

    /** @param error one of the RsOtaAgent ERROR_ codes */
    void onFailure(int error);
}
