/*
 * Keeps all of its state on the main thread: each GATT callback is posted to mHandler before it
 * touches anything. A connection runs onLinkUp, which starts service discovery; then onServices,
 * which writes the notification descriptor; then onReady, which reads the firmware version. The
 * version reply reaches store, which calls offerFirmwareOrSync, which either offers an upload or
 * starts synChronize. A sync is a queue of requests: nextOrder sends one, and onNotification
 * stores each reply, broadcasts it, and sends the next once the reply's command matches. All
 * frames pass through writeQueue, and busy, shared with the RSSI reads, allows only one pending
 * GATT operation. When the link drops, the queues are cleared and a reconnect is retried every
 * RECONNECT_DELAY.
 */
package com.renvedor.hiband_v3.ble;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.MapKey;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.youhong.Config;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProGetAlarmClock;
import com.renvedor.hiband_v3.ble.youhong.ProGetDayData;
import com.renvedor.hiband_v3.ble.youhong.ProGetDaySports;
import com.renvedor.hiband_v3.ble.youhong.ProGetHardWareVersion;
import com.renvedor.hiband_v3.ble.youhong.ProGetHeartHalf;
import com.renvedor.hiband_v3.ble.youhong.ProGetLove;
import com.renvedor.hiband_v3.ble.youhong.ProGetRealTimeSports;
import com.renvedor.hiband_v3.ble.youhong.ProGetSportTime;
import com.renvedor.hiband_v3.ble.youhong.ProPushMes;
import com.renvedor.hiband_v3.ble.youhong.ProPushMes1;
import com.renvedor.hiband_v3.ble.youhong.ProSet24Moni;
import com.renvedor.hiband_v3.ble.youhong.ProSetTime;
import com.renvedor.hiband_v3.ble.youhong.Protocol;
import com.renvedor.hiband_v3.model.ClockM;
import com.renvedor.hiband_v3.model.DayData;
import com.renvedor.hiband_v3.model.SitClock;
import com.renvedor.hiband_v3.model.SmartbandData;
import com.renvedor.hiband_v3.model.Smartband_love;
import com.renvedor.hiband_v3.model.Smartband_love_half;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.L;
import com.renvedor.hiband_v3.utils.NotifyUtil;
import com.renvedor.hiband_v3.utils.SharedUtil;
import com.renvedor.hiband_v3.utils.SysUtil;
import com.tencent.open.utils.SystemUtils;

import org.codehaus.jackson.map.ObjectMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Owns the link to the band: connects through BluetoothHelper, turns on notifications on FFF7,
 * writes frames to FFF6 one at a time, stores what the band reports and tells the screens through
 * broadcasts. Started by App and bound by the screens that write settings.
 */
public class BLEService extends Service {
    private static final String TAG = "BLEService";

    /**
     * 0 disconnected, 1 connecting, 2 link up (services being set up), 4 connected and ready.
     * BluetoothHelper writes 1 and 0 as well.
     */
    public static int mConnectionState = 0;
    /** Automatic reconnect attempts since the link was lost (not 0 while one is pending). */
    public static int reconnectionCount = 0;
    /** Requests in the current sync, and how many of them have been answered. */
    public static int totalProgress = 0;
    public static int orderCount = 0;
    /** Set by a pull on the steps/sleep or heart page; the time-set reply then starts that sync. */
    public static boolean isPullSport = false;
    public static boolean isPullHeartLove = false;
    /** 18 while the firmware upload screen runs: no reconnect and no sync then. */
    public static int stepCurrent = 0;

    /**
     * This is the wait before each automatic reconnect attempt.
     */
    private static final long RECONNECT_DELAY = 5000;
    /**
     * The signal strength is read this often while the band is ready.
     */
    private static final long RSSI_PERIOD = 2000;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while the service is
     * not running.
     */
    private static BLEService instance;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Bound to the main looper; every runnable and callback handler below runs on it.
     */
    private Handler mHandler;
    private BluetoothHelper bleHelper;

    /** Frames waiting for FFF6; only one GATT operation may be pending at a time. */
    private final LinkedList<byte[]> writeQueue = new LinkedList<byte[]>();
    /**
     * Cleared by onCharacteristicWrite or onReadRemoteRssi, or at once when the operation fails to
     * start.
     */
    private boolean busy;
    /** Requests of the running sync, each {command, argument}; sent one after another's answer. */
    private final LinkedList<int[]> orders = new LinkedList<int[]>();
    /**
     * This is the request whose reply is awaited; onNotification matches it by the reply's command
     * byte.
     */
    private int[] currentOrder;
    /** The version read on connect decides between the firmware offer and the sync. */
    private boolean checkFirmware;

    /**
     * A client bound in the same process gets this service object directly.
     */
    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    public static BLEService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mHandler = new Handler(Looper.getMainLooper());
        bleHelper = BluetoothHelper.inistance(this);
        // One receiver takes both phone-state changes and the app's message action; onReceive
        // tells them apart by action.
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(MapKey.FILTER_MESSAGE);
        registerReceiver(phoneReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Dropping the pending reconnect, RSSI and write runnables keeps them from running on a
        // destroyed service.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(phoneReceiver);
        instance = null;
        super.onDestroy();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    /**
     * Connects to the band at address; any pending automatic reconnect is dropped.
     */
    public boolean connect(String address) {
        // Clearing the queues first keeps frames and requests meant for the previous link from
        // going to the new one.
        mHandler.removeCallbacks(reconnectRunnable);
        clearQueues();
        return bleHelper.connect(address, mGattCallback);
    }

    /**
     * Connects to the bound band, if there is one and Bluetooth is on.
     */
    public void initData() {
        // With both pull flags cleared, the time reply from the new link cannot start a partial
        // sync in onNotification.
        isPullSport = false;
        isPullHeartLove = false;
        String address = MySharedPf.getInstance(this).getString("deviceAddress");
        if (address != null && bleHelper.bletoothIsOpen()) {
            connect(address);
        }
    }

    public void stopReconnection() {
        // Only the pending attempt and the counter are reset; the current link is not touched.
        mHandler.removeCallbacks(reconnectRunnable);
        reconnectionCount = 0;
    }

    /**
     * Full sync: band time, settings, sedentary reminder and alarms, then each day missing in the
     * database (oldest first, today last) of totals and day detail, live steps, then the heart
     * days.
     */
    public void synChronize() {
        // Nothing is sent unless the band is ready and the firmware upload screen is not running.
        if (mConnectionState != 4 || stepCurrent == 18) {
            return;
        }
        List<int[]> list = new ArrayList<int[]>();
        list.add(new int[]{Config.COMMAND.SET_DEVICE_TIME, 0});
        list.add(new int[]{Config.COMMAND.SET_24_monitor, 0});
        list.add(new int[]{Config.COMMAND.GET_SPORT_TIME, 0});
        // Alarm slots 0, 1 and 2 are each requested separately.
        for (int i = 0; i < 3; i++) {
            list.add(new int[]{Config.COMMAND.GET_ALARM_CLOCK, i});
        }
        addSportOrders(list);
        addHeartOrders(list);
        startOrders(list);
    }

    /**
     * Queues one frame for FFF6. Safe from any thread; frames go out in call order, each after the
     * band acknowledged the previous write.
     */
    public void writeRXCharacteristic(byte[] value) {
        synchronized (writeQueue) {
            // Locked because callers may be on any thread, while writeNext polls the queue on the
            // main thread.
            writeQueue.add(value);
        }
        // If an operation is pending, the posted writeNext returns at once, and the pending
        // operation's callback sends this frame later.
        mHandler.post(writeNextRunnable);
    }

    private void addSportOrders(List<int[]> list) {
        DBSmartbandData db = new DBSmartbandData(this);
        // A start value of 2 asks for days 2, 1 and 0, so the oldest comes first; a negative start
        // adds no requests. If each getLast call returns 0, a full sync holds 11 requests.
        for (int day = db.getLastdayData("1"); day >= 0; day--) {
            list.add(new int[]{Config.COMMAND.GET_DAY_SPORTS, day});
        }
        for (int day = db.getLastDay("1"); day >= 0; day--) {
            list.add(new int[]{Config.COMMAND.GET_DAY_DATA, day});
        }
        // BOOT_STEP is sent as ProGetRealTimeSports by nextOrder.
        list.add(new int[]{Config.COMMAND.BOOT_STEP, 0});
    }

    private void addHeartOrders(List<int[]> list) {
        DBSmartbandData db = new DBSmartbandData(this);
        for (int day = db.getLastHeartHalf("1"); day >= 0; day--) {
            list.add(new int[]{Config.COMMAND.GET_HEART_HALF, day});
        }
        for (int day = db.getLastHeart("1"); day >= 0; day--) {
            list.add(new int[]{Config.COMMAND.GET_LOVE, day});
        }
    }

    private void startOrders(List<int[]> list) {
        // A new sync replaces any requests still waiting from the previous one.
        orders.clear();
        orders.addAll(list);
        // The progress shown is orderCount out of totalProgress; orderCount rises by one for each
        // matching reply.
        totalProgress = list.size();
        orderCount = 0;
        // 5: the home screen shows the sync's progress dialog (and asks the OTA server).
        broadcastStatus(5);
        nextOrder();
    }

    /**
     * The multi-packet parsers keep their state in statics that the request's constructor resets,
     * so each request is built only when it is sent.
     */
    private void nextOrder() {
        // An empty queue ends the sync, and the null currentOrder then stops replies from being
        // matched.
        currentOrder = orders.poll();
        if (currentOrder == null) {
            return;
        }
        int arg = currentOrder[1];
        Protocol order;
        switch (currentOrder[0]) {
            case Config.COMMAND.SET_DEVICE_TIME:
                order = new ProSetTime(Calendar.getInstance());
                break;
            case Config.COMMAND.SET_24_monitor:
                // type 0 asks for the band's settings
                order = new ProSet24Moni(0, 0);
                break;
            case Config.COMMAND.GET_SPORT_TIME:
                order = new ProGetSportTime();
                break;
            case Config.COMMAND.GET_ALARM_CLOCK:
                order = new ProGetAlarmClock(arg);
                break;
            case Config.COMMAND.GET_DAY_SPORTS:
                order = new ProGetDaySports(arg);
                break;
            case Config.COMMAND.GET_DAY_DATA:
                order = new ProGetDayData(arg);
                break;
            case Config.COMMAND.GET_HEART_HALF:
                order = new ProGetHeartHalf(arg);
                break;
            case Config.COMMAND.GET_LOVE:
                order = new ProGetLove(arg);
                break;
            case Config.COMMAND.BOOT_STEP:
            // Any unknown command also falls back to the live-steps request.
            default:
                order = new ProGetRealTimeSports();
                break;
        }
        writeRXCharacteristic(order.create());
    }

    private void clearQueues() {
        synchronized (writeQueue) {
            writeQueue.clear();
        }
        // Any callback still due from the old link no longer holds back the next write.
        busy = false;
        orders.clear();
        currentOrder = null;
        // This keeps a later version reply from leading to the firmware offer or the sync unless
        // onReady asked for it.
        checkFirmware = false;
    }

    /**
     * A single runnable is reused for every post that restarts the write queue.
     */
    private final Runnable writeNextRunnable = new Runnable() {
        @Override
        public void run() {
            writeNext();
        }
    };

    private void writeNext() {
        // The pending operation's callback calls writeNext again when it finishes.
        if (busy) {
            return;
        }
        byte[] value;
        synchronized (writeQueue) {
            value = writeQueue.poll();
        }
        if (value == null) {
            return;
        }
        BluetoothGatt gatt = bleHelper.mBluetoothGatt;
        // Without a client or the vendor service no frame can go out, so the whole queue is
        // dropped.
        BluetoothGattService service = gatt == null ? null : gatt.getService(Config.UUIDS.YH_SERVICE);
        if (service == null) {
            synchronized (writeQueue) {
                writeQueue.clear();
            }
            return;
        }
        BluetoothGattCharacteristic tx = service.getCharacteristic(Config.UUIDS.YH_SEND_UUID);
        tx.setValue(value);
        // busy is set before the write starts; onCharacteristicWrite clears it when the band
        // acknowledges.
        busy = true;
        // A refused write is not queued again: busy is cleared and the next frame is tried.
        if (!gatt.writeCharacteristic(tx)) {
            busy = false;
            mHandler.post(writeNextRunnable);
        }
    }

    /**
     * Incoming calls and SMS reach the band while it is connected and their switch is on: a ringing
     * call as its number (no contacts permission) in type 0, the part past 12 characters in the
     * second frame; an SMS as type 1.
     */
    private final BroadcastReceiver phoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is forwarded unless the band is connected and ready.
            if (mConnectionState != 4) {
                return;
            }
            if (MapKey.FILTER_MESSAGE.equals(intent.getAction())) {
                if (App.getInstance().ancs.getMesEnable() == 1) {
                    // An SMS is announced with type 1 and empty text.
                    writeRXCharacteristic(new ProPushMes(1, "").create());
                }
                return;
            }
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // Only the ringing state, with a number present, is sent; other call states are
            // ignored.
            if (App.getInstance().ancs.getPhoneEnable() == 1 && number != null
                    && TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                writeRXCharacteristic(new ProPushMes(0, number).create());
                if (number.length() > 12) {
                    writeRXCharacteristic(new ProPushMes1(0, number).create());
                }
            }
        }
    };

    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Each attempt first checks that a band is still bound, no upload is running and the
            // link is still down.
            String address = MySharedPf.getInstance(BLEService.this).getString("deviceAddress");
            if (address == null || stepCurrent == 18 || mConnectionState != 0) {
                return;
            }
            // Only a refused connect is retried here. An accepted one reports through the
            // callbacks, and if it is lost, onLinkLost schedules the next attempt.
            if (!bleHelper.connect(address, mGattCallback)) {
                reconnectionCount++;
                mHandler.postDelayed(this, RECONNECT_DELAY);
            }
        }
    };

    private final Runnable rssiRunnable = new Runnable() {
        @Override
        public void run() {
            BluetoothGatt gatt = bleHelper.mBluetoothGatt;
            if (mConnectionState != 4 || gatt == null) {
                return;
            }
            // The read waits for a free slot in the same single-operation rule as the writes; busy
            // takes readRemoteRssi's result, so a refused read leaves it false.
            if (!busy) {
                busy = gatt.readRemoteRssi();
            }
            // The read repeats until the state leaves 4 or the client is gone; onLinkLost also
            // removes it.
            mHandler.postDelayed(this, RSSI_PERIOD);
        }
    };

    /**
     * The status values sent are 0 (disconnected), 4 (ready) and 5 (sync starting).
     */
    private void broadcastStatus(int status) {
        Intent intent = new Intent("HIBAND_V3_CURRENT_BLUE_STATUE");
        intent.putExtra("bleStatus", status);
        sendBroadcast(intent);
    }

    private void onLinkUp(BluetoothGatt gatt) {
        // State 2 holds until notifications are on.
        mConnectionState = 2;
        gatt.discoverServices();
    }

    private void onServices(BluetoothGatt gatt) {
        // A band left in its boot loader has no vendor service: the upload screen takes over.
        if (((Integer) SharedUtil.getParam(this, "ble_mode", 0)) == 2) {
            sendBroadcast(new Intent("action.dfu.start_v3"));
            return;
        }
        BluetoothGattService service = gatt.getService(Config.UUIDS.YH_SERVICE);
        // Without the vendor service the link stays at state 2, and no further step follows.
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic rx = service.getCharacteristic(Config.UUIDS.YH_RECEIVE_UUID);
        // Notifications must be enabled both locally and in the band's CCC descriptor; the
        // descriptor write's callback then leads to onReady.
        gatt.setCharacteristicNotification(rx, true);
        BluetoothGattDescriptor descriptor = rx.getDescriptor(Config.UUIDS.CCC);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * Notifications are on: record the band in t_device, report status 4, then read the firmware
     * version, which leads to the firmware offer or to the sync.
     */
    private void onReady(BluetoothGatt gatt) {
        String mac = gatt.getDevice().getAddress();
        DBSmartbandData db = new DBSmartbandData(this);
        // A band already recorded keeps its row id; a new one is added with its name.
        int id = db.haveDevice(mac) ? db.findDevice(mac) : db.addDevice(mac, gatt.getDevice().getName());
        // store tags every record it saves with this id.
        MySharedPf.getInstance(this).setInt("connectDeviceId", id);
        mConnectionState = 4;
        reconnectionCount = 0;
        NotifyUtil.Clear(this);
        broadcastStatus(4);
        // Signal reads start once the band is ready.
        mHandler.postDelayed(rssiRunnable, RSSI_PERIOD);
        // This flag marks that the version reply must lead to the offer or the sync.
        checkFirmware = true;
        writeRXCharacteristic(new ProGetHardWareVersion().create());
    }

    private void onLinkLost() {
        // The loss alert is only for a link that was fully ready, not for a failed connect
        // attempt.
        boolean wasReady = mConnectionState == 4;
        mHandler.removeCallbacks(rssiRunnable);
        clearQueues();
        // The old client is closed, so its late callbacks fail the mBluetoothGatt check.
        bleHelper.close();
        broadcastStatus(0);
        if (wasReady && App.getInstance().ancs.getLossEnable() == 1
                && MySharedPf.getInstance(this).getInt("push") == 1) {
            NotifyUtil.showNormal(this, 1);
        }
        // The reconnect is scheduled only while a band is bound and no upload is running.
        if (MySharedPf.getInstance(this).getString("deviceAddress") != null && stepCurrent != 18) {
            reconnectionCount++;
            mHandler.postDelayed(reconnectRunnable, RECONNECT_DELAY);
        }
    }

    /**
     * A reply the parsers cannot read (e.g. a multi-packet reply without its request) is dropped;
     * one that cannot be stored is not announced, but the sync goes on.
     */
    private void onNotification(byte[] value) {
        DataAdapter adapter;
        try {
            adapter = DataAdapter.prease(value);
        } catch (Exception e) {
            L.e(TAG, "reply not parsed: " + e);
            return;
        }
        if (adapter == null) {
            return;
        }
        try {
            // The reply is stored before the broadcast, so receivers find the data already saved.
            store(adapter);
            Intent intent = new Intent("HIBAND_V3_ACTION_DATA_AVAILABLE");
            intent.putExtra("dataAdapter", adapter);
            sendBroadcast(intent);
        } catch (Exception e) {
            L.e(TAG, "reply not stored: " + e);
        }

        // The top bit is masked off when a reply's first byte is compared with a command.
        boolean timeReply = (value[0] & 0x7F) == Config.COMMAND.SET_DEVICE_TIME;
        // A pull replaces the queue with only its own requests, and that time reply does not count
        // toward progress.
        if (timeReply && isPullSport) {
            isPullSport = false;
            List<int[]> list = new ArrayList<int[]>();
            addSportOrders(list);
            startOrders(list);
        } else if (timeReply && isPullHeartLove) {
            isPullHeartLove = false;
            List<int[]> list = new ArrayList<int[]>();
            addHeartOrders(list);
            startOrders(list);
        } else if (currentOrder != null && (value[0] & 0x7F) == currentOrder[0]) {
            orderCount++;
            Intent progress = new Intent("HIBAND_V3_ACTION_UPDATE_PROGRESS");
            progress.putExtra("HIBAND_V3_bluetooth.le.EXTRA_DATA", "" + orderCount);
            sendBroadcast(progress);
            nextOrder();
        }
    }

    /**
     * Keeps what the band reported where the screens read it, before they are told about it.
     */
    private void store(DataAdapter adapter) throws Exception {
        int deviceId = MySharedPf.getInstance(this).getInt("connectDeviceId");
        DBSmartbandData db = new DBSmartbandData(this);
        switch (adapter.what) {
            case Config.COMMAND.GET_DAY_SPORTS:
                if (adapter.isSuccess) {
                    DayData day = new DayData();
                    day.setDate(adapter.DATA_DATE);
                    day.setDeviceid(deviceId);
                    day.setStepsTotle(adapter.DATA_STEPS);
                    day.setDistanceTotle(adapter.DATA_DISTANCE);
                    day.setCalorieTotle(adapter.DATA_CALORIE);
                    day.setSportsTime(adapter.DATA_SPORTS_TIME);
                    day.setSleepsTime(adapter.DATA_SLEEPS_TIME);
                    db.addOrUpdateDayData(day);
                }
                break;
            case Config.COMMAND.GET_DAY_DATA:
                if (adapter.isSuccess) {
                    ObjectMapper mapper = new ObjectMapper();
                    SmartbandData data = new SmartbandData();
                    data.setUid("1");
                    data.setDeviceid(deviceId);
                    data.setDate(adapter.DATA_DATE);
                    data.setSyncState(SmartbandData.sync_wait);
                    data.setStepsTotle(adapter.DATA_STEPS);
                    data.setDistanceTotle(adapter.DATA_DISTANCE);
                    data.setCalorieTotle(adapter.DATA_CALORIE);
                    data.setSportsJsonArray(mapper.writeValueAsString(adapter.DATA_sportsList));
                    data.setSleepJsonArray(mapper.writeValueAsString(adapter.DATA_sleepList));
                    // The date is cloned, so the adapter's own date is not moved back a day.
                    Calendar yesterday = (Calendar) adapter.DATA_DATE.clone();
                    yesterday.add(Calendar.DATE, -1);
                    SmartbandData.CalculateSleep(data, db.get(yesterday));
                    db.addOrUpdate(data);
                }
                break;
            case Config.COMMAND.GET_HEART_HALF:
                if (adapter.isSuccess) {
                    Smartband_love_half half = adapter.smartband_love_half;
                    half.setUid("1");
                    half.setDeviceid(deviceId);
                    half.setDate(adapter.DATA_DATE);
                    // The average counts only positive values: "72;0;80" gives sum 152 over 2
                    // values, which is 76. If no value is positive, the average is 0.
                    int sum = 0;
                    int count = 0;
                    for (String v : half.getItemsArray().split(";")) {
                        if (v.length() > 0 && Integer.parseInt(v) > 0) {
                            sum += Integer.parseInt(v);
                            count++;
                        }
                    }
                    half.setLoveAvg(count == 0 ? 0 : sum / count);
                    db.addDayLoveHalf(half);
                }
                break;
            case Config.COMMAND.GET_LOVE:
                if (adapter.isSuccess) {
                    Smartband_love love = adapter.smartband_love;
                    love.setUid("1");
                    love.setDeviceid(deviceId);
                    love.setSyncState(SmartbandData.sync_wait);
                    love.setItemsJsonArray(new ObjectMapper().writeValueAsString(adapter.smartband_loveItems));
                    db.addDayLove(love);
                }
                break;
            case Config.COMMAND.GET_ALARM_CLOCK:
                if (adapter.isSuccess) {
                    ClockM clock = (ClockM) adapter.propertys.get(DataAdapter.PRO_CLOCK);
                    clock.setZchour(clock.getHour() + ":" + clock.getMinute());
                    // The name is taken from the stored alarm that has the same flag.
                    clock.setName(db.getAlarm(clock.getAlarmflag()).getName());
                    db.addAlarm(clock);
                }
                break;
            case Config.COMMAND.GET_SPORT_TIME:
                if (adapter.isSuccess) {
                    new SqlHelper(this).addSitClock((SitClock) adapter.propertys.get(DataAdapter.PRO_SIT_CLOCK));
                }
                break;
            case Config.COMMAND.GET_SOFTEWARE_VERSION:
            case Config.COMMAND.GET_SOFTEWARE_VERSION_FAIL:
                // A failed read leaves the version null, and offerFirmwareOrSync then goes
                // straight to the sync.
                String version = null;
                if (adapter.isSuccess) {
                    version = adapter.DATA_SOFTEWARE_VERSION.trim();
                    SharedUtil.setParam(this, "my_version", version);
                    db.updateDevice("hardwareVersion", version, deviceId);
                }
                // Only the version read that onReady asked for leads on; any other version reply
                // is just stored.
                if (checkFirmware) {
                    checkFirmware = false;
                    offerFirmwareOrSync(version);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A downloaded package newer than the band's firmware is offered first (MainActivity syncs
     * when the offer is declined); otherwise the sync starts at once.
     */
    private void offerFirmwareOrSync(final String version) {
        String newVersion = (String) SharedUtil.getParam(this, "check_version", "");
        String path = (String) SharedUtil.getParam(this, "dfu_path", "");
        // The upload is offered only when the band's version is known, the downloaded version
        // compares higher, and the package file exists.
        if (version != null && SystemUtils.compareVersion(newVersion, version) > 0
                && SysUtil.fileIsExists(path)) {
            sendBroadcast(new Intent("action.reciver.firmware_upgrade_v3"));
        } else {
            // Posting the call makes the sync start after the current notification has been
            // handled.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synChronize();
                }
            });
        }
    }

    /**
     * Callbacks arrive on a binder thread; each is handed to the main thread, where all state of
     * this service lives. Callbacks of a client already closed are ignored.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Callbacks from a client that was already replaced or closed are ignored.
                    if (gatt != bleHelper.mBluetoothGatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        onLinkUp(gatt);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        onLinkLost();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == bleHelper.mBluetoothGatt) {
                        onServices(gatt);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == bleHelper.mBluetoothGatt) {
                        onReady(gatt);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The acknowledged write frees the slot, and the next queued frame goes out.
                    busy = false;
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is copied on the callback thread, because the next notification can
            // replace it before the posted runnable runs.
            final byte[] value = characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == bleHelper.mBluetoothGatt) {
                        onNotification(value);
                    }
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A finished RSSI read frees the slot, and writes waiting behind it continue.
                    busy = false;
                    Intent intent = new Intent("HIBAND_V3_ACTION_CURRENT_RSSI");
                    intent.putExtra("currentRssi", rssi);
                    sendBroadcast(intent);
                    writeNext();
                }
            });
        }
    };
}
