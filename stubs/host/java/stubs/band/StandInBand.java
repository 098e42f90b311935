// Stand-in for the fitness band, for tests and the start runner: a "CUBOT V3" device on
// Robolectric's Bluetooth shadows. It is not part of the app.
package stubs.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The band side of the link. {@link #attach()} names the remote device "CUBOT V3", advertises it to
 * the app's LE scan callbacks once a second while no link is up, and accepts every GATT connection
 * the app opens to it: vendor service FFF0 with FFF6 (write) and FFF7 (notify, CCC 2902). Every
 * frame the app writes to FFF6 is recorded, and each command is answered on FFF7, after the write,
 * on the main looper, with 16-byte frames laid out the way the app's parsers read them (sum CRC in
 * the last byte). Answers are computed from the data given here and from what the app set earlier:
 * <ul>
 * <li>activity: steps per quarter hour and sleep values per quarter hour, per date
 * ({@link #setSteps}, {@link #setSleep}); distance and calories follow from the steps and the user
 * data the app sent (command 0x02). {@link #walk} adds steps now.</li>
 * <li>heart: timed readings ({@link #addHeartReading}); {@link #pulse} is a live reading. Half-hour
 * values (0x6E) are the average of a half hour's readings; zone times (0x6B) add up the gaps
 * between readings.</li>
 * <li>settings: alarms, sedentary reminder, units, switches, as the app last wrote them.</li>
 * </ul>
 * Day offsets in requests count back from the band's clock, which the app sets with 0x01.
 */
public class StandInBand {
    public static final String NAME = "CUBOT V3";
    public static final UUID SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE = UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY = UUID.fromString("0000FFF7-0000-1000-8000-00805F9B34FB");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Step length used for distance until the app sends its user data (the app sends 60). */
    private static final int DEFAULT_STRIDE_CM = 60;
    private static final int DEFAULT_WEIGHT_KG = 60;

    private final String address;
    private final String firmwareVersion;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notify;
    private boolean connected;
    private boolean notifying;
    private int rssi = -60;

    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
    private final Set<Integer> failNext = new HashSet<Integer>();

    private long clockOffset;
    private final Map<String, int[]> steps = new HashMap<String, int[]>();
    private final Map<String, int[][]> sleep = new HashMap<String, int[][]>();
    /** date -> readings {second of day, bpm}, in time order */
    private final Map<String, List<int[]>> heart = new HashMap<String, List<int[]>>();

    private int stride = DEFAULT_STRIDE_CM;
    private int weight = DEFAULT_WEIGHT_KG;
    private final Map<Integer, byte[]> alarms = new HashMap<Integer, byte[]>();
    private byte[] sit = new byte[6];
    private byte[] ancs = new byte[8];
    private int goal;
    private int unitInch;
    private int unitTime;
    private int heart24;
    private int heartMaxType;
    private int heartMax;
    private int heartMaxOn;
    private int sleepIn;
    private int sleepOut;
    private boolean counting;
    private boolean measuring;
    private boolean cameraMode;

    public StandInBand(String address, String firmwareVersion) {
        this.address = address;
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Puts the band in range: the adapter's remote device for the address gets the band's name and
     * takes GATT connections, and advertising starts. Bluetooth must be on (host's part).
     */
    public BluetoothDevice attach() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        main.post(advertising);
        return device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return address;
    }

    public boolean isConnected() {
        return connected;
    }

    // ---- data the band holds ----

    /** Steps in each of the 96 quarter hours of a date (missing entries count 0). */
    public void setSteps(Calendar date, int[] perQuarter) {
        steps.put(key(date), Arrays.copyOf(perQuarter, 96));
    }

    /**
     * Sleep values of a date: perQuarter[q] is null for an awake quarter, else its 8 motion values
     * (the app counts 1 as deep and 2 as light marks). A sleep quarter carries no steps.
     */
    public void setSleep(Calendar date, int[][] perQuarter) {
        sleep.put(key(date), Arrays.copyOf(perQuarter, 96));
    }

    /** A stored heart reading at the given time. */
    public void addHeartReading(Calendar time, int bpm) {
        List<int[]> list = heart.get(key(time));
        if (list == null) {
            list = new ArrayList<int[]>();
            heart.put(key(time), list);
        }
        list.add(new int[]{secondOfDay(time), bpm});
        Collections.sort(list, (a, b) -> a[0] - b[0]);
    }

    /** The wearer walks: steps are added to the current quarter and reported live once counting. */
    public void walk(int count) {
        Calendar now = now();
        int[] day = steps.get(key(now));
        if (day == null) {
            day = new int[96];
            steps.put(key(now), day);
        }
        day[quarter(now)] += count;
        if (counting) {
            send(liveSteps());
        }
    }

    /** A heart reading now; sent live while a measurement runs (0x69 .. 0x6A). */
    public void pulse(int bpm) {
        addHeartReading(now(), bpm);
        if (measuring) {
            send(frame(0x69, bpm));
        }
    }

    /** The band's button: in camera mode it asks the app to take a photo. */
    public void pressButton() {
        if (cameraMode) {
            send(frame(0x5B, 1));
        }
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
        if (gatt != null) {
            shadowOf(gatt).setRssi(rssi);
        }
    }

    /** The next answer to this command is its failure frame (code | 0x80). */
    public void failNext(int command) {
        failNext.add(command);
    }

    /** The link drops (band out of range for a moment); the app may connect again. */
    public void dropLink() {
        if (gatt != null && connected) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    // ---- what the app wrote ----

    /** Every frame written to FFF6 so far, oldest first. */
    public List<byte[]> getWritten() {
        synchronized (written) {
            return new ArrayList<byte[]>(written);
        }
    }

    /** Frames written with this command code, oldest first. */
    public List<byte[]> getWritten(int command) {
        List<byte[]> list = new ArrayList<byte[]>();
        for (byte[] f : getWritten()) {
            if ((f[0] & 0xFF) == command) {
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Runs the main looper (call on the main thread) until the app has written a frame with this
     * command beyond the first {@code seen} ones, or the time is up; app writes often start on
     * worker threads. Returns that frame or null.
     */
    public byte[] awaitWrite(int command, int seen, long timeoutMillis) {
        long end = System.nanoTime() + timeoutMillis * 1000000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            List<byte[]> list = getWritten(command);
            if (list.size() > seen) {
                return list.get(seen);
            }
            if (System.nanoTime() > end) {
                return null;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    // ---- the link ----

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (!connected) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                for (BluetoothAdapter.LeScanCallback cb
                        : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    cb.onLeScan(device, rssi, scanRecord());
                }
            }
            main.postDelayed(this, 1000);
        }
    };

    private byte[] scanRecord() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] rec = new byte[3 + 2 + name.length];
        rec[0] = 2;
        rec[1] = 0x01;
        rec[2] = 0x06;
        rec[3] = (byte) (name.length + 1);
        rec[4] = 0x09;
        System.arraycopy(name, 0, rec, 5, name.length);
        return rec;
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(rx);

        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(rx);
        shadow.setRssi(rssi);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(newGatt, app));
        main.post(() -> {
            gatt = newGatt;
            appCallback = app;
            notify = rx;
            notifying = false;
            shadow.notifyConnection(address);
        });
    }

    /** Sits between the GATT client and the app's callback. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt own;
        private final BluetoothGattCallback app;

        Link(BluetoothGatt own, BluetoothGattCallback app) {
            this.own = own;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (own == gatt) {
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                if (!connected) {
                    counting = false;
                    measuring = false;
                    cameraMode = false;
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (own == gatt && CCC.equals(d.getUuid())) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        /**
         * Like a real GATT client, further writes fail (busy) until this one is confirmed, which
         * happens on the main looper; the answer follows the confirmation.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final byte[] value = c.getValue().clone();
            written.add(value);
            final ShadowBluetoothGatt shadow = shadowOf(own);
            shadow.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
            main.post(() -> {
                shadow.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                app.onCharacteristicWrite(g, c, status);
                if (own == gatt) {
                    answer(value);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }
    }

    private void send(byte[] frame) {
        if (!connected || !notifying) {
            return;
        }
        notify.setValue(frame);
        appCallback.onCharacteristicChanged(gatt, notify);
    }

    // ---- answers ----

    private void answer(byte[] f) {
        if (f.length != 16 || !connected) {
            return;
        }
        int cmd = f[0] & 0xFF;
        int[] d = new int[16];
        for (int i = 0; i < 16; i++) {
            d[i] = f[i] & 0xFF;
        }
        if (failNext.remove(cmd)) {
            send(frame(cmd | 0x80));
            return;
        }
        switch (cmd) {
            case 0x01: // time: BCD YY MM DD hh mm ss
                Calendar set = Calendar.getInstance();
                set.set(2000 + unbcd(d[1]), unbcd(d[2]) - 1, unbcd(d[3]), unbcd(d[4]), unbcd(d[5]),
                        unbcd(d[6]));
                set.set(Calendar.MILLISECOND, 0);
                clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
                send(frame(cmd));
                break;
            case 0x02: // user: sex age height weight stride
                weight = d[4];
                stride = d[5];
                send(frame(cmd));
                break;
            case 0x07:
                dayTotals(day(d[1]));
                break;
            case 0x09:
                counting = true;
                send(liveSteps());
                break;
            case 0x0B: // goal BE24
                goal = (d[1] << 16) + (d[2] << 8) + d[3];
                send(frame(cmd));
                break;
            case 0x0F:
                unitInch = d[1];
                send(frame(cmd));
                break;
            case 0x23: // id on hh mm Su..Sa
                alarms.put(d[1], Arrays.copyOfRange(f, 1, 12));
                send(frame(cmd));
                break;
            case 0x24: {
                byte[] a = alarms.get(d[1]);
                int[] r = new int[12];
                r[0] = 0x24;
                r[1] = d[1];
                if (a != null) {
                    for (int i = 1; i < 11; i++) {
                        r[i + 1] = a[i] & 0xFF;
                    }
                }
                send(frame(r));
                break;
            }
            case 0x25: // start hh mm, end hh mm, day mask, interval
                sit = Arrays.copyOfRange(f, 1, 7);
                send(frame(cmd));
                break;
            case 0x26:
                send(frame(0x26, sit[0], sit[1], sit[2], sit[3], sit[4], sit[5]));
                break;
            case 0x27: {
                byte[] v = firmwareVersion.getBytes(StandardCharsets.US_ASCII);
                int[] r = new int[7];
                r[0] = 0x27;
                for (int i = 0; i < 6 && i < v.length; i++) {
                    r[i + 1] = v[i];
                }
                send(frame(r));
                break;
            }
            case 0x35: // type on; type 0 only reads
                if (d[1] != 0) {
                    heart24 = d[2];
                }
                send(frame(0x35, d[1], heart24, unitTime, unitInch, measuring ? 1 : 0, 0));
                break;
            case 0x37:
                unitTime = d[1];
                send(frame(cmd));
                break;
            case 0x40: // sleep window in/out quarters
                sleepIn = d[1];
                sleepOut = d[2];
                send(frame(cmd));
                break;
            case 0x43:
                dayDetail(day(d[1]));
                break;
            case 0x4D:
            case 0x5A:
            case 0x6A:
                if (cmd == 0x6A) {
                    measuring = false;
                }
                send(frame(cmd));
                break;
            case 0x5B: // 0xAA enter camera mode, 0x55 leave
                cameraMode = d[1] == 0xAA;
                send(frame(cmd));
                break;
            case 0x60: // the eight switches
                ancs = Arrays.copyOfRange(f, 1, 9);
                send(frame(0x60, ancs[0], ancs[1], ancs[2], ancs[3], ancs[4], ancs[5], ancs[6], ancs[7]));
                break;
            case 0x68: // type limit on
                heartMaxType = d[1];
                heartMax = d[2];
                heartMaxOn = d[3];
                send(frame(0x68, heartMaxType, heartMax, heartMaxOn));
                break;
            case 0x69:
                measuring = true;
                List<int[]> today = heart.get(key(now()));
                if (today != null && !today.isEmpty()) {
                    send(frame(0x69, today.get(today.size() - 1)[1]));
                }
                break;
            case 0x6B:
                heartDay(day(d[1]));
                break;
            case 0x6E:
                heartHalfHours(day(d[1]));
                break;
            default:
                break;
        }
    }

    /** 0x07: packet 0 date, steps, calories; packet 1 date, distance, sport and sleep minutes. */
    private void dayTotals(Calendar date) {
        int[] t = totals(date);
        int yy = bcd(date.get(Calendar.YEAR) % 100);
        int mm = bcd(date.get(Calendar.MONTH) + 1);
        int dd = bcd(date.get(Calendar.DAY_OF_MONTH));
        send(frame(0x07, 0, 0, yy, mm, dd, t[0] >> 16, t[0] >> 8, t[0], 0, 0, 0, t[1] >> 16, t[1] >> 8, t[1]));
        send(frame(0x07, 1, 0, yy, mm, dd, t[2] >> 16, t[2] >> 8, t[2], t[3] >> 8, t[3], t[4] >> 8, t[4]));
    }

    /** 0x09: today's steps, calories, distance (BE24) and sport minutes (BE16). */
    private byte[] liveSteps() {
        int[] t = totals(now());
        return frame(0x09, t[0] >> 16, t[0] >> 8, t[0], 0, 0, 0, t[1] >> 16, t[1] >> 8, t[1],
                t[2] >> 16, t[2] >> 8, t[2], t[3] >> 8, t[3]);
    }

    /** 0x43: 96 quarter packets, sport (calories, steps, distance LE16) or sleep (8 values). */
    private void dayDetail(Calendar date) {
        int[] st = steps.get(key(date));
        int[][] sl = sleep.get(key(date));
        if (st == null && sl == null) {
            send(frame(0x43, 0xFF));
            return;
        }
        int yy = bcd(date.get(Calendar.YEAR) % 100);
        int mm = bcd(date.get(Calendar.MONTH) + 1);
        int dd = bcd(date.get(Calendar.DAY_OF_MONTH));
        for (int q = 0; q < 96; q++) {
            int[] s = sl == null ? null : sl[q];
            if (s != null) {
                send(frame(0x43, 0, yy, mm, dd, q, 0xFF, s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7]));
            } else {
                int n = st == null ? 0 : st[q];
                int cal = calories(n);
                int dist = distance(n);
                send(frame(0x43, 0, yy, mm, dd, q, 0, cal, cal >> 8, n, n >> 8, dist, dist >> 8));
            }
        }
    }

    /** 0x6E: 48 half-hour averages: packet 0 date + 10 values, packets 1-3 13 values each. */
    private void heartHalfHours(Calendar date) {
        List<int[]> list = heart.get(key(date));
        if (list == null || list.isEmpty()) {
            send(frame(0x6E, 0xFF));
            return;
        }
        int[] v = new int[49];
        int[] n = new int[48];
        for (int[] r : list) {
            v[r[0] / 1800] += r[1];
            n[r[0] / 1800]++;
        }
        for (int i = 0; i < 48; i++) {
            v[i] = n[i] == 0 ? 0 : v[i] / n[i];
        }
        int[] p = new int[15];
        p[0] = 0x6E;
        p[2] = bcd(date.get(Calendar.YEAR) % 100);
        p[3] = bcd(date.get(Calendar.MONTH) + 1);
        p[4] = bcd(date.get(Calendar.DAY_OF_MONTH));
        System.arraycopy(v, 0, p, 5, 10);
        send(frame(p));
        for (int k = 1; k <= 3; k++) {
            p = new int[15];
            p[0] = 0x6E;
            p[1] = k;
            System.arraycopy(v, 10 + (k - 1) * 13, p, 2, 13);
            send(frame(p));
        }
    }

    /**
     * 0x6B: packet 0 date + seconds per zone (BE16: meditation, warm-up, fat burn, cardio,
     * extreme), then the readings three a packet (BCD hh mm ss, bpm), the last packet typed 3.
     */
    private void heartDay(Calendar date) {
        List<int[]> list = heart.get(key(date));
        if (list == null || list.isEmpty()) {
            send(frame(0x6B, 0xFF));
            return;
        }
        int[] zones = new int[5];
        for (int i = 0; i + 1 < list.size(); i++) {
            int gap = list.get(i + 1)[0] - list.get(i)[0];
            if (gap <= 60) {
                zones[zone(list.get(i)[1])] += gap;
            }
        }
        int[] p = new int[15];
        p[0] = 0x6B;
        p[2] = bcd(date.get(Calendar.YEAR) % 100);
        p[3] = bcd(date.get(Calendar.MONTH) + 1);
        p[4] = bcd(date.get(Calendar.DAY_OF_MONTH));
        for (int z = 0; z < 5; z++) {
            p[5 + 2 * z] = zones[z] >> 8;
            p[6 + 2 * z] = zones[z];
        }
        send(frame(p));
        for (int i = 0; i < list.size(); i += 3) {
            p = new int[15];
            p[0] = 0x6B;
            p[1] = i + 3 >= list.size() ? 3 : 1;
            for (int j = 0; j < 3 && i + j < list.size(); j++) {
                int[] r = list.get(i + j);
                p[2 + 4 * j] = bcd(r[0] / 3600);
                p[3 + 4 * j] = bcd(r[0] / 60 % 60);
                p[4 + 4 * j] = bcd(r[0] % 60);
                p[5 + 4 * j] = r[1];
            }
            send(frame(p));
        }
    }

    /** Zones by the edges the app's heart chart draws (0.4/0.5/0.7/0.85 of 210 bpm). */
    private static int zone(int bpm) {
        if (bpm < 84) {
            return 0;
        } else if (bpm < 105) {
            return 1;
        } else if (bpm < 147) {
            return 2;
        } else if (bpm < 178) {
            return 3;
        }
        return 4;
    }

    /** {steps, calories, distance m, sport minutes, sleep minutes} of a date. */
    private int[] totals(Calendar date) {
        int[] st = steps.get(key(date));
        int[][] sl = sleep.get(key(date));
        int[] t = new int[5];
        for (int q = 0; q < 96; q++) {
            if (sl != null && sl[q] != null) {
                t[4] += 15;
            } else if (st != null && st[q] > 0) {
                t[0] += st[q];
                t[1] += calories(st[q]);
                t[2] += distance(st[q]);
                t[3] += 15;
            }
        }
        return t;
    }

    private int distance(int n) {
        return n * stride / 100;
    }

    /** About half a calorie per thousand steps and kilogram. */
    private int calories(int n) {
        return n * weight / 2000;
    }

    // ---- helpers ----

    private Calendar now() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return c;
    }

    private Calendar day(int offset) {
        Calendar c = now();
        c.add(Calendar.DATE, -offset);
        return c;
    }

    private static String key(Calendar date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(date.getTimeZone());
        return f.format(date.getTime());
    }

    private static int quarter(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 4 + c.get(Calendar.MINUTE) / 15;
    }

    private static int secondOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    private static int bcd(int v) {
        return (v / 10 << 4) | (v % 10);
    }

    private static int unbcd(int v) {
        return (v >> 4) * 10 + (v & 0x0F);
    }

    /** A 16-byte frame: the given leading bytes (low 8 bits each), zeros, then the sum CRC. */
    static byte[] frame(int... bytes) {
        byte[] f = new byte[16];
        int crc = 0;
        for (int i = 0; i < 15; i++) {
            f[i] = (byte) (i < bytes.length ? bytes[i] : 0);
            crc += f[i];
        }
        f[15] = (byte) crc;
        return f;
    }
}
