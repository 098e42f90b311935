// Stand-in for the OTA SDK's settings: the server to ask and where packages go.
package com.redstone.ota.callback;

/**
 * The agent reads getOTAServerUrl and getUPDownloadPath; it checks only when asked (forceUpdate)
 * and downloads only when asked, so the interval, Wi-Fi, storage, memory, battery and report
 * settings the app supplies are not consulted.
 */
public interface IConfigCallback {

    int getCheckInterval();

    String getOTAServerUrl();

    boolean isAutoDownloadUPOnlyWifi();

    String getUPDownloadPath();

    boolean isUPDownloadPathStorageAvailable();

    boolean isDevMemoryAvailable();

    boolean isDevBatteryAvailable();

    String getReportServerUrl();
}
