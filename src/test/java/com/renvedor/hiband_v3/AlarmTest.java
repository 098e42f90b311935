/*
 * Drives the alarm feature from the bound home screen and checks each layer it reaches. The second
 * alarm is edited and saved twice; the first save meets a band refusal set up with failNext. The
 * test then checks the frame sent, the row in the list, the refusal to switch on an alarm without
 * days and the single frame sent when one is switched off. It also checks the database record and
 * that a reopened list and editor show the saved values. The host field is kept so the save helper
 * can reach the band.
 */
package com.renvedor.hiband_v3;

import static com.renvedor.hiband_v3.ScreenSteps.back;
import static com.renvedor.hiband_v3.ScreenSteps.open;
import static com.renvedor.hiband_v3.ScreenSteps.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvedor.hiband_v3.ble.youhong.ProSetAlarmClock;
import com.renvedor.hiband_v3.model.ClockM;
import com.renvedor.hiband_v3.myview.PickerView;
import com.renvedor.hiband_v3.sql.DBSmartbandData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.start.Host;

/** The three alarms from the home menu, edited, switched and shown again. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private Host host;

    @Test
    public void alarmsAreEditedSwitchedSentToTheBandAndShownAgain() {
        host = new Host();
        MainActivity main = host.bindBand(host.startHome());
        ActivityController<AlarmActivity> alarms = open(main, R.id.alarm_lin);
        // The list shows three rows, one per alarm.
        assertEquals(3, list(alarms.get()).getChildCount());

        ActivityController<Activity> set = open(alarms, row(alarms.get(), 1, R.id.alarmEdit_lin));
        Activity s = set.get();
        // The save is refused with the "select" toast before anything is sent.
        s.findViewById(R.id.btnSave).performClick();                  // no day chosen yet
        assertEquals(s.getString(R.string.select), ShadowToast.getTextOfLatestToast());
        pick(s, R.id.alarm_hour, 7);
        pick(s, R.id.alarm_min, 30);
        // Five clicks leave Monday, Wednesday and Saturday selected.
        for (int day : new int[]{R.id.txt_sun, R.id.txt_mon, R.id.txt_wed, R.id.txt_sat, R.id.txt_sun}) {
            s.findViewById(day).performClick();                        // Sunday on, then off again
        }
        ((EditText) s.findViewById(R.id.txt_alarm_name)).setText("Gym");
        // Makes the band refuse its next alarm command, so the first save shows toast_set_fail and
        // the editor stays open.
        host.band.failNext(0x23);
        save(s, 0);
        assertEquals(s.getString(R.string.toast_set_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        // The accepted save is the second alarm frame, n = 1.
        byte[] frame = save(s, 1);
        back(alarms, set);
        // Index "1", the second alarm, then the on flag, hour and minute, then seven day flags
        // from Sunday: 0 1 0 1 0 0 1 is Monday, Wednesday and Saturday.
        assertArrayEquals(new ProSetAlarmClock(new String[]{"1", "1", "07", "30", "0", "1", "0", "1", "0", "0", "1", "0"})
                .create(), frame);
        // alarm 2 on at 07:30 (as written: 0x07 0x30), then a byte a day from Sunday
        assertArrayEquals(new byte[]{0x23, 1, 1, 0x07, 0x30, 0, 1, 0, 1, 0, 0, 1}, Arrays.copyOf(frame, 12));
        // Back in the list, row 1 shows the new time and name with its switch on.
        assertRow(alarms.get(), 1, "07:30", "Gym", true);

        row(alarms.get(), 0, R.id.tog_enable).performClick();         // alarm 1 has no day: refused
        host.settle(100);
        assertEquals(s.getString(R.string.select), ShadowToast.getTextOfLatestToast());
        // After the refusal, alarm 1's switch stays unchecked.
        assertFalse(toggle(alarms.get(), 0).isChecked());
        // Switching alarm 2 off sends the same fields with the on flag "0", as the third alarm
        // write (n = 2).
        toggle(alarms.get(), 1).performClick();
        frame = host.band.awaitWrite(0x23, 2, 3000);
        host.settle(500);
        assertArrayEquals(new ProSetAlarmClock(new String[]{"1", "0", "07", "30", "0", "1", "0", "1", "0", "0", "1", "0"})
                .create(), frame);
        // No fourth alarm write arrives within 200 ms, so one switch change sends one frame.
        assertNull(host.band.awaitWrite(0x23, 3, 200));
        // The database entry at index 1 keeps the name and now has type 0.
        ClockM saved = new DBSmartbandData(host.app).getAlarm(1);
        assertEquals(0, saved.getType());
        assertEquals("Gym", saved.getName());
        alarms.get().findViewById(R.id.titlebar_btnleft).performClick();
        back(null, alarms);

        // The reopened list reads the stored alarm: same time and name, switch off.
        alarms = open(main, R.id.alarm_lin);
        assertRow(alarms.get(), 1, "07:30", "Gym", false);
        s = open(alarms, row(alarms.get(), 1, R.id.alarmEdit_lin)).get();
        assertEquals("Gym", ((TextView) s.findViewById(R.id.txt_alarm_name)).getText().toString());
        assertEquals("07", ((PickerView) s.findViewById(R.id.alarm_hour)).getSelectedValue());
        assertEquals("30", ((PickerView) s.findViewById(R.id.alarm_min)).getSelectedValue());
        // Selected days are drawn in realWhite, so the loop builds a Sunday-to-Saturday flag
        // string and "0101001" is Monday, Wednesday and Saturday.
        int on = s.getResources().getColor(R.color.realWhite);
        int[] days = {R.id.txt_sun, R.id.txt_mon, R.id.txt_tue, R.id.txt_wed, R.id.txt_thur, R.id.txt_fri, R.id.txt_sat};
        String shown = "";
        for (int day : days) {
            shown += ((TextView) s.findViewById(day)).getCurrentTextColor() == on ? "1" : "0";
        }
        assertEquals("0101001", shown);
    }

    /** Saves; the band's answer is the n-th alarm frame's. */
    private byte[] save(Activity s, int n) {
        s.findViewById(R.id.btnSave).performClick();
        // Waits up to 3000 ms for alarm frame n, then idles so the band's answer is handled before
        // the test goes on.
        byte[] frame = host.band.awaitWrite(0x23, n, 3000);
        host.idle();
        return frame;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.lv_alarm);
    }

    private static View row(Activity a, int i, int id) {
        // getChildAt counts rows on screen, which works here because all three alarm rows are
        // shown.
        return list(a).getChildAt(i).findViewById(id);
    }

    private static CompoundButton toggle(Activity a, int i) {
        return (CompoundButton) row(a, i, R.id.tog_enable);
    }

    private static void assertRow(Activity a, int i, String time, String name, boolean on) {
        assertEquals(time, ((TextView) row(a, i, R.id.txt_alarm_time)).getText().toString());
        assertEquals(name, ((TextView) row(a, i, R.id.txt_alarm_name)).getText().toString());
        assertEquals(on, toggle(a, i).isChecked());
    }
}
