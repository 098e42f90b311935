// Stand-in for the OTA SDK's agent: asks the update server over HTTP whether a firmware newer than
// the device's exists, and downloads the package it names, reporting each step on the main thread.
package com.redstone.ota.main;

import android.content.Context;
import android.os.Handler;

import com.redstone.ota.callback.IConfigCallback;
import com.redstone.ota.callback.IDeviceInfoCallback;
import com.redstone.ota.callback.RsCheckRequestCallback;
import com.redstone.ota.callback.RsDownloadRequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * A check is an HTTP GET of the server URL with the device's manufacturer, model, deviceId,
 * carrier, version (firmware) and system as query parameters. The server answers 200 with
 * properties (key=value lines, UTF-8): version, size, description, correlator and url, the
 * package's download address; an answer without a version means no firmware.
 */
public class RsOtaAgent {

    /** System property that, when set, replaces IConfigCallback.getOTAServerUrl() as the URL checked. */
    public static final String SERVER_PROPERTY = "ota.server";

    /** The server could not be reached or the transfer broke off. */
    public static final int ERROR_NETWORK = 1;
    /** The server answered with an error status or an answer that is not an offer. */
    public static final int ERROR_SERVER = 2;
    /** The server has no firmware newer than the device's. */
    public static final int ERROR_NO_UPDATE = 3;
    /** The package file could not be created. */
    public static final int ERROR_STORAGE = 4;

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static RsOtaAgent instance;

    private RsCheckRequestCallback checkListener;
    private RsDownloadRequestCallback downloadListener;
    private IDeviceInfoCallback deviceInfo;
    private IConfigCallback config;

    private RsOtaAgent() {
    }

    public static synchronized RsOtaAgent getInstance() {
        if (instance == null) {
            instance = new RsOtaAgent();
        }
        return instance;
    }

    public void setCheckListener(RsCheckRequestCallback listener) {
        checkListener = listener;
    }

    public void setDownloadRequestCallback(RsDownloadRequestCallback listener) {
        downloadListener = listener;
    }

    public void setDeviceInfo(IDeviceInfoCallback info) {
        deviceInfo = info;
    }

    public void setUpdateStrategy(IConfigCallback strategy) {
        config = strategy;
    }

    /** Checks the server now; the outcome goes to the check listener. */
    public void forceUpdate(Context context) {
        final RsCheckRequestCallback listener = checkListener;
        final Handler main = new Handler(context.getMainLooper());
        final String current = deviceInfo.getFirmwareVersion();
        final String saveDir = config.getUPDownloadPath();
        String server = System.getProperty(SERVER_PROPERTY, config.getOTAServerUrl());
        final String url = server + (server.contains("?") ? "&" : "?")
                + "manufacturer=" + encode(deviceInfo.getManufacturer())
                + "&model=" + encode(deviceInfo.getModel())
                + "&deviceId=" + encode(deviceInfo.getDeviceId())
                + "&carrier=" + encode(deviceInfo.getCarrier())
                + "&version=" + encode(current)
                + "&system=" + encode(deviceInfo.getSystemReleaseVersion());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoading();
                    }
                });
                int error;
                try {
                    final RsFwUpdatePackage offer = check(url, current, saveDir);
                    if (offer != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(offer);
                            }
                        });
                        return;
                    }
                    error = ERROR_NO_UPDATE;
                } catch (ServerException e) {
                    error = ERROR_SERVER;
                } catch (IOException e) {
                    error = ERROR_NETWORK;
                }
                final int code = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(code);
                    }
                });
            }
        }, "RsOtaCheck").start();
    }

    /** @return the server's offer if it is newer than current, else null */
    private static RsFwUpdatePackage check(String url, String current, String saveDir) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            Properties answer = new Properties();
            InputStream in = conn.getInputStream();
            try {
                answer.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
            String version = answer.getProperty("version");
            if (version == null || compareVersion(version, current) <= 0) {
                return null;
            }
            String link = answer.getProperty("url");
            String size = answer.getProperty("size");
            if (link == null || size == null || !size.matches("\\d{1,18}")) {
                throw new ServerException("not an offer: " + answer);
            }
            String path = new URL(link).getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            return new RsFwUpdatePackage(answer.getProperty("correlator"), version, Long.parseLong(size),
                    answer.getProperty("description", ""), link, new File(saveDir, name).getPath());
        } finally {
            conn.disconnect();
        }
    }

    /** Downloads the package to its getFileSavePath(); progress and outcome go to the download listener. */
    public void download(Context context, final RsFwUpdatePackage updatePackage) {
        final RsDownloadRequestCallback listener = downloadListener;
        final Handler main = new Handler(context.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(updatePackage.getFileSavePath());
                int error;
                try {
                    fetch(updatePackage, file, main, listener);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                    return;
                } catch (StorageException e) {
                    error = ERROR_STORAGE;
                } catch (ServerException e) {
                    error = ERROR_SERVER;
                } catch (IOException e) {
                    error = ERROR_NETWORK;
                }
                file.delete();
                final int code = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(code);
                    }
                });
            }
        }, "RsOtaDownload").start();
    }

    private static void fetch(RsFwUpdatePackage updatePackage, File file, Handler main,
                              final RsDownloadRequestCallback listener) throws IOException {
        HttpURLConnection conn = open(updatePackage.downloadUrl);
        try {
            long length = conn.getContentLengthLong();
            final long total = length >= 0 ? length : updatePackage.getSize();
            file.getParentFile().mkdirs();
            OutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (IOException e) {
                throw new StorageException(e);
            }
            long done = 0;
            InputStream in = conn.getInputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    final long current = done;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoading(total, current);
                        }
                    });
                }
            } finally {
                in.close();
                out.close();
            }
            if (length >= 0 && done != length) {
                throw new IOException("download ended at " + done + " of " + length + " bytes");
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Opens a GET; a status other than 200 is a ServerException. */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        int status = conn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new ServerException("HTTP " + status + " from " + url);
        }
        return conn;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** Dotted versions compared segment by segment as numbers ("1.0.10" after "1.0.9"); missing segments are 0. */
    private static int compareVersion(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = (b == null ? "" : b).trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0;
            long q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /** The digits of a segment as a number ("V0" is 0, "" is 0). */
    private static long number(String segment) {
        String digits = segment.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** The server answered, but not with what was asked for. */
    private static class ServerException extends IOException {
        ServerException(String message) {
            super(message);
        }
    }

    /** The package file could not be created. */
    private static class StorageException extends IOException {
        StorageException(IOException cause) {
            super(cause);
        }
    }
}
