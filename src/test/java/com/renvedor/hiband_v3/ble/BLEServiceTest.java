/*
 * Drives BLEService against a StandInBand through connecting, day sync, settings, live heart rate,
 * phone notifications, link loss and reconnection, unbinding and firmware upgrade, with the app's
 * own App as the application. setUp builds the service by hand and registers its binder, so the
 * app's own bindService reaches this instance. Each test connects through bindAndConnect and runs
 * the main looper. It then checks three things: the frames the band received, the broadcasts the
 * app sent, and what landed in the database or preferences. BLEService statics and the MySharedPf
 * singleton outlive a test, so tearDown resets them.
 */
package com.renvedor.hiband_v3.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProFindBracelet;
import com.renvedor.hiband_v3.ble.youhong.ProGetLove;
import com.renvedor.hiband_v3.ble.youhong.ProSetAlarmClock;
import com.renvedor.hiband_v3.ble.youhong.ProSetLove;
import com.renvedor.hiband_v3.ble.youhong.ProSetSportTime;
import com.renvedor.hiband_v3.ble.youhong.ProSetTime;
import com.renvedor.hiband_v3.ble.youhong.ProStopLove;
import com.renvedor.hiband_v3.model.ClockM;
import com.renvedor.hiband_v3.model.DayData;
import com.renvedor.hiband_v3.model.SmartbandData;
import com.renvedor.hiband_v3.service.NLService;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.band.StandInBand;

/**
 * BLEService against the stand-in band, with the app's own App as the application.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEServiceTest {
    /**
     * The address the band advertises and the one bindAndConnect stores as the bound device;
     * device rows are looked up by it.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    private App app;
    private StandInBand band;
    /**
     * Kept so a test can destroy the service and check what happens without it.
     */
    private ServiceController<BLEService> controller;
    private BLEService service;
    private MySharedPf pf;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // Both are set before the service is built, so its creation already sees Bluetooth LE
        // supported and switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // App starts BLEService; Robolectric only records that, so the host creates it.
        controller = Robolectric.buildService(BLEService.class).create();
        service = controller.get();
        // Ties BLEService's component to this service's binder, so a bindService for it returns
        // this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BLEService.class), service.onBind(null));
        // The band reports firmware "V1.0.9", which the connect test expects to find in the device
        // row and in SharedUtil.
        band = new StandInBand(MAC, "V1.0.9");
        band.attach();
        // Taken after the application is known; tearDown clears the singleton so the next test
        // gets one bound to its own App.
        pf = MySharedPf.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        // statics that outlive one test's application
        BluetoothHelper.bleHelper = null;
        // The singleton field is private, so it is cleared by reflection.
        Field f = MySharedPf.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Back to the values the tests start from, since a dropped link or sync leaves them
        // changed.
        BLEService.mConnectionState = 0;
        BLEService.reconnectionCount = 0;
        BLEService.isPullSport = false;
        BLEService.isPullHeartLove = false;
        BLEService.stepCurrent = 0;
    }

    /**
     * Runs only the tasks already due on the main looper without moving its clock, so delayed work
     * such as a reconnect waits for idleFor.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The address and name go into preferences before connect, because the unbinding test shows
     * that clearing the address is enough to stop a reconnect. After idle() the tests treat the
     * connection and any sync it started as finished.
     */
    private void bindAndConnect() {
        pf.setString("deviceAddress", MAC);
        pf.setString("deviceName", StandInBand.NAME);
        service.connect(MAC);
        idle();
    }

    /**
     * Every broadcast sent since the test began, filtered by action and in send order; tests read
     * the tail of the list for the latest state.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> list = new ArrayList<Intent>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * -1 stands for a status intent that lacks the extra.
     */
    private List<Integer> statuses() {
        List<Integer> list = new ArrayList<Integer>();
        for (Intent i : broadcasts("HIBAND_V3_CURRENT_BLUE_STATUE")) {
            list.add(i.getIntExtra("bleStatus", -1));
        }
        return list;
    }

    /**
     * Masking with 0xFF compares what as an unsigned code, so codes of 0x80 and above match the
     * plain int asked for.
     */
    private List<DataAdapter> data(int what) {
        List<DataAdapter> list = new ArrayList<DataAdapter>();
        for (Intent i : broadcasts("HIBAND_V3_ACTION_DATA_AVAILABLE")) {
            DataAdapter a = (DataAdapter) i.getSerializableExtra("dataAdapter");
            if ((a.what & 0xFF) == what) {
                list.add(a);
            }
        }
        return list;
    }

    /**
     * Keeps the current time of day and moves the date back n days; the assertions compare dates
     * only.
     */
    private static Calendar daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -n);
        return c;
    }

    /**
     * %tF formats yyyy-MM-dd, so two calendars compare equal on the same day whatever their times.
     */
    private static String ymd(Calendar c) {
        return String.format("%tF", c);
    }

    /**
     * After connect the static state and getConnectionState both read 4. The last two status
     * broadcasts are 4 and then 5, and a positive connectDeviceId names the device row holding the
     * version.
     */
    @Test
    public void connectReachesReadyWithDeviceRowAndVersion() {
        bindAndConnect();

        assertEquals(4, BLEService.mConnectionState);
        assertEquals(4, service.getConnectionState());
        assertEquals(Integer.valueOf(4), statuses().get(statuses().size() - 2));
        assertEquals(Integer.valueOf(5), statuses().get(statuses().size() - 1));   // the sync's progress
        int id = pf.getInt("connectDeviceId");
        assertTrue(id > 0);
        DBSmartbandData db = new DBSmartbandData(app);
        assertEquals(id, db.findDevice(MAC));
        assertEquals("V1.0.9", db.queryDeviceInfo(id).getHardwareVersion());
        assertEquals("V1.0.9", SharedUtil.getParam(app, "my_version", ""));
        // the version is asked before any sync request
        assertEquals(0x27, band.getWritten().get(0)[0]);
    }

    /**
     * The 6 s of looper time let the delayed reconnect run. The same id in preferences and in the
     * database shows that reconnecting reuses the device row and inserts no second one.
     */
    @Test
    public void reconnectKeepsTheSameDeviceRow() {
        bindAndConnect();
        int id = pf.getInt("connectDeviceId");

        band.dropLink();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(4, BLEService.mConnectionState);
        assertEquals(id, pf.getInt("connectDeviceId"));
        assertEquals(id, new DBSmartbandData(app).findDevice(MAC));
    }

    /**
     * Each day gets 500 steps in quarters 40 to 47, which makes 8 × 500 = 4000 steps, the total
     * expected for both days.
     */
    @Test
    public void syncStoresEachDayOldestFirstWithSleepComputed() {
        Calendar yesterday = daysAgo(1);
        Calendar today = daysAgo(0);
        int[] steps = new int[96];
        for (int q = 40; q < 48; q++) {
            steps[q] = 500;
        }
        band.setSteps(yesterday, steps);
        band.setSteps(today, steps);
        // Quarter slots left null carry no sleep; each filled slot holds eight zero values.
        int[][] night1 = new int[96][];
        for (int q = 88; q < 96; q++) {
            night1[q] = new int[8];
        }
        band.setSleep(yesterday, night1);
        int[][] night2 = new int[96][];
        for (int q = 0; q < 28; q++) {
            night2[q] = new int[8];
        }
        band.setSleep(today, night2);

        bindAndConnect();

        // the days asked run from the oldest missing one to today
        List<byte[]> asked = band.getWritten(0x07);
        assertEquals(0, asked.get(asked.size() - 1)[1]);
        for (int i = 1; i < asked.size(); i++) {
            assertEquals(asked.get(i - 1)[1] - 1, asked.get(i)[1]);
        }

        int id = pf.getInt("connectDeviceId");
        DBSmartbandData db = new DBSmartbandData(app);
        DayData day = db.getDayData(yesterday, id);
        assertEquals(4000, day.getStepsTotle());
        assertEquals(2400, day.getDistanceTotle());
        assertEquals(120, day.getSportsTime());
        assertEquals(4000, db.getDayData(today, id).getStepsTotle());

        SmartbandData detail = db.get(today);
        assertEquals(4000, detail.getStepsTotle());
        assertTrue(detail.getSportsJsonArray().contains("\"steps\":500"));
        // 22:00 yesterday to 07:00 today, all light
        assertEquals(540, detail.getSleepMinutes());
        assertEquals(540, detail.getSleepLightMinutes());
        assertNotNull(db.get(yesterday));

        // today's totals and today's detail are the last of their kind on the air
        List<DataAdapter> totals = data(7);
        assertEquals(ymd(today), ymd(totals.get(totals.size() - 1).DATA_DATE));
        List<DataAdapter> details = data(0x43);
        DataAdapter last = details.get(details.size() - 1);
        assertTrue(last.isSuccess);
        assertEquals(ymd(today), ymd(last.DATA_DATE));
        // The two counters are equal once every request queued by the sync has been answered.
        assertEquals(BLEService.totalProgress, BLEService.orderCount);
        assertFalse(broadcasts("HIBAND_V3_ACTION_UPDATE_PROGRESS").isEmpty());
    }

    /**
     * Only today is stored, with 100 steps in quarter 30. With isPullSport set, the time-setting
     * exchange must be followed by exactly one more 0x43 request, for offset 0, and the flag must
     * end up cleared.
     */
    @Test
    public void pullAsksOnlyTheMissingDays() {
        int[] steps = new int[96];
        steps[30] = 100;
        band.setSteps(daysAgo(0), steps);
        bindAndConnect();
        // Counted first so only the requests caused by the pull are checked.
        int before = band.getWritten(0x43).size();

        BLEService.isPullSport = true;
        service.writeRXCharacteristic(new ProSetTime(Calendar.getInstance()).create());
        idle();

        List<byte[]> asked = band.getWritten(0x43);
        // the first sync stored today, so only today is asked again
        assertEquals(before + 1, asked.size());
        assertEquals(0, asked.get(asked.size() - 1)[1]);
        assertFalse(BLEService.isPullSport);
    }

    /**
     * failNext(0x07) makes the band answer the first totals request with its failure code. That
     * failure is the first totals broadcast, yet today's 1234 steps still reach the database and
     * the progress counters still meet.
     */
    @Test
    public void failedDayReplyDoesNotStallTheSync() {
        Calendar today = daysAgo(0);
        int[] steps = new int[96];
        steps[50] = 1234;
        band.setSteps(today, steps);
        band.failNext(0x07);

        bindAndConnect();

        List<DataAdapter> totals = data(7);
        assertFalse(totals.get(0).isSuccess);
        assertEquals(1234, new DBSmartbandData(app).getDayData(today, pf.getInt("connectDeviceId")).getStepsTotle());
        assertEquals(BLEService.totalProgress, BLEService.orderCount);
    }

    /**
     * The write runs on a worker thread that is joined, and awaitWrite then waits up to 2000 ms.
     * This shows a frame written off the main thread still reaches the band, and a pulse of 72
     * comes back as DATA_LOVE.
     */
    @Test
    public void liveHeartRateAndStopSequenceReachTheBandInOrder() throws Exception {
        bindAndConnect();

        Thread t = new Thread(() -> service.writeRXCharacteristic(new ProSetLove().create()));
        t.start();
        t.join();
        assertNotNull(band.awaitWrite(0x69, 0, 2000));
        band.pulse(72);
        idle();
        List<DataAdapter> beats = data(0x69);
        assertEquals(72, beats.get(beats.size() - 1).DATA_LOVE);

        // LoveFrag's stop: three frames in a burst from a worker thread
        int sent = band.getWritten().size();
        t = new Thread(() -> {
            service.writeRXCharacteristic(new ProStopLove().create());
            service.writeRXCharacteristic(new ProGetLove(0).create());
            service.writeRXCharacteristic(new ProGetLove(0).create());
        });
        t.start();
        t.join();
        idle();
        List<byte[]> all = band.getWritten();
        assertEquals(0x6A, all.get(sent)[0]);
        assertEquals(0x6B, all.get(sent + 1)[0]);
        assertEquals(0x6B, all.get(sent + 2)[0]);
        // today's heart day is stored
        assertNotNull(new DBSmartbandData(app).getDayLove(Calendar.getInstance()));
    }

    /**
     * saveAlarm creates the local alarm rows first, which is where the name "Alarm2" checked below
     * comes from. The band must get the alarm frame byte for byte and acknowledge it. synChronize
     * must then write the band's settings back into those rows without replacing the local name.
     */
    @Test
    public void settingIsAcknowledgedAndReadBackIntoTheDatabase() {
        new SqlHelper(app).saveAlarm();
        bindAndConnect();
        byte[] frame = new ProSetAlarmClock(new String[]{"1", "1", "07", "30", "0", "1", "1", "1",
                "1", "1", "0", "0"}).create();
        service.writeRXCharacteristic(frame);
        idle();
        assertArrayEquals(frame, band.getWritten(0x23).get(0));
        assertTrue(data(0x23).get(0).isSuccess);

        service.writeRXCharacteristic(new ProFindBracelet().create());
        idle();
        assertTrue(data(0x5A).get(0).isSuccess);

        service.synChronize();
        idle();
        ClockM alarm = new DBSmartbandData(app).getAlarm(1);
        assertEquals("07:30", alarm.getZchour());
        assertEquals(1, alarm.getType());
        assertEquals(1, alarm.getMonday());
        assertEquals(0, alarm.getSunday());
        // the local name survives the read
        assertEquals("Alarm2", alarm.getName());
        // and the sedentary reminder read created its row
        assertNotNull(new SqlHelper(app).getSitClock(pf.getInt("connectDeviceId")));
    }

    /**
     * 37 is 0x25, the sedentary command, so exactly one reply for it must arrive, and it must be
     * marked failed.
     */
    @Test
    public void failureReplyReachesTheScreenAsFailure() {
        bindAndConnect();
        band.failNext(0x25);
        service.writeRXCharacteristic(new ProSetSportTime(new int[]{9, 0, 18, 0, 0, 1, 1, 1, 1, 1, 0, 60}).create());
        idle();
        List<DataAdapter> replies = data(37);
        assertEquals(1, replies.size());
        assertFalse(replies.get(0).isSuccess);
    }

    /**
     * connects counts the GATT connections opened so far. Right after the drop the state and last
     * status are 0, one loss notification is posted and no new connection exists. After 6 s
     * exactly one more connection is open, the state is back to 4, reconnectionCount is reset and
     * the notification is removed.
     */
    @Test
    public void lossReportsZeroAlarmsAndSchedulesReconnect() {
        app.ancs.setLossEnable(1);
        pf.setInt("push", 1);   // the loss notification switch
        bindAndConnect();
        int connects = shadowOf(band.getDevice()).getBluetoothGatts().size();

        band.dropLink();
        idle();

        assertEquals(0, BLEService.mConnectionState);
        assertEquals(Integer.valueOf(0), statuses().get(statuses().size() - 1));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals(connects, shadowOf(band.getDevice()).getBluetoothGatts().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(connects + 1, shadowOf(band.getDevice()).getBluetoothGatts().size());
        assertEquals(4, BLEService.mConnectionState);
        assertEquals(0, BLEService.reconnectionCount);
        // connected again: the loss notification is gone
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    /**
     * The address is cleared before disconnect, and 20 s of looper time then pass with no new GATT
     * connection, the state at 0 and the helper's mBluetoothGatt null.
     */
    @Test
    public void unbindingDisconnectsWithoutReconnect() {
        bindAndConnect();
        int connects = shadowOf(band.getDevice()).getBluetoothGatts().size();

        // DeviceBandInfoActivity's unbind
        pf.setString("deviceAddress", null);
        BluetoothHelper.inistance(app).disconnect();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        assertEquals(0, BLEService.mConnectionState);
        assertEquals(connects, shadowOf(band.getDevice()).getBluetoothGatts().size());
        assertNull(BluetoothHelper.inistance(app).mBluetoothGatt);
    }

    /**
     * With stepCurrent at 18, which this test names as an upload in progress, a dropped link opens
     * no new connection within 20 s.
     */
    @Test
    public void noReconnectWhileTheFirmwareUploadRuns() {
        bindAndConnect();
        int connects = shadowOf(band.getDevice()).getBluetoothGatts().size();
        BLEService.stepCurrent = 18;

        band.dropLink();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        assertEquals(connects, shadowOf(band.getDevice()).getBluetoothGatts().size());
    }

    @Test
    public void rssiIsReported() {
        bindAndConnect();
        band.setRssi(-71);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<Intent> rssi = broadcasts("HIBAND_V3_ACTION_CURRENT_RSSI");
        assertEquals(-71, rssi.get(rssi.size() - 1).getIntExtra("currentRssi", 0));
    }

    /**
     * A posted notification for package pkg, with id 1, post time 0, a title and a text, for the
     * current user.
     */
    private static StatusBarNotification posted(String pkg) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication())
                .setContentTitle("Ann").setContentText("hello")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    /**
     * The first package's notification must produce a 0x4D frame whose byte 1 is 2. After
     * controller.destroy() a second notification adds no frame, so the count stays at 1.
     */
    @Test
    public void phoneNotificationReachesTheBandAndIsDroppedWithoutService() {
        bindAndConnect();
        NLService listener = Robolectric.buildService(NLService.class).create().get();

        listener.onNotificationPosted(posted("com.tencent.mm"));
        idle();
        assertEquals(2, band.getWritten(0x4D).get(0)[1]);

        controller.destroy();
        listener.onNotificationPosted(posted("com.whatsapp"));
        idle();
        assertEquals(1, band.getWritten(0x4D).size());
    }

    @Test
    public void newerDownloadedFirmwareIsOfferedBeforeAnySync() throws Exception {
        java.io.File zip = new java.io.File(app.getCacheDir(), "update.zip");
        assertTrue(zip.createNewFile());
        SharedUtil.setParam(app, "check_version", "V1.1.0");
        SharedUtil.setParam(app, "dfu_path", zip.getPath());

        bindAndConnect();

        assertEquals(1, broadcasts("action.reciver.firmware_upgrade_v3").size());
        assertTrue(band.getWritten(0x07).isEmpty());
        // declined (MainActivity): the sync runs
        service.synChronize();
        idle();
        assertFalse(band.getWritten(0x07).isEmpty());
    }

    @Test
    public void bandInBootLoaderStartsTheUpload() {
        SharedUtil.setParam(app, "ble_mode", 2);

        bindAndConnect();

        assertEquals(1, broadcasts("action.dfu.start_v3").size());
        assertEquals(2, BLEService.mConnectionState);
        assertTrue(band.getWritten().isEmpty());
    }
}
