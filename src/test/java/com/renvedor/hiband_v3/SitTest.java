/*
 * Drives the sit-reminder screens against a simulated band: each test connects, waits for the
 * connect sync to store the band's reminder, then edits it through the screens. It checks the 0x25
 * packet written, the stored row and what the screens show afterwards. A failed reply and a
 * reminder changed on the band while the app is open are also covered. A last test round-trips
 * every offered interval through the packet builder and parser.
 */
package com.renvedor.hiband_v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetSportTime;
import com.renvedor.hiband_v3.model.SitClock;
import com.renvedor.hiband_v3.myview.PickerView;
import com.renvedor.hiband_v3.popuwindow.PopuSitQuarterTime;
import com.renvedor.hiband_v3.sql.SqlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.start.Host;

/** The sit reminder, read from the band on connect, edited, saved, sent and shown again. */
@RunWith(RobolectricTestRunner.class)
public class SitTest {
    private Host host;
    private MainActivity main;
    private int deviceId;

    /**
     * Must run first in each test, since it sets host, main and deviceId for the rest. The poll
     * gives the connect sync up to 100 rounds of settle(20) to store this device's row, so
     * getSitClock later never starts from null.
     */
    private AlarmActivity openAlarms() {
        host = new Host();
        main = host.bindBand(host.startHome());
        deviceId = MySharedPf.getInstance(host.app).getInt("connectDeviceId");
        // The sync on connect reads the band's stored reminder (0x26) into t_sit.
        for (int i = 0; i < 100 && new SqlHelper(host.app).getSitClock(deviceId) == null; i++) {
            host.settle(20);
        }
        main.findViewById(R.id.alarm_lin).performClick();
        return (AlarmActivity) host.next(main);
    }

    @Test
    public void reminderIsSavedSentAndShownAgain() {
        AlarmActivity alarm = openAlarms();
        assertFalse(((ToggleButton) alarm.findViewById(R.id.sit_tog)).isChecked());
        alarm.findViewById(R.id.sit_lin).performClick();
        SitActivity sit = (SitActivity) host.next(alarm);
        // Taken now, before any other start, so that the request's intent can be used later to
        // hand the result back to the list by hand.
        ShadowActivity.IntentForResult request = shadowOf(alarm).getNextStartedActivityForResult();
        assertEquals("0:00", text(sit, R.id.txt_start));   // the band's never-set reminder

        for (int id : new int[]{R.id.txt_mon, R.id.txt_tue, R.id.txt_wed, R.id.txt_thur,
                R.id.txt_fri}) {
            sit.findViewById(id).performClick();
        }
        sit.findViewById(R.id.ly_time_area).performClick();
        PopupWindow hours = shadowOf(host.app).getLatestPopupWindow();
        drag(hours, R.id.picker_start, 9);
        drag(hours, R.id.picker_end, 18);
        hours.getContentView().findViewById(R.id.txt_ok).performClick();
        sit.findViewById(R.id.txt_circle).performClick();
        PopupWindow interval = shadowOf(host.app).getLatestPopupWindow();
        // The interval picker opens on the offered value nearest the band's 0, which is 15. Three
        // rows at 15 minutes each moves it to 15 + 3 × 15 = 60.
        drag(interval, R.id.picker_minute, 3);          // 15 (nearest to the band's 0) -> 60
        interval.getContentView().findViewById(R.id.txt_ok).performClick();
        sit.findViewById(R.id.btnSave).performClick();

        // Index 0 is the first 0x25 write of this test, waited for up to 5000 ms.
        byte[] sent = host.band.awaitWrite(0x25, 0, 5000);
        // Four time values (9:00 to 18:00), seven day flags with only the five middle ones set,
        // and the 60-minute interval, as the saved row's fields below confirm.
        int[] weekdays9to18 = {9, 0, 18, 0, 0, 1, 1, 1, 1, 1, 0, 60};
        assertArrayEquals(new ProSetSportTime(weekdays9to18).create(), sent);
        host.idle();
        assertTrue(sit.isFinishing());
        SitClock saved = new SqlHelper(host.app).getSitClock(deviceId);
        assertEquals(9, saved.getStartHour());
        assertEquals(18, saved.getEndHour());
        assertEquals(60, saved.getCircle());
        assertEquals(0, saved.getSunday());
        assertEquals(1, saved.getMonday());
        assertEquals(1, saved.getFriday());
        // Saving with at least one day chosen also switches the reminder on.
        assertEquals(1, saved.getIsOpen());

        // The result reaches the reminder list, whose switch is then on.
        shadowOf(alarm).receiveResult(request.intent, shadowOf(sit).getResultCode(),
                shadowOf(sit).getResultIntent());
        assertTrue(((ToggleButton) alarm.findViewById(R.id.sit_tog)).isChecked());

        // Reopened from the list, and from a fresh list.
        alarm.findViewById(R.id.sit_lin).performClick();
        assertShows((SitActivity) host.next(alarm));
        // Closing and reopening the list checks that the switch is read back from storage, not
        // kept in the old screen.
        alarm.finish();
        main.findViewById(R.id.alarm_lin).performClick();
        alarm = (AlarmActivity) host.next(main);
        assertTrue(((ToggleButton) alarm.findViewById(R.id.sit_tog)).isChecked());
        alarm.findViewById(R.id.sit_lin).performClick();
        assertShows((SitActivity) host.next(alarm));
    }

    @Test
    public void aFailedReplyKeepsTheScreenAndTheStoredReminder() {
        AlarmActivity alarm = openAlarms();
        alarm.findViewById(R.id.sit_lin).performClick();
        SitActivity sit = (SitActivity) host.next(alarm);

        // Days start unchosen here because the band's reminder has none. The save is refused with
        // a toast and nothing reaches the band.
        sit.findViewById(R.id.btnSave).performClick();  // no day chosen
        assertEquals(host.app.getString(R.string.select), ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.band.getWritten(0x25).size());

        sit.findViewById(R.id.txt_sun).performClick();
        // The band answers the next 0x25 write with a failure. The packet is still written, which
        // the await below proves, but the screen stays open and the stored Sunday flag stays 0.
        host.band.failNext(0x25);
        sit.findViewById(R.id.btnSave).performClick();
        assertNotNull(host.band.awaitWrite(0x25, 0, 5000));
        host.idle();
        assertEquals(host.app.getString(R.string.toast_set_fail),
                ShadowToast.getTextOfLatestToast());
        assertFalse(sit.isFinishing());
        assertEquals(0, new SqlHelper(host.app).getSitClock(deviceId).getSunday());
    }

    /** The band's own reminder, read while the screen is open, is what the screen shows and saves. */
    @Test
    public void theBandsReminderReadWhileOpenIsShownAndSaved() {
        AlarmActivity alarm = openAlarms();
        alarm.findViewById(R.id.sit_lin).performClick();
        SitActivity sit = (SitActivity) host.next(alarm);
        sit.findViewById(R.id.txt_sun).performClick();
        // Only the days change; the times and interval are the stored zeros, so this write (index
        // 0) sets Sundays.
        sit.findViewById(R.id.btnSave).performClick();   // Sundays, 0:00 to 0:00, as stored
        assertNotNull(host.band.awaitWrite(0x25, 0, 5000));
        host.idle();
        // Meanwhile the band was set to weekdays, 9:00 to 18:00 (the interval kept).
        int[] weekdays9to18 = {9, 0, 18, 0, 0, 1, 1, 1, 1, 1, 0, 0};
        // Writing the set packet straight through the service changes the band behind the app's
        // back. It is write index 1, and the stored row still says Sundays, as the reopened screen
        // shows.
        host.service.writeRXCharacteristic(new ProSetSportTime(weekdays9to18).create());
        assertNotNull(host.band.awaitWrite(0x25, 1, 5000));
        host.settle(100);
        alarm.finish();
        main.findViewById(R.id.alarm_lin).performClick();
        alarm = (AlarmActivity) host.next(main);
        alarm.findViewById(R.id.sit_lin).performClick();
        sit = (SitActivity) host.next(alarm);
        int on = sit.getResources().getColor(R.color.realWhite);
        assertEquals(on, ((TextView) sit.findViewById(R.id.txt_sun)).getCurrentTextColor());

        // Only an explicit read brings the band's weekday reminder into the open screen. The loop
        // allows up to 100 rounds of settle(20) for the start time to turn to 9:00.
        host.service.synChronize();                       // the band's reminder is read (0x26)
        for (int i = 0; i < 100 && !text(sit, R.id.txt_start).equals("9:00"); i++) {
            host.settle(20);
        }
        assertEquals("18:00", text(sit, R.id.txt_end));
        assertFalse(on == ((TextView) sit.findViewById(R.id.txt_sun)).getCurrentTextColor());
        sit.findViewById(R.id.btnSave).performClick();
        // Saving now sends what was read, including its 0 interval, as write index 2.
        assertArrayEquals(new ProSetSportTime(weekdays9to18).create(), host.band.awaitWrite(0x25, 2, 5000));
    }

    /** Every interval offered comes back the same when the band's stored reminder is read. */
    @Test
    public void everyOfferedIntervalSurvivesTheBandsReadBack() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        int longest = 0;
        // Tries 17 intervals, 15 to 255 in steps of 15. A popup built with a given value opens on
        // it only when that value is among those offered.
        for (int minutes = 15; minutes <= 255; minutes += 15) {
            PopuSitQuarterTime popu = new PopuSitQuarterTime(a, minutes);
            PickerView picker = (PickerView) popu.getContentView().findViewById(R.id.picker_minute);
            String offered = picker.getSelectedValue();
            if (!offered.equals("" + minutes)) {
                continue;                                // not offered
            }
            longest = minutes;
            int[] everyDay = {23, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, minutes};
            byte[] set = new ProSetSportTime(everyDay).create();
            // The reply is built from the set packet: its first byte becomes the 0x26 read code,
            // and byte 15 is the set packet's byte plus one.
            byte[] reply = set.clone();
            reply[0] = 0x26;
            reply[15] = (byte) (set[15] + 1);
            DataAdapter read = DataAdapter.prease(reply);
            SitClock back = (SitClock) read.propertys.get(DataAdapter.PRO_SIT_CLOCK);
            assertEquals(minutes, back.getCircle());
            assertEquals(23, back.getStartHour());
        }
        // Values rise through the loop, so this is the largest interval offered.
        assertEquals(120, longest);
    }

    /**
     * Expects the weekdays 9:00 to 18:00 every 60 minutes. A chosen day is drawn in realWhite;
     * Sunday must be drawn in some other color.
     */
    private static void assertShows(SitActivity sit) {
        assertEquals("9:00", text(sit, R.id.txt_start));
        assertEquals("18:00", text(sit, R.id.txt_end));
        assertEquals("60min", text(sit, R.id.txt_circle));
        int on = sit.getResources().getColor(R.color.realWhite);
        assertEquals(on, ((TextView) sit.findViewById(R.id.txt_mon)).getCurrentTextColor());
        assertFalse(on == ((TextView) sit.findViewById(R.id.txt_sun)).getCurrentTextColor());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Drags a picker of a shown popup up by the given number of rows (to later values). */
    static void drag(PopupWindow popu, int pickerId, int rows) {
        // Idling first gives the picker its laid-out height; without it the height, and so the
        // drag, would be 0.
        shadowOf(Looper.getMainLooper()).idle();          // lays the popup out
        PickerView picker = (PickerView) popu.getContentView().findViewById(pickerId);
        // A negative dy moves the finger up by one fifth of the picker's height per row. For
        // example, with height 500 and rows 3, dy = -300.
        float dy = -rows * picker.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
        // One second of looper time lets the wheel finish scrolling and settle on a value before
        // the popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
