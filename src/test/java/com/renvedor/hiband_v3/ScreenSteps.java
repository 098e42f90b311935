package com.renvedor.hiband_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvedor.hiband_v3.myview.PickerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.start.Host;

/**
 * What a user does on the settings screens, and what the system does between screens (the one
 * below goes to the background, a closed one hands back its result and is destroyed), for the
 * job tests.
 */
final class ScreenSteps {

    private ScreenSteps() {
    }

    /** Clicks a view of the screen and starts the screen the click opened. */
    static <T extends Activity> ActivityController<T> open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return start(from);
    }

    /** As {@link #open(Activity, int)}, the screen below going to the background. */
    static <T extends Activity> ActivityController<T> open(ActivityController<?> from, int viewId) {
        return open(from, from.get().findViewById(viewId));
    }

    /** Clicks a view (e.g. in a list row) of the screen below, which goes to the background. */
    static <T extends Activity> ActivityController<T> open(ActivityController<?> from, View view) {
        view.performClick();
        from.pause();
        ActivityController<T> c = start(from.get());
        from.stop();
        return c;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> start(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return c;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A screen has closed itself: the one below (if one of these) comes back with its result, the
     * closed one is destroyed.
     */
    static void back(ActivityController<?> below, ActivityController<?> closed) {
        Activity child = closed.get();
        assertTrue(child.isFinishing());
        closed.pause();
        if (below != null) {
            below.restart();
            shadowOf(below.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                    shadowOf(child).getResultIntent());
            below.resume();
        }
        closed.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the wheel of a numeric picker until it shows the value, as a finger would. */
    static void pick(Activity a, int pickerId, int value) {
        PickerView p = (PickerView) a.findViewById(pickerId);
        for (int i = 0; i < 5 && Integer.parseInt(p.getSelectedValue()) != value; i++) {
            float dy = (Integer.parseInt(p.getSelectedValue()) - value) * p.getHeight() / 5f;
            long t = SystemClock.uptimeMillis();
            p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(value, Integer.parseInt(p.getSelectedValue()));
    }

    /** The user starts the app again: launcher to the home screen. */
    static MainActivity home(Host host) {
        return (MainActivity) host.next(host.launch());
    }
}
