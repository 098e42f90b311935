/*
 * Drives the device hub from a bound home screen, with Robolectric and the band Host provides, to
 * set the distance unit and the time format. For each choice it checks the frame written to the
 * band, the preference, the stored device row and what the screens show when reopened. The second
 * test checks that the home steps label changes only when the band accepts the unit. The last two
 * tests build the hub alone, with no device, and read the intents its rows start. openHub must run
 * first, since it sets host, main and hub for the other helpers.
 */
package com.renvedor.hiband_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.Device;
import com.renvedor.hiband_v3.sql.DBSmartbandData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.start.Host;

/** Distance unit and time format set on the band from the device hub. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest {

    /**
     * Set by openHub; row, choose, device and backHome all read these, so a test that uses them
     * calls openHub before anything else.
     */
    private Host host;
    private MainActivity main;
    private Activity hub;

    private void openHub() {
        host = new Host();
        main = host.bindBand(host.startHome());
        main.findViewById(R.id.device_lin).performClick();
        hub = host.next(main);
    }

    /**
     * Taps a hub row and returns the screen it started, shown through host.next.
     */
    private Activity row(int id) {
        hub.findViewById(id).performClick();
        return host.next(hub);
    }

    /** Taps a choice and lets the band's answer reach the screen. */
    private byte[] choose(Activity screen, int id, int command, int seen) {
        // seen is how many frames of this command were already written, so awaitWrite waits for
        // the new one; test two passes 0, then 1, then 2 for its three unit taps.
        screen.findViewById(id).performClick();
        byte[] frame = host.band.awaitWrite(command, seen, 3000);
        host.idle();
        return frame;
    }

    /**
     * Reads the row the app stored for the bound band, found by the id saved under
     * connectDeviceId.
     */
    private Device device() {
        return new DBSmartbandData(host.app).queryDeviceInfo(MySharedPf.getInstance(host.app).getInt("connectDeviceId"));
    }

    /** The screen on top was closed: home comes to the front again, as the system brings it back. */
    private void backHome() {
        // Pause, stop, restart, start and resume run in the order the system uses, so what home
        // reads in those callbacks is read again before the label is checked.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(main);
        in.callActivityOnStop(main);
        in.callActivityOnRestart(main);
        in.callActivityOnStart(main);
        in.callActivityOnResume(main);
        host.idle();
    }

    @Test
    public void unitAndTimeFormatAreSetOnTheBandAndShownWhenOpenedAgain() {
        openHub();
        Activity unit = row(R.id.unit_lin);
        // Metres are marked before any choice.
        assertEquals(View.VISIBLE, unit.findViewById(R.id.iv_unit_m).getVisibility());
        // First 0x0F frame, so seen is 0; the test expects 1 in its second byte after picking
        // inches.
        assertEquals(1, choose(unit, R.id.unit_inch_lin, 0x0F, 0)[1]);
        assertEquals(1, MySharedPf.getInstance(host.app).getInt("unit_inch"));
        assertEquals(1, device().getUnit_inch());
        unit.finish();

        Activity time = row(R.id.time_lin);
        // Index 2 of getCompoundDrawables is the right drawable, which marks 12-hour as the
        // current format.
        assertNotNull(((TextView) time.findViewById(R.id.unit_12)).getCompoundDrawables()[2]);
        assertEquals(1, choose(time, R.id.unit_24, 0x37, 0)[1]);
        assertEquals(1, device().getUnit_time());
        time.finish();

        // Reopened rows show the stored choices: inches marked, and the 12-hour mark gone after
        // 24-hour was chosen.
        assertEquals(View.VISIBLE, row(R.id.unit_lin).findViewById(R.id.iv_unit_inch).getVisibility());
        TextView h12 = (TextView) row(R.id.time_lin).findViewById(R.id.unit_12);
        assertNull(h12.getCompoundDrawables()[2]);
    }

    @Test
    public void theStepsPageFollowsOnlyTheUnitTheBandAccepted() {
        openHub();
        Activity unit = row(R.id.unit_lin);
        choose(unit, R.id.unit_inch_lin, 0x0F, 0);
        backHome();
        TextView label = (TextView) main.findViewById(R.id.txt_km_unit);
        assertEquals(main.getString(R.string.mile), label.getText().toString());

        // The band fails the next 0x0F write, so the metre choice is sent but the preference and
        // device row stay at 1, and the label stays mile.
        host.band.failNext(0x0F);
        choose(unit, R.id.unit_m_lin, 0x0F, 1);
        assertEquals(1, MySharedPf.getInstance(host.app).getInt("unit_inch"));
        assertEquals(1, device().getUnit_inch());
        backHome();
        assertEquals(main.getString(R.string.mile), label.getText().toString());

        choose(unit, R.id.unit_m_lin, 0x0F, 2);
        backHome();
        assertEquals(main.getString(R.string.km), label.getText().toString());
    }

    /**
     * A hub built on its own, without Host, has no device row; returns the intent the tapped row
     * starts.
     */
    private static Intent click(int rowId) {
        DeviceManageActivity a = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        a.findViewById(rowId).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void withoutADeviceRowTheUnitComesFromThePreference() {
        Context ctx = RuntimeEnvironment.getApplication();
        MySharedPf.getInstance(ctx).setInt("unit_inch", 1);

        // The default -1 tells a missing extra apart from 0: the unit comes from the preference
        // set to 1, and the time extra is 0.
        assertEquals(1, click(R.id.unit_lin).getIntExtra("unit_inch", -1));
        assertEquals(0, click(R.id.time_lin).getIntExtra("unit_time", -1));
    }

    @Test
    public void otherRowsOpenBindFindAndUpdate() {
        assertEquals(DeviceBandInfoActivity.class.getName(), click(R.id.band_lin).getComponent().getClassName());
        assertEquals(SmartLossActivity.class.getName(), click(R.id.find_lin).getComponent().getClassName());
        assertEquals(UpdateActivity.class.getName(), click(R.id.update_lin).getComponent().getClassName());
    }
}
