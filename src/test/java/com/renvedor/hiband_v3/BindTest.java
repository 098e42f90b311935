/*
 * Robolectric tests of binding a band, unbinding it and searching for bands, using Host and
 * StandInBand objects as the band side. The first test binds the host's band from the home screen
 * and checks the stored address and device id. It then unbinds through the device hub with a
 * confirmation, and binds a second band found by a new search, which must get a different device
 * id. The second test turns location off and follows the GPS prompt to settings and back. It then
 * injects LE scan results and compares the rows listed. The third test creates a new BLEService
 * after the band screen opened and checks that a tap still connects.
 */
package com.renvedor.hiband_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.sql.DBSmartbandData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.band.StandInBand;
import stubs.start.Host;

/** Binding a band from the home screen, unbinding it and binding another; the search list. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    @Test
    public void bindUnbindAndBindAnother() {
        Host host = new Host();
        MainActivity home = host.startHome();
        View tip = home.findViewById(R.id.txt_unbind_tips);
        // With no band bound, the home screen shows the unbind tip.
        assertEquals(View.VISIBLE, tip.getVisibility());

        MainActivity main = host.bindBand(home);
        assertEquals(View.GONE, tip.getVisibility());
        // The connection state is a static field, read without a service instance; it reads 4 once
        // bound.
        assertEquals(4, BLEService.mConnectionState);
        MySharedPf pf = MySharedPf.getInstance(host.app);
        // Binding stores the band's address, and connectDeviceId must equal the database id of the
        // device with that address.
        assertEquals(host.band.getAddress(), pf.getString("deviceAddress"));
        DBSmartbandData db = new DBSmartbandData(host.app);
        int firstId = pf.getInt("connectDeviceId");
        assertEquals(firstId, db.findDevice(host.band.getAddress()));

        // The device hub's band entry shows the bound band; unbinding asks first.
        main.menu.getMenu().findViewById(R.id.device_lin).performClick();
        Activity hub = host.next(main);
        hub.findViewById(R.id.band_lin).performClick();
        Activity bandScreen = host.next(hub);
        assertEquals("CUBOT V3", text(bandScreen, R.id.txt_name));
        assertEquals("(" + host.band.getAddress() + ")", text(bandScreen, R.id.txt_mac));
        bandScreen.findViewById(R.id.unband_lin).performClick();
        // Unbinding acts only after the confirm dialog's OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm_ok).performClick();
        host.settle(100);
        // Unbinding clears the stored address, disconnects the band and shows the band screen's
        // "no" view.
        assertNull(pf.getString("deviceAddress"));
        assertFalse(host.band.isConnected());
        assertEquals(View.VISIBLE, bandScreen.findViewById(R.id.no).getVisibility());

        // Another band in reach, stronger than the first: it is listed first and bound.
        StandInBand other = new StandInBand("AA:BB:CC:DD:EE:02", "V1.0.9");
        other.attach();
        // At -40, the second band is stronger than the host's band, so it must be listed first.
        other.setRssi(-40);
        bandScreen.findViewById(R.id.btnBandNew).performClick();
        ListView list = (ListView) bandScreen.findViewById(R.id.listview);
        // Polls in 500 ms steps, at most 5 s of looper time, until both bands are listed.
        for (int i = 0; i < 10 && list.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // A row reads the name, then the address with the signal.
        assertEquals("CUBOT V3\n(AA:BB:CC:DD:EE:02):rssi = -40", row(list.getAdapter(), 0, list));
        // Tapping the first row binds that band and opens the next screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.next(bandScreen);
        assertEquals(other.getAddress(), pf.getString("deviceAddress"));
        assertTrue(other.isConnected());
        int secondId = pf.getInt("connectDeviceId");
        assertEquals(secondId, db.findDevice(other.getAddress()));
        // The second band gets its own database row, so its id differs from the first.
        assertNotEquals(firstId, secondId);
    }

    /**
     * With location off the search asks for it first; then only "CUBOT V3", "CUBOT V2" and
     * "BDE DFU" are listed, strongest first, each device once with the signal first seen.
     */
    @Test
    public void searchListsTheThreeBandNamesStrongestFirstAndEachOnce() {
        Host host = new Host();
        MainActivity main = host.startHome();
        LocationManager location = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so the search sees location as off.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.findViewById(R.id.txt_unbind_tips).performClick();
        Activity bandScreen = host.next(main);

        bandScreen.findViewById(R.id.btnConnect).performClick();
        // OK in the GPS dialog opens the location settings for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_gps_ok).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(bandScreen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Returning from settings with GPS on lets the search go ahead.
        shadowOf(bandScreen).receiveResult(settings.intent, Activity.RESULT_OK, null);

        // Besides the band stand-in (-60): two other bands, a phone and a nameless device.
        advertise("AA:BB:CC:DD:EE:10", "CUBOT V2", -50);
        // One listed name weaker than the host's band, then a phone and a device with no name,
        // which must not be listed.
        advertise("AA:BB:CC:DD:EE:11", "BDE DFU", -75);
        advertise("AA:BB:CC:DD:EE:12", "Phone", -30);
        advertise("AA:BB:CC:DD:EE:13", null, -20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The later -45 must not replace the -60 already listed, since a device keeps the signal
        // first seen.
        host.band.setRssi(-45);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        ListView list = (ListView) bandScreen.findViewById(R.id.listview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(row(list.getAdapter(), i, list));
        }
        // Sorted strongest first (-50, -60, -75); the phone and the nameless device are left out,
        // even though their signals are stronger.
        assertEquals(Arrays.asList(
                "CUBOT V2\n(AA:BB:CC:DD:EE:10):rssi = -50",
                "CUBOT V3\n(AA:BB:CC:DD:EE:01):rssi = -60",
                "BDE DFU\n(AA:BB:CC:DD:EE:11):rssi = -75"), rows);
    }

    /** The band screen opened while the app's service was not there; the service came up after. */
    @Test
    public void aTapConnectsThroughTheServiceThatCameUpAfterTheScreen() {
        Host host = new Host();
        MainActivity main = host.startHome();
        // The screen opens while there is no service; the new BLEService is created only after it.
        host.service.onDestroy();
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.txt_unbind_tips).performClick();
        Activity bandScreen = host.next(main);
        Robolectric.buildService(BLEService.class).create();

        bandScreen.findViewById(R.id.btnConnect).performClick();
        ListView list = (ListView) bandScreen.findViewById(R.id.listview);
        // Polls until at least one device is listed, at most 5 s of looper time.
        for (int i = 0; i < 10 && list.getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The tap binds through the new service and returns to MainActivity with the band
        // connected.
        assertTrue(host.next(bandScreen) instanceof MainActivity);
        assertTrue(host.band.isConnected());
    }

    /** A device in reach advertising to the app's LE scan. */
    private static void advertise(String address, String name, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The callback list is copied first, so a callback that stops the scan while it runs does
        // not change the list being iterated.
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // The scan record is empty: only the name and the signal matter.
            cb.onLeScan(device, rssi, new byte[0]);
        }
    }

    /** A list row as shown: name, then address and signal. */
    private static String row(ListAdapter adapter, int position, ListView list) {
        // A null convertView makes the adapter build a new row, so any position can be read, on
        // screen or not.
        View v = adapter.getView(position, null, list);
        return ((TextView) v.findViewById(R.id.bluetooth_lv_item_name)).getText() + "\n"
                + ((TextView) v.findViewById(R.id.bluetooth_lv_item_address)).getText();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
