package com.renvedor.hiband_v3.ota;

import android.content.Context;
import android.os.Looper;

import com.redstone.ota.callback.IConfigCallback;
import com.redstone.ota.callback.IDeviceInfoCallback;
import com.redstone.ota.callback.RsCheckRequestCallback;
import com.redstone.ota.callback.RsDownloadRequestCallback;
import com.redstone.ota.main.RsFwUpdatePackage;
import com.redstone.ota.main.RsOtaAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stubs.ota.OtaServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RsOtaAgent against the OTA server stand-in: check, download, no update, server down. */
@RunWith(RobolectricTestRunner.class)
public class OtaAgentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private OtaServer server;
    private File downloads;
    private byte[] newest;
    private String deviceVersion;
    private final List<String> events = new ArrayList<String>();
    private RsFwUpdatePackage offer;
    private long lastTotal;
    private long lastCurrent;

    @Before
    public void setUp() throws Exception {
        File firmware = tmp.newFolder("firmware");
        newest = new byte[70000];
        new Random(7).nextBytes(newest);
        Files.write(new File(firmware, "F2_1.0.9.zip").toPath(), new byte[100]);
        Files.write(new File(firmware, "F2_1.0.10.zip").toPath(), newest);
        Files.write(new File(firmware, "F2_1.0.10.zip.txt").toPath(), "Better sleep tracking".getBytes("UTF-8"));
        downloads = tmp.newFolder("cache");
        server = new OtaServer(firmware);
        server.start();
        System.setProperty(RsOtaAgent.SERVER_PROPERTY, server.getCheckUrl());

        RsOtaAgent agent = RsOtaAgent.getInstance();
        agent.setCheckListener(new RsCheckRequestCallback() {
            @Override
            public void onStart() { events.add("check start"); }
            @Override
            public void onCancelled() { events.add("check cancelled"); }
            @Override
            public void onLoading() { events.add("check loading"); }
            @Override
            public void onSuccess(RsFwUpdatePackage updatePackage) {
                offer = updatePackage;
                events.add("check done");
            }
            @Override
            public void onFailure(int error) { events.add("check failed " + error); }
        });
        agent.setDownloadRequestCallback(new RsDownloadRequestCallback() {
            @Override
            public void onStart() { events.add("download start"); }
            @Override
            public void onCancelled() { events.add("download cancelled"); }
            @Override
            public void onLoading(long totalSize, long currentSize) {
                lastTotal = totalSize;
                lastCurrent = currentSize;
            }
            @Override
            public void onPause() { }
            @Override
            public void onResume() { }
            @Override
            public void onSuccess() { events.add("download done"); }
            @Override
            public void onFailure(int error) { events.add("download failed " + error); }
        });
        agent.setDeviceInfo(new IDeviceInfoCallback() {
            @Override
            public String getManufacturer() { return "F2"; }
            @Override
            public String getModel() { return "F2"; }
            @Override
            public String getDeviceId() { return "MAC:00:00:5E:00:53:01"; }
            @Override
            public String getCarrier() { return "unknown"; }
            @Override
            public String getFirmwareVersion() { return deviceVersion; }
            @Override
            public String getSystemReleaseVersion() { return "V0.4"; }
        });
        agent.setUpdateStrategy(new IConfigCallback() {
            @Override
            public int getCheckInterval() { return 1440; }
            @Override
            public String getOTAServerUrl() { return "http://ota.invalid/service/request"; }
            @Override
            public boolean isAutoDownloadUPOnlyWifi() { return true; }
            @Override
            public String getUPDownloadPath() { return downloads.getAbsolutePath(); }
            @Override
            public boolean isUPDownloadPathStorageAvailable() { return true; }
            @Override
            public boolean isDevMemoryAvailable() { return true; }
            @Override
            public boolean isDevBatteryAvailable() { return true; }
            @Override
            public String getReportServerUrl() { return "http://ota.invalid/service/report"; }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(RsOtaAgent.SERVER_PROPERTY);
    }

    @Test
    public void newerFirmwareIsOfferedAndDownloaded() throws Exception {
        deviceVersion = "1.0.9";
        Context ctx = RuntimeEnvironment.getApplication();
        RsOtaAgent.getInstance().forceUpdate(ctx);
        waitFor("check ");

        assertEquals("[check start, check loading, check done]", events.toString());
        assertEquals("1.0.10", offer.getVersion());
        assertEquals(newest.length, offer.getSize());
        assertEquals("Better sleep tracking", offer.getDescription());
        assertEquals(new File(downloads, "F2_1.0.10.zip").getPath(), offer.getFileSavePath());
        assertEquals("1.0.9", server.getLastCheck().get("version"));
        assertEquals("MAC:00:00:5E:00:53:01", server.getLastCheck().get("deviceId"));

        RsOtaAgent.getInstance().download(ctx, offer);
        waitFor("download done");
        assertTrue(events.contains("download start"));
        assertArrayEquals(newest, Files.readAllBytes(new File(offer.getFileSavePath()).toPath()));
        assertEquals(newest.length, lastTotal);
        assertEquals(newest.length, lastCurrent);
    }

    @Test
    public void sameVersionReportsNoUpdate() throws Exception {
        deviceVersion = "1.0.10";
        RsOtaAgent.getInstance().forceUpdate(RuntimeEnvironment.getApplication());
        waitFor("check ");
        assertNull(offer);
        assertEquals("check failed " + RsOtaAgent.ERROR_NO_UPDATE, events.get(events.size() - 1));
    }

    @Test
    public void serverDownReportsFailure() throws Exception {
        deviceVersion = "1.0.9";
        RsOtaAgent.getInstance().forceUpdate(RuntimeEnvironment.getApplication());
        waitFor("check done");
        server.stop();

        RsOtaAgent.getInstance().forceUpdate(RuntimeEnvironment.getApplication());
        waitFor("check failed");
        assertEquals("check failed " + RsOtaAgent.ERROR_NETWORK, events.get(events.size() - 1));

        RsOtaAgent.getInstance().download(RuntimeEnvironment.getApplication(), offer);
        waitFor("download failed");
        assertEquals("download failed " + RsOtaAgent.ERROR_NETWORK, events.get(events.size() - 1));
        assertTrue(!new File(offer.getFileSavePath()).exists());
    }

    /** Runs the main looper until an event starting with prefix (other than start/loading) arrives. */
    private void waitFor(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : events) {
                if (e.startsWith(prefix) && !e.endsWith("start") && !e.endsWith("loading")) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no '" + prefix + "' in " + events);
    }
}
