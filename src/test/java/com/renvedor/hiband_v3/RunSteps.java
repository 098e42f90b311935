package com.renvedor.hiband_v3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.Text;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.amap.mapcore.interfaces.IMarker;
import com.autonavi.amap.mapcore.interfaces.IPolyline;
import com.autonavi.amap.mapcore.interfaces.IText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The host's side of a GPS run for the run tests: screens started with their controllers (so a
 * finished run screen can be destroyed as the system would), location fixes handed to the
 * listener the run screen registers, frames for the pause button's hold, and a reading of what
 * the real map holds of the overlays the app added to it.
 */
final class RunSteps {
    /** Fix spacing of the test tracks: 0.0018 degrees of latitude, about 200 m. */
    static final double STEP = 0.0018;
    static final double LAT = 22.54;
    static final double LNG = 114.05;
    /** 2024-05-01, the time of the first fix of the test tracks. */
    static final long T0 = 1714548600000L;

    private RunSteps() {
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Real time for the run timer's own thread, then the main looper. */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idleFor(50);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the screen a opened, as the system would, and keeps its controller. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity a) {
        Intent intent = null;
        for (int i = 0; i < 100 && (intent = shadowOf(a).getNextStartedActivity()) == null; i++) {
            idleFor(100);
        }
        if (intent == null) {
            throw new IllegalStateException(a.getLocalClassName() + " opened no screen");
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            idleFor(100);
            return c;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The digits the count-down shows until its cover goes away. */
    static List<String> countDown(SportRunActivity run) {
        List<String> shown = new ArrayList<String>();
        View cover = run.findViewById(R.id.frm_time);
        for (int i = 0; i < 60 && cover.getVisibility() == View.VISIBLE; i++) {
            String digit = text(run, R.id.txt_runingMiniutes);
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(digit)) {
                shown.add(digit);
            }
            idleFor(100);
        }
        return shown;
    }

    /**
     * The map would call activate once it shows the user's position; under Robolectric it never
     * does, so the host does, and receives what the screen passes on for the position dot.
     */
    static List<android.location.Location> activate(SportRunActivity run) {
        final List<android.location.Location> dot = new ArrayList<android.location.Location>();
        run.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
                dot.add(location);
            }
        });
        return dot;
    }

    /** A fix as the location client delivers it to the listener the screen registered. */
    static void fix(SportRunActivity run, double lat, double lng, long time, float speed, float accuracy) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(time);
        fix.setSpeed(speed);
        fix.setAccuracy(accuracy);
        fix.setErrorCode(0);
        run.onLocationChanged(fix);
    }

    /** Fix i of a straight track north: one STEP and 50 s apart, at 4 m/s. */
    static void north(SportRunActivity run, int i) {
        fix(run, LAT + i * STEP, LNG, T0 + i * 50000L, 4f, 10f);
    }

    /**
     * Holds a finger on v for the given time (through the window, as a touch arrives), stepping
     * its animation as frames would: Robolectric draws no frames itself.
     */
    static void hold(Activity a, View v, long millis) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        frame(v);
        for (long t = 0; t < millis; t += 100) {
            idleFor(100);
            frame(v);
        }
        long up = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        // Frames go on after the finger is lifted.
        for (int i = 0; i < 20; i++) {
            idleFor(100);
            frame(v);
        }
    }

    private static void frame(View v) {
        Animation animation = v.getAnimation();
        if (animation != null) {
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
    }

    static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.map)).getMap();
    }

    /** What the map holds of the overlays added to it. */
    static final class Drawn {
        final List<List<LatLng>> lines = new ArrayList<List<LatLng>>();
        final List<Marker> markers = new ArrayList<Marker>();
        final List<Text> texts = new ArrayList<Text>();

        /** Markers with the given z-index (7 kilometre, 9 start, 10 current position). */
        List<LatLng> markersAt(float zIndex) {
            List<LatLng> at = new ArrayList<LatLng>();
            for (Marker m : markers) {
                if (m.getZIndex() == zIndex) {
                    at.add(m.getPosition());
                }
            }
            return at;
        }
    }

    /**
     * Reads the overlays the map keeps: the real AMap holds them in lists of its delegate's
     * layers, which have no public getter, so they are found by their public interfaces.
     */
    static Drawn drawn(AMap map) throws Exception {
        Drawn d = new Drawn();
        IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
        Object delegate = null;
        for (Field f : AMap.class.getDeclaredFields()) {
            if (f.getType() == IAMap.class) {
                f.setAccessible(true);
                delegate = f.get(map);
            }
        }
        for (Field f : delegate.getClass().getDeclaredFields()) {
            if (f.getType().isPrimitive()) {
                continue;
            }
            f.setAccessible(true);
            Object layer = f.get(delegate);
            if (layer == null || !layer.getClass().getName().startsWith("com.amap.api.mapcore.util")) {
                continue;
            }
            for (Field g : layer.getClass().getDeclaredFields()) {
                if (!List.class.isAssignableFrom(g.getType())) {
                    continue;
                }
                g.setAccessible(true);
                List<?> list = (List<?>) g.get(layer);
                if (list == null) {
                    continue;
                }
                for (Object o : new ArrayList<Object>(list)) {
                    if (seen.put(o, Boolean.TRUE) != null) {
                        continue;
                    }
                    if (o instanceof IPolyline) {
                        d.lines.add(new Polyline((IPolyline) o).getPoints());
                    } else if (o instanceof IMarker) {
                        d.markers.add(new Marker((IMarker) o));
                    } else if (o instanceof IText) {
                        d.texts.add(new Text((IText) o));
                    }
                }
            }
        }
        return d;
    }
}
