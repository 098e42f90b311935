/*
 * Drives a PickerView attached to an activity window, reading the selection through
 * getSelectedValue and recording every onSelect callback into selected. drag sends a down, move
 * and up sequence, then advances the main looper so the settle steps posted to the view can run.
 * Because tests compare the whole selected list, the number and order of callbacks are checked
 * too.
 */
package com.renvedor.hiband_v3.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {
    private PickerView picker;
    private final List<String> selected = new ArrayList<String>();

    @Before
    public void setUp() {
        // Attached to a window, as on screen: the settle steps are posted to the view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        picker = new PickerView(activity, null);
        // A height of 250 gives the 50-pixel rows that drag works out from getHeight.
        activity.setContentView(picker, new ViewGroup.LayoutParams(200, 250));
        shadowOf(Looper.getMainLooper()).idle();
        picker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selected.add(text);
            }
        });
    }

    private static List<String> padded(int from, int to) {
        List<String> data = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            data.add(i < 10 ? "0" + i : "" + i);
        }
        return data;
    }

    /** Drags the wheel by the given number of rows (5 rows fill the view) and lets it settle. */
    private void drag(float rows) {
        // For example, -2.3 rows at a height of 250 gives dy = -115 pixels, that is, a finger
        // moving up.
        float dy = rows * picker.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t and are 10 ms apart, so the view sees one short
        // gesture.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 250 + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 250 + dy, 0));
        // A second of looper time is enough for every posted settle step to finish before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void setDataSelectsExactThenNumericMatchAndClampsWithoutFiring() {
        // "07" is in the list, so it is matched exactly.
        picker.setData(padded(0, 11), "07");
        assertEquals("07", picker.getSelectedValue());
        // "4" vs "04" (HeightActivity), "5" vs "05" (BirthdayActivity)
        picker.setData(padded(0, 4), "4");
        assertEquals("04", picker.getSelectedValue());
        // Values outside the list take the nearest end.
        picker.setData(padded(30, 99), "12");
        // "12" is below the list's first value of 30, so the first item is chosen. "75" is above
        // 42, so the last item is chosen.
        assertEquals("30", picker.getSelectedValue());
        picker.setData(padded(0, 42), "75");
        assertEquals("42", picker.getSelectedValue());
        // None of the setData calls above reached the listener.
        assertTrue(selected.isEmpty());
    }

    @Test
    public void performSelectFiresCurrentValue() {
        picker.setData(padded(1, 99), "8");
        picker.performSelect();
        assertEquals(Arrays.asList("08"), selected);
    }

    @Test
    public void scrollSettlesOnNewItemAndFiresOnce() {
        picker.setData(padded(0, 59), "10");
        // Finger up by 2.3 rows: two items further down the list.
        drag(-2.3f);
        // The drag fires exactly once, with the settled value: "10" plus two rows gives "12".
        assertEquals(Arrays.asList("12"), selected);
        assertEquals("12", picker.getSelectedValue());
    }

    @Test
    public void setDataInsideOnSelectIsKept() {
        picker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selected.add(text);
                // Like BirthdayActivity: the reply to a pick narrows the list and re-selects.
                picker.setData(padded(1, 5), text);
            }
        });
        // Starting at "03", a drag of three rows lands on "06", which is fired. The listener then
        // reloads "01" to "05" with "06", and that value is clamped to "05".
        picker.setData(padded(1, 12), "03");
        drag(-3f);
        assertEquals(Arrays.asList("06"), selected);
        assertEquals("05", picker.getSelectedValue());
    }
}
