/*
 * Shows each popup at the bottom of the activity's decor view, presses OK or cancel, and records
 * what onSelect receives through anonymous subclasses. show checks that the window is dimmed to
 * alpha 0.5 while the popup is up, and click checks that pressing a button dismisses the popup and
 * restores alpha 1.
 */
package com.renvedor.hiband_v3.popuwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.renvedor.hiband_v3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The strings the sit and sleep popups hand back on OK, in the shapes SitActivity and
 * SleepSetActivity parse.
 */
@RunWith(RobolectricTestRunner.class)
public class PopuTimeTest {
    private Activity activity;
    /**
     * Values are appended in call order, so get(0) always comes from the first popup shown in a
     * test.
     */
    private final List<String> got = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(PopupWindow popu) {
        popu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The delta of 0 requires exactly 0.5.
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);
    }

    private void click(PopupWindow popu, int id) {
        // performClick runs the button's listener synchronously, so the dismissal can be checked
        // right after.
        popu.getContentView().findViewById(id).performClick();
        assertFalse(popu.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void sitTimeHandsBackParseableWholeHours() {
        PopuSitTime popu = new PopuSitTime(activity, 9, 18) {
            @Override
            public void onSelect(String start, String end) {
                // Calling super keeps the popup's own onSelect work. The overrides below that skip
                // super only record values.
                super.onSelect(start, end);
                got.add(start);
                got.add(end);
            }
        };
        show(popu);
        click(popu, R.id.txt_ok);
        // Splitting on ":" and parsing the hour mirrors how the start and end strings are read
        // back.
        assertEquals(9, Integer.parseInt(got.get(0).split(":")[0]));
        assertEquals(18, Integer.parseInt(got.get(1).split(":")[0]));
        assertEquals("9:00", got.get(0));
    }

    @Test
    public void sitQuarterTimeHandsBackMinutesInQuarters() {
        PopuSitQuarterTime popu = new PopuSitQuarterTime(activity, 60) {
            @Override
            public void onSelect(String time) {
                super.onSelect(time);
                got.add(time);
            }
        };
        show(popu);
        click(popu, R.id.txt_ok);
        // A t_sit row never set holds 0: the shortest interval is offered instead.
        PopuSitQuarterTime unset = new PopuSitQuarterTime(activity, 0) {
            @Override
            public void onSelect(String time) {
                got.add(time);
            }
        };
        show(unset);
        click(unset, R.id.txt_ok);
        // 60 comes back unchanged, while the unset value 0 comes back as 15.
        assertEquals(60, Integer.parseInt(got.get(0)));
        assertEquals(15, Integer.parseInt(got.get(1)));
    }

    @Test
    public void sleepTimeHandsBackPaddedHourAndQuarterMinute() {
        PopuSleepSetTime popu = new PopuSleepSetTime(activity, "22", "30") {
            @Override
            public void onSelect(String hour, String min) {
                super.onSelect(hour, min);
                got.add(hour + ":" + min);
            }
        };
        show(popu);
        click(popu, R.id.txt_ok);
        // A minute off the quarter grid lands on a quarter, as the band's 15-minute slots need.
        PopuSleepSetTime offGrid = new PopuSleepSetTime(activity, "7", "20") {
            @Override
            public void onSelect(String hour, String min) {
                got.add(hour + ":" + min);
            }
        };
        show(offGrid);
        click(offGrid, R.id.txt_ok);
        assertEquals("22:30", got.get(0));
        assertEquals("07:15", got.get(1));
    }

    @Test
    public void cancelDismissesWithoutSelecting() {
        PopuSitTime popu = new PopuSitTime(activity, 9, 18) {
            @Override
            public void onSelect(String start, String end) {
                got.add(start);
            }
        };
        show(popu);
        click(popu, R.id.txt_cancel);
        // Cancel dismisses the popup without calling onSelect.
        assertTrue(got.isEmpty());
    }
}
