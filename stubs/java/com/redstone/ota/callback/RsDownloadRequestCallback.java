// Stand-in for the OTA SDK's download listener: the steps of fetching an offered firmware.
package com.redstone.ota.callback;

public interface RsDownloadRequestCallback {

    void onStart();

    void onCancelled();

    void onLoading(long totalSize, long currentSize);

    void onPause();

    void onResume();

    /** The package is complete at RsFwUpdatePackage.getFileSavePath(). */
    void onSuccess();

    /** @param error one of the RsOtaAgent ERROR_ codes */
    void onFailure(int error);
}
