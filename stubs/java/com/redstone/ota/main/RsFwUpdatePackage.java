// Stand-in for the OTA SDK's update offer: what the server named in answer to a check.
package com.redstone.ota.main;

public class RsFwUpdatePackage {

    private final String correlator;
    private final String version;
    private final long size;
    private final String description;
    final String downloadUrl;
    private final String fileSavePath;

    RsFwUpdatePackage(String correlator, String version, long size, String description,
                      String downloadUrl, String fileSavePath) {
        this.correlator = correlator;
        this.version = version;
        this.size = size;
        this.description = description;
        this.downloadUrl = downloadUrl;
        this.fileSavePath = fileSavePath;
    }

    /** The server's key for this offer. */
    public String getCorrelator() {
        return correlator;
    }

    public String getVersion() {
        return version;
    }

    /** Size of the package in bytes. */
    public long getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    /** Where download() writes the package: the configured download folder and the file's name. */
    public String getFileSavePath() {
        return fileSavePath;
    }
}
