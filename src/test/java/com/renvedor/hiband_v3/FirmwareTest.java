package com.renvedor.hiband_v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.redstone.ota.main.RsOtaAgent;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.DfuService;
import com.renvedor.hiband_v3.dialog.RsUpdateDialog;
import com.renvedor.hiband_v3.utils.SharedUtil;
import com.renvedor.hiband_v3.utils.otadown.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import no.nordicsemi.android.dfu.DfuBaseService;
import stubs.ota.OtaServer;
import stubs.start.Host;

/**
 * From the start: the band's version report starts the OTA check, a newer firmware on the OTA
 * server stand-in is downloaded, offered on the home screen or in the device hub, and handed to the
 * Nordic DFU library for the bound band; then the rules the home screen's OTA callbacks follow.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    /** The app's cache folder on the device: the upload screen always reads update.zip there. */
    private static final File DEVICE_CACHE = new File("/data/data/com.renvedor.hiband_v3/cache");
    private static final File PACKAGE = new File(DEVICE_CACHE, "update.zip");
    private static final int VERSION_FRAME = 0x27;
    private static final int TIME_FRAME = 0x01;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File firmware;
    private OtaServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        firmware = tmp.newFolder("firmware");
        server = new OtaServer(firmware);
        server.start();
        System.setProperty(RsOtaAgent.SERVER_PROPERTY, server.getCheckUrl());
        // the host's part: the device has the app's data folder
        DEVICE_CACHE.mkdirs();
        PACKAGE.delete();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(RsOtaAgent.SERVER_PROPERTY);
        PACKAGE.delete();
        freshProcess();
    }

    /** The statics of the link as a new app process has them: no upload running, no link. */
    private static void freshProcess() {
        BLEService.stepCurrent = 0;
        BLEService.mConnectionState = 0;
        BLEService.reconnectionCount = 0;
    }

    @Test
    public void newerFirmwareIsDownloadedOfferedAndUploadedToTheBand() throws Exception {
        byte[] zip = publish("1.0.93", "Longer battery life");
        host = new Host();
        MainActivity main = bindBand(host.startHome());

        // the band's version report starts the check; the newer package is downloaded
        until(() -> PACKAGE.exists() && "1.0.93".equals(param("check_version")));
        assertArrayEquals(zip, Files.readAllBytes(PACKAGE.toPath()));
        assertEquals(PACKAGE.getPath(), param("dfu_path"));

        // the next version report offers it
        host.band.dropLink();
        until(() -> updateDialog() != null);
        RsUpdateDialog offer = updateDialog();
        assertEquals("1.0.93", text(offer.findViewById(R.id.redstone_tv_version_name)));
        assertEquals(CommonUtil.getSizeDesc(zip.length), text(offer.findViewById(R.id.redstone_tv_version_size)));
        assertEquals("Longer battery life", text(offer.findViewById(R.id.redstone_tv_version_brief)));

        offer.findViewById(R.id.redstone_tv_dialog_confirm).performClick();
        Activity upload = uploadScreen(main);
        Intent dfu = nextDfuStart();
        assertEquals(new ComponentName(host.app, DfuService.class), dfu.getComponent());
        assertEquals(host.band.getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(PACKAGE.getPath(), dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));

        // the real library runs the upload; it ends in an error (the band stand-in has no DFU
        // service), which the screen shows as the library reports it and which starts the upload
        // again
        Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
        until(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Upload failed: DFU"));
        assertFalse(text(upload.findViewById(R.id.txt_des)).isEmpty());
        assertEquals(PACKAGE.getPath(), nextDfuStart().getStringExtra(DfuBaseService.EXTRA_FILE_PATH));

        // the library's progress up to completion, then home, where the band is taken up again
        int versionReads = host.band.getWritten(VERSION_FRAME).size();
        dfuProgress(upload, DfuBaseService.PROGRESS_CONNECTING);
        assertEquals(upload.getString(R.string.dfu_status_connecting), text(upload.findViewById(R.id.txt_des)));
        dfuProgress(upload, DfuBaseService.PROGRESS_STARTING);
        assertEquals(upload.getString(R.string.dfu_status_starting), text(upload.findViewById(R.id.txt_des)));
        dfuProgress(upload, 40);
        assertEquals("progress:40%", text(upload.findViewById(R.id.txt_des)));
        dfuProgress(upload, 100);
        assertEquals("progress:100%", text(upload.findViewById(R.id.txt_des)));
        assertEquals(0, SharedUtil.getParam(host.app, "ble_mode", -1));
        dfuProgress(upload, DfuBaseService.PROGRESS_DISCONNECTING);
        assertEquals(upload.getString(R.string.dfu_status_disconnecting), text(upload.findViewById(R.id.txt_des)));
        while (shadowOf(upload).getNextStartedActivity() != null) {
            // screens asked for earlier
        }
        dfuProgress(upload, DfuBaseService.PROGRESS_COMPLETED);
        assertEquals(upload.getString(R.string.dfu_status_completed), text(upload.findViewById(R.id.txt_des)));

        Intent home = started(upload);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(22, home.getIntExtra("navigate_flag", -1));
        main.onNewIntent(home); // singleTask: the running home screen takes it
        until(() -> BLEService.mConnectionState == 4
                && host.band.getWritten(VERSION_FRAME).size() > versionReads);
        assertTrue(host.band.isConnected());
    }

    @Test
    public void uploadThatDoesNotSucceedGivesTheBandBackToTheApp() throws Exception {
        MainActivity main = offeredAtHome();
        updateDialog().findViewById(R.id.redstone_tv_dialog_confirm).performClick();
        Activity upload = uploadScreen(main);

        // no progress within 60 s: the screen closes, the app connects again and, the offer
        // declined, syncs
        int syncs = host.band.getWritten(TIME_FRAME).size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(upload.isFinishing());
        until(() -> updateDialog() != null);
        assertTrue(host.band.isConnected());
        updateDialog().findViewById(R.id.redstone_tv_dialog_cancel).performClick();
        assertTrue(host.band.awaitWrite(TIME_FRAME, syncs, 10000) != null);
    }

    @Test
    public void deviceHubShowsBothVersionsAndStartsTheSameUpload() throws Exception {
        publish("1.0.93", "Longer battery life");
        host = new Host();
        MainActivity main = bindBand(host.startHome());
        until(() -> PACKAGE.exists() && "1.0.93".equals(param("check_version")));

        Activity update = openUpdateScreen(main);
        assertEquals("1.0.92", text(update.findViewById(R.id.txt_currentversion)));
        assertEquals("1.0.93", text(update.findViewById(R.id.txt_updateversion)));
        View button = update.findViewById(R.id.btnUpdate);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        uploadScreen(update);
        assertEquals(PACKAGE.getPath(), nextDfuStart().getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
    }

    @Test
    public void deviceHubCheckDownloadsTheFileTheUploadReads() throws Exception {
        host = new Host();
        MainActivity main = bindBand(host.startHome());
        until(() -> !server.getLastCheck().isEmpty()); // nothing on the server yet

        Activity update = openUpdateScreen(main);
        assertEquals(View.GONE, update.findViewById(R.id.btnUpdate).getVisibility());
        byte[] zip = publish("1.0.93", "Longer battery life");

        // the band's next version report checks again; the hub screen offers what it found
        host.band.dropLink();
        until(() -> updateDialog() != null);
        RsUpdateDialog offer = updateDialog();
        assertEquals("1.0.93", text(offer.findViewById(R.id.redstone_tv_version_name)));
        offer.findViewById(R.id.redstone_tv_dialog_confirm).performClick();

        uploadScreen(update);
        assertArrayEquals(zip, Files.readAllBytes(PACKAGE.toPath()));
        assertEquals(PACKAGE.getPath(), nextDfuStart().getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
    }

    @Test
    public void versionAlreadyTakenIsNotDownloadedAgainButANewerOneIs() throws Exception {
        publish("1.0.93", "Longer battery life");
        host = new Host();
        MainActivity main = host.startHome();
        SharedUtil.setParam(host.app, "check_version", "1.0.93"); // taken earlier
        bindBand(main);
        until(() -> !server.getLastCheck().isEmpty());
        settle();
        assertFalse(PACKAGE.exists());
        assertFalse(new File(host.app.getCacheDir(), "F2_1.0.93.zip").exists());
        assertEquals("1.0.93", param("check_version"));

        // numeric order: 1.0.100 comes after 1.0.93
        byte[] zip = publish("1.0.100", "Heart alarm");
        host.band.dropLink();
        until(() -> PACKAGE.exists() && "1.0.100".equals(param("check_version")));
        assertArrayEquals(zip, Files.readAllBytes(PACKAGE.toPath()));
        assertEquals("Heart alarm", param("verDescription"));
    }

    @Test
    public void failedDownloadClearsTheOfferAndTheNextCheckFetchesItAgain() throws Exception {
        byte[] zip = publish("1.0.94", "Sleep score");
        host = new Host();
        MainActivity main = host.startHome();
        // an earlier offer whose package the system has since cleared from the cache
        SharedUtil.setParam(host.app, "check_version", "1.0.93");
        SharedUtil.setParam(host.app, "verDescription", "Longer battery life");
        SharedUtil.setParam(host.app, "version_size", "4.00KB");
        SharedUtil.setParam(host.app, "dfu_path", PACKAGE.getPath());
        // the package cannot be saved: a folder stands at its download path
        File blocked = new File(host.app.getCacheDir(), "F2_1.0.94.zip");
        assertTrue(blocked.mkdirs());

        bindBand(main);
        until(() -> "".equals(param("check_version")));
        assertEquals("", param("verDescription"));
        assertEquals("", param("version_size"));
        assertEquals("", param("dfu_path"));
        assertEquals("F2_1.0.94.zip", param("upload_key"));
        assertFalse(PACKAGE.exists());

        // with the offer cleared, the next version report checks and downloads it again
        host.band.dropLink();
        until(() -> PACKAGE.exists() && "1.0.94".equals(param("check_version")));
        assertArrayEquals(zip, Files.readAllBytes(PACKAGE.toPath()));
        assertEquals(PACKAGE.getPath(), param("dfu_path"));
    }

    @Test
    public void offerWithoutItsPackageIsClearedInsteadOfUploaded() throws Exception {
        MainActivity main = offeredAtHome();

        assertTrue(PACKAGE.delete());
        updateDialog().findViewById(R.id.redstone_tv_dialog_confirm).performClick();
        host.idle();
        assertNull(updateDialog());
        assertFalse(uploadStarted(main));
        assertEquals("", param("check_version"));
        assertEquals("", param("dfu_path"));
    }

    @Test
    public void declinedOfferGoesOnWithTheSyncAndDoNotShowAgainSkipsIt() throws Exception {
        MainActivity main = offeredAtHome();
        int syncs = host.band.getWritten(TIME_FRAME).size();
        RsUpdateDialog offer = updateDialog();
        ((CheckBox) offer.findViewById(R.id.update_show)).performClick(); // do not show again
        offer.findViewById(R.id.redstone_tv_dialog_cancel).performClick();
        assertFalse(offer.isShowing());
        assertTrue(host.band.awaitWrite(TIME_FRAME, syncs, 10000) != null);
        assertFalse(uploadStarted(main));

        // the next version report goes straight to the sync
        int before = host.band.getWritten(TIME_FRAME).size();
        host.band.dropLink();
        until(() -> host.band.getWritten(TIME_FRAME).size() > before);
        assertNull(updateDialog());
    }

    // ---- helpers ----

    /** Puts a firmware package of that version (a DFU zip) and its description on the server. */
    private byte[] publish(String version, String description) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        store(zip, "manifest.json", ("{\"manifest\":{\"application\":{\"bin_file\":\"application.bin\","
                + "\"dat_file\":\"application.dat\"}}}").getBytes("UTF-8"));
        store(zip, "application.dat", new byte[14]);
        store(zip, "application.bin", new byte[4096]);
        zip.close();
        File f = new File(firmware, "F2_" + version + ".zip");
        Files.write(f.toPath(), bytes.toByteArray());
        Files.write(new File(firmware, f.getName() + ".txt").toPath(), description.getBytes("UTF-8"));
        return bytes.toByteArray();
    }

    private static void store(ZipOutputStream zip, String name, byte[] data) throws Exception {
        ZipEntry e = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        e.setMethod(ZipEntry.STORED);
        e.setSize(data.length);
        e.setCrc(crc.getValue());
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * From the start with the band bound: 1.0.93 is downloaded, and the band's next version report
     * offers it on the home screen.
     */
    private MainActivity offeredAtHome() throws Exception {
        publish("1.0.93", "Longer battery life");
        host = new Host();
        MainActivity main = bindBand(host.startHome());
        until(() -> PACKAGE.exists() && "1.0.93".equals(param("check_version")));
        host.band.dropLink();
        until(() -> updateDialog() != null);
        return main;
    }

    /**
     * Binds the band through the app's band screen, as Host.bindBand does, but hands the intent
     * back to the running home screen as the system does for a singleTask activity, so that one
     * home screen listens.
     */
    private MainActivity bindBand(MainActivity main) {
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.txt_unbind_tips).performClick();
        Activity bandScreen = host.next(main);
        bandScreen.findViewById(R.id.btnConnect).performClick();
        ListView list = (ListView) bandScreen.findViewById(R.id.listview);
        until(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        main.onNewIntent(started(bandScreen));
        return main;
    }

    /** Menu, device hub, firmware row. */
    private Activity openUpdateScreen(MainActivity main) {
        uploadStarted(main); // drops the screens asked for earlier
        main.menu.getMenu().findViewById(R.id.device_lin).performClick();
        Activity hub = host.next(main);
        hub.findViewById(R.id.update_lin).performClick();
        Activity update = host.next(hub);
        assertTrue(update instanceof UpdateActivity);
        return update;
    }

    /** A progress broadcast as the DFU library sends it for the band. */
    private void dfuProgress(Context context, int progress) {
        Intent i = new Intent(DfuBaseService.BROADCAST_PROGRESS);
        i.putExtra(DfuBaseService.EXTRA_DATA, progress);
        i.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, host.band.getAddress());
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        host.idle();
    }

    /** The next start of the DFU service (other started services skipped). */
    private Intent nextDfuStart() {
        Intent i;
        while ((i = shadowOf(host.app).getNextStartedService()) != null) {
            if (DfuService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("the DFU service was not started");
    }

    /** Starts the upload screen once a asks for it (other screens asked for are skipped). */
    private Activity uploadScreen(Activity a) {
        Intent[] upload = new Intent[1];
        until(() -> {
            Intent i;
            while ((i = shadowOf(a).getNextStartedActivity()) != null) {
                if (Firmware_nordicUpgradeActivity.class.getName().equals(i.getComponent().getClassName())) {
                    upload[0] = i;
                }
            }
            return upload[0] != null;
        });
        return host.show(upload[0]);
    }

    /** Whether the upload screen was asked for (other started screens skipped). */
    private static boolean uploadStarted(Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (Firmware_nordicUpgradeActivity.class.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The next activity intent a screen starts, once the app's timers and threads have run. */
    private Intent started(Activity a) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static RsUpdateDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof RsUpdateDialog && d.isShowing()) {
                return (RsUpdateDialog) d;
            }
        }
        return null;
    }

    private String param(String key) {
        return (String) SharedUtil.getParam(host.app, key, "");
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Lets the app's threads and timers run for a while (2 s of app time). */
    private void settle() {
        for (int i = 0; i < 20; i++) {
            host.settle(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the app's timers and threads until the condition holds (at most 60 s of app time). */
    private void until(BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            host.settle(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("condition not reached");
    }
}
