/*
 * Drives the alarm list's sleep window through Robolectric and checks three things each time: the
 * frame written to the band under command 0x40, the window stored by SqlHelper, and the times the
 * settings screen shows when it opens again. The first test walks from home to the alarm list's
 * switch and its settings screen. The second builds the settings screen alone over a seeded
 * window. Both tests create the shared host first, because the pick and sent helpers read it.
 */
package com.renvedor.hiband_v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvedor.hiband_v3.ble.youhong.ProSetSleepArea;
import com.renvedor.hiband_v3.model.SleepArea;
import com.renvedor.hiband_v3.sql.SqlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.start.Host;

/** The sleep window and its switch, saved, sent in quarter hours and shown again. */
@RunWith(RobolectricTestRunner.class)
public class SleepWindowTest {
    private Host host;

    @Test
    public void windowAndSwitchAreSavedSentAndShownAgain() {
        host = new Host();
        MainActivity main = host.bindBand(host.startHome());
        main.findViewById(R.id.alarm_lin).performClick();
        AlarmActivity alarm = (AlarmActivity) host.next(main);
        ToggleButton tog = (ToggleButton) alarm.findViewById(R.id.sleep_tog);
        assertFalse(tog.isChecked());

        // On before any save: the seeded 22:30-07:00 window.
        tog.performClick();
        // Both numbers are quarter hours counted from midnight: 22:30 is 22 × 4 + 2 = 90, and
        // 07:00 is 7 × 4 = 28.
        assertArrayEquals(new ProSetSleepArea(90, 28).create(), sent(0, 5000));
        assertEquals(1, new SqlHelper(host.app).getSleepArea().getIsOpen());

        ((View) tog.getParent()).performClick();
        SleepSetActivity set = (SleepSetActivity) host.next(alarm);
        assertEquals("22:30", text(set, R.id.txt_time_in));
        assertEquals("07:00", text(set, R.id.txt_time_out));
        // Each minute row is one quarter hour. One hour row and one minute row up turn 22:30 into
        // 23:45, and one hour down with one quarter up turns 07:00 into 06:15.
        pick(set, R.id.time_in, 1, 1);                  // 23:45
        pick(set, R.id.time_out, -1, 1);                // 06:15
        set.findViewById(R.id.btnSave).performClick();
        // 23:45 gives 23 × 4 + 3 = 95 and 06:15 gives 6 × 4 + 1 = 25; this is the second 0x40
        // frame, index 1.
        assertArrayEquals(new ProSetSleepArea(95, 25).create(), sent(1, 5000));
        host.idle();
        assertTrue(set.isFinishing());                   // on the band's answer
        SleepArea area = new SqlHelper(host.app).getSleepArea();
        assertEquals("23:45", area.getSleepIn());
        assertEquals("06:15", area.getSleepOut());
        assertEquals(95, area.getInQuarter());
        assertEquals(25, area.getOutQuarter());

        // Back on the list, the switch sends the window saved since it opened.
        tog.performClick();
        // Switching off sends the zero window, 0 and 0. The next switch-on must send 95 and 25,
        // not the seeded 90 and 28.
        assertArrayEquals(new ProSetSleepArea(0, 0).create(), sent(2, 5000));
        tog.performClick();
        assertArrayEquals(new ProSetSleepArea(95, 25).create(), sent(3, 5000));

        ((View) tog.getParent()).performClick();
        set = (SleepSetActivity) host.next(alarm);
        assertEquals("23:45", text(set, R.id.txt_time_in));
        assertEquals("06:15", text(set, R.id.txt_time_out));
        alarm.finish();
        main.findViewById(R.id.alarm_lin).performClick();
        alarm = (AlarmActivity) host.next(main);
        // A newly opened alarm list reads the switch state back from storage, so the switch shows
        // on.
        assertTrue(((ToggleButton) alarm.findViewById(R.id.sleep_tog)).isChecked());
    }

    @Test
    public void timesBecomeQuarterHoursOfTheDayAndAnEmptyWindowIsRefused() {
        host = new Host();
        // Seeds the stored window, which the later asserts read back as 22:30 to 07:00. No band is
        // bound in this test.
        new SqlHelper(host.app).saveSleep();
        SleepSetActivity set = Robolectric.buildActivity(SleepSetActivity.class).setup().get();
        // Twenty-two hour rows and two quarter rows down move 22:30 to 00:00, which is quarter 0.
        pick(set, R.id.time_in, -22, -2);               // 22:30 -> 00:00
        set.findViewById(R.id.btnSave).performClick();
        // With no band bound, storage is read after settling the host rather than after the screen
        // closes.
        host.settle(300);
        SleepArea area = new SqlHelper(host.app).getSleepArea();
        assertEquals("00:00", area.getSleepIn());
        assertEquals(0, area.getInQuarter());
        assertEquals(28, area.getOutQuarter());          // 07:00

        // Seven hour rows down give 00:00, equal to the stored start, so the window would span
        // zero quarters.
        pick(set, R.id.time_out, -7, 0);                // 07:00 -> 00:00, the same as bedtime
        set.findViewById(R.id.btnSave).performClick();
        host.settle(300);
        assertEquals(host.app.getString(R.string.limit_sleep), ShadowToast.getTextOfLatestToast());
        // The refused save leaves the stored end at 07:00.
        assertEquals("07:00", new SqlHelper(host.app).getSleepArea().getSleepOut());
    }

    /** Opens a row's time picker, moves the hour and minute wheels by rows, and confirms. */
    private void pick(Activity set, int row, int hours, int quarters) {
        // The popup is taken as the latest one the app's shadow recorded, so this row click must
        // be the one that opens it.
        set.findViewById(row).performClick();
        PopupWindow popu = shadowOf(host.app).getLatestPopupWindow();
        SitTest.drag(popu, R.id.picker_hour, hours);
        SitTest.drag(popu, R.id.picker_minute, quarters);
        popu.getContentView().findViewById(R.id.txt_ok).performClick();
    }

    private byte[] sent(int seen, long timeout) {
        // Returns the 0x40 frame numbered seen from zero, as calls 0 to 3 made in order show,
        // waiting at most timeout for it.
        return host.band.awaitWrite(0x40, seen, timeout);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
