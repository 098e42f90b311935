/*
 * Opens the goals screen from the home menu with a bound band and sets the step goal, the heart
 * limit alarm and the 24-hour monitor. Each frame the band gets is checked against the protocol
 * classes and against its first bytes, and each value against SqlHelper and the stored device row.
 * The screens are then reopened from home to check they show the saved state. The second test
 * measures the two goal views on their own. ScreenSteps supplies open, pick, back and home, and
 * lay comes from HistorySportActivityTest.
 */
package com.renvedor.hiband_v3;

import static com.renvedor.hiband_v3.HistorySportActivityTest.lay;
import static com.renvedor.hiband_v3.ScreenSteps.back;
import static com.renvedor.hiband_v3.ScreenSteps.home;
import static com.renvedor.hiband_v3.ScreenSteps.open;
import static com.renvedor.hiband_v3.ScreenSteps.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View.MeasureSpec;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.youhong.ProSet24Moni;
import com.renvedor.hiband_v3.ble.youhong.ProSetGoalStepp;
import com.renvedor.hiband_v3.ble.youhong.ProSetHeartMax;
import com.renvedor.hiband_v3.model.Device;
import com.renvedor.hiband_v3.myview.PickerView;
import com.renvedor.hiband_v3.myview.TargetComplateView;
import com.renvedor.hiband_v3.myview.TargetView;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.sql.SqlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.start.Host;

/** Step goal, heart limit alarm and 24-hour heart monitor from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class GoalsTest {
    /**
     * Set by the first test only; save reads it, so the view test never calls save.
     */
    private Host host;

    @Test
    public void goalsAreSavedSentToTheBandAndShownAgain() {
        host = new Host();
        MainActivity main = host.bindBand(host.startHome());
        ActivityController<HealthGoalActivity> goals = open(main, R.id.goal_lin);

        ActivityController<Activity> edit = open(goals, R.id.targer_step_lin);
        // Picker value 10 becomes a goal of 10000 steps: frame bytes 0x27 0x10 give 39 × 256 + 16
        // = 10000, while SqlHelper keeps 10.
        pick(edit.get(), R.id.goal, 10);
        byte[] frame = save(edit.get(), 0x0B);
        back(goals, edit);
        assertEquals("10000", text(goals.get(), R.id.txt_goal));
        assertArrayEquals(new ProSetGoalStepp(10000).create(), frame);
        assertArrayEquals(new byte[]{0x0B, 0x00, 0x27, 0x10}, Arrays.copyOf(frame, 4));
        assertEquals(10, new SqlHelper(host.app).getGoal());

        // the alarm switch with no limit stored asks for one first
        edit = open(goals, R.id.tog_enable);
        pick(edit.get(), R.id.weight, 150);
        frame = save(edit.get(), 0x68);
        back(goals, edit);
        assertArrayEquals(new ProSetHeartMax(1, 150, 1).create(), frame);
        // 150 is cast to byte, so the frame holds -106 as a signed byte.
        assertArrayEquals(new byte[]{0x68, 1, (byte) 150, 1}, Arrays.copyOf(frame, 4));
        assertTrue(toggle(goals.get(), R.id.tog_enable).isChecked());
        toggle(goals.get(), R.id.tog_enable).performClick();
        // Switching the alarm off sends the same limit with last argument 0; seen is 1 because one
        // 0x68 frame was already written.
        assertArrayEquals(new ProSetHeartMax(1, 150, 0).create(), host.band.awaitWrite(0x68, 1, 3000));
        // Counted before the tap so awaitWrite returns the monitor frame this tap sends.
        int seen = host.band.getWritten(0x35).size();
        toggle(goals.get(), R.id.tog_heart).performClick();
        assertArrayEquals(new ProSet24Moni(1, 1).create(), host.band.awaitWrite(0x35, seen, 3000));
        // Lets the app's threads run before the device row is read.
        host.settle(100);
        Device d = new DBSmartbandData(host.app).queryDeviceInfo(
                MySharedPf.getInstance(host.app).getInt("connectDeviceId"));
        assertEquals(150, d.getHeartV());
        // Alarm off but monitor on, matching the two taps above.
        assertEquals(0, d.getIsHeart());
        assertEquals(1, d.getTogHeart());
        goals.get().findViewById(R.id.titlebar_btnleft).performClick();
        back(null, goals);

        // The home screen shown again after goals closed must show the saved goal, and reopening
        // goals must show both switch states.
        MainActivity home = home(host);
        assertEquals("10000", text(home, R.id.txt_goal));
        goals = open(home, R.id.goal_lin);
        assertEquals("10000", text(goals.get(), R.id.txt_goal));
        assertFalse(toggle(goals.get(), R.id.tog_enable).isChecked());
        assertTrue(toggle(goals.get(), R.id.tog_heart).isChecked());
        edit = open(goals, R.id.ly_heart1);
        // The limit picker opens on the stored 150.
        assertEquals("150", ((PickerView) edit.get().findViewById(R.id.weight)).getSelectedValue());
    }

    @Test
    public void goalViewsTakeTheWidthOfferedAndShowAValueAtOnce() {
        Context ctx = RuntimeEnvironment.getApplication();
        // AT_MOST 400 lets each view choose up to 400; both are expected to take all of it.
        int upTo400 = MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST);
        TargetView scale = new TargetView(ctx);
        lay(scale, upTo400, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(400, scale.getWidth());
        assertTrue(scale.getHeight() > 0);
        TargetComplateView bar = new TargetComplateView(ctx);
        lay(bar, upTo400, MeasureSpec.makeMeasureSpec(20, MeasureSpec.EXACTLY));
        // The bar keeps its measured width in a private field, read by reflection.
        assertEquals(400, (int) ReflectionHelpers.getField(bar, "width"));
        shadowOf(bar).clearWasInvalidated();
        // Clearing the flag first proves this call alone asks for a redraw.
        bar.setProgress(50, false);
        assertTrue(shadowOf(bar).wasInvalidated());
    }

    /** Saves; returns the frame the band got, after its answer closed the screen. */
    private byte[] save(Activity edit, int command) {
        int seen = host.band.getWritten(command).size();
        edit.findViewById(R.id.btnSave).performClick();
        byte[] frame = host.band.awaitWrite(command, seen, 3000);
        host.idle();
        return frame;
    }

    private static CompoundButton toggle(Activity a, int id) {
        return (CompoundButton) a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
