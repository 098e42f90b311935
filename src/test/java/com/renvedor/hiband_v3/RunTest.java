/*
 * Robolectric tests of the GPS run screens. Location fixes go straight to
 * SportRunActivity.onLocationChanged through RunSteps, and real and looper time are moved on by
 * hand. The tests then check the live distance, pace, kcal and map overlays, and the run saved
 * through SqlHelper with its JSON track. Other tests cover pausing by holding the stop button,
 * dropping a run under a kilometre, the GPS-off dialog, the map settings screens, and a stored
 * unfinished run reopened from home. Every run screen opened through openRun is kept in runScreens
 * and destroyed in tearDown.
 */
package com.renvedor.hiband_v3;

import static com.renvedor.hiband_v3.HistorySportActivityTest.lay;
import static com.renvedor.hiband_v3.RunSteps.LAT;
import static com.renvedor.hiband_v3.RunSteps.LNG;
import static com.renvedor.hiband_v3.RunSteps.STEP;
import static com.renvedor.hiband_v3.RunSteps.T0;
import static com.renvedor.hiband_v3.RunSteps.activate;
import static com.renvedor.hiband_v3.RunSteps.countDown;
import static com.renvedor.hiband_v3.RunSteps.drawn;
import static com.renvedor.hiband_v3.RunSteps.fix;
import static com.renvedor.hiband_v3.RunSteps.hold;
import static com.renvedor.hiband_v3.RunSteps.idleFor;
import static com.renvedor.hiband_v3.RunSteps.map;
import static com.renvedor.hiband_v3.RunSteps.north;
import static com.renvedor.hiband_v3.RunSteps.sleep;
import static com.renvedor.hiband_v3.RunSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.MyLatLng;
import com.renvedor.hiband_v3.model.RunData;
import com.renvedor.hiband_v3.myview.StopBtn;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.MyNumberFormat;
import com.renvedor.hiband_v3.utils.TimeUtil;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.start.Host;

/**
 * A GPS run from the menu, recorded from the fixes the host hands to the run screen, shown
 * live, paused and resumed, finished and saved with its track; the map settings; a run left
 * unfinished reopens from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RunTest {
    /** Distance of one STEP north, as the map measures it (about 200.15 m). */
    private static final double STEP_M = AMapUtils.calculateLineDistance(new LatLng(LAT, LNG), new LatLng(LAT + STEP, LNG));

    /**
     * A new host is made for each test, in setUp.
     */
    private Host host;
    /**
     * Filled by openRun; tearDown takes each controller through pause, stop and destroy.
     */
    private final List<ActivityController<? extends Activity>> runScreens = new ArrayList<ActivityController<? extends Activity>>();

    @Before
    public void setUp() {
        // Frames only as the looper clock moves on: the start button pulses for ever, and with
        // frames on demand an idle looper would keep drawing it.
        ShadowChoreographer.setPaused(true);
        host = new Host();
    }

    @After
    public void tearDown() {
        // The system destroys a finished screen; this also ends its timer thread and location client.
        for (ActivityController<? extends Activity> c : runScreens) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void pauseButtonLetGoBeforeItsTimeStopsFilling() {
        // The button alone in a 200 × 200 parent, measured and laid out with exact specs so
        // touches at (100, 100) hit it.
        FrameLayout parent = new FrameLayout(host.app);
        StopBtn button = new StopBtn(host.app);
        parent.addView(button, 200, 200);
        int size = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY);
        lay(parent, size, size);
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Lifted 500 ms after the down in event time, long before the ring could fill.
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 100, 100, 0));
        // Letting go clears the button's animation.
        assertNull(button.getAnimation());
    }

    private SportRunStartActivity openStart() {
        // Opens home with a band bound, taps the GPS entry and takes the start screen that this
        // opens.
        MainActivity main = host.bindBand(host.startHome());
        main.findViewById(R.id.GPS_lin).performClick();
        return (SportRunStartActivity) host.next(main);
    }

    private ActivityController<SportRunActivity> openRun(Activity from) {
        // Kept in runScreens so tearDown destroys the screen even when the test fails.
        ActivityController<SportRunActivity> c = RunSteps.next(from);
        runScreens.add(c);
        return c;
    }

    private static RunData lastRun(Context ctx) {
        // The "userid" preference is read as an int and turned into the string id that getLast
        // takes.
        return new SqlHelper(ctx).getLast("" + MySharedPf.getInstance(ctx).getInt("userid"));
    }

    private static List<MyLatLng> track(RunData run) throws Exception {
        // The track is stored as a JSON array of MyLatLng and read back with Jackson.
        return new ObjectMapper().readValue(run.getRunLatLngsJson(), new TypeReference<List<MyLatLng>>() {
        });
    }

    private static String kcal(double metres, float stride, int perThousandSteps) {
        // metres / stride gives steps, times kcal per thousand steps. For example, 6.5 × 200.15 m
        // = 1301 m; / 0.85 = 1530.6 steps; × 65 / 1000 = 99.5 kcal.
        return MyNumberFormat.decim(metres / stride * perThousandSteps / 1000);
    }

    @Test
    public void runFromFixesIsShownLivePausedResumedAndSavedWithItsTrack() throws Exception {
        SportRunStartActivity start = openStart();
        assertEquals("GPS is on", text(start, R.id.gps));
        start.findViewById(R.id.btn_runing).performClick();
        SportRunActivity run = openRun(start).get();
        // The count-down shows 3, 2, 1, each digit recorded once, until its cover is hidden.
        assertEquals(Arrays.asList("3", "2", "1"), countDown(run));
        // Wall-clock start of running, one end of the bound on the saved time.
        long running = System.currentTimeMillis();

        List<android.location.Location> dot = activate(run);
        north(run, 0);
        north(run, 1);
        north(run, 2);
        // Each fix within a minute moves the one before it to their midpoint, and the distance
        // runs to that point: first fix to the midpoint of fixes 1 and 2 is 1.5 steps.
        assertEquals("0.30", text(run, R.id.txtDistance));
        for (int i = 3; i < 8; i++) {
            north(run, i);
        }
        // The position dot receives every fix, 8 in all.
        assertEquals(8, dot.size());
        assertEquals("1.30", text(run, R.id.txtDistance));     // 6.5 steps
        // 4 m/s is 4.17 min/km: 4'10".
        assertEquals("4", text(run, R.id.txtSpeed_min));
        assertEquals("10", text(run, R.id.txtSpeed_second));
        // 14.4 km/h is running: 0.85 m a step, 65 kcal a thousand steps.
        assertEquals(kcal(6.5 * STEP_M, 0.85f, 65), text(run, R.id.txt_cal));

        RunSteps.Drawn d = drawn(map(run));
        assertEquals(1, d.lines.size());
        // The line starts at the first fix, which never moves.
        assertEquals(new LatLng(LAT, LNG), d.lines.get(0).get(0));
        assertEquals(Arrays.asList(new LatLng(LAT, LNG)), d.markersAt(9));
        // The first kilometre is passed at the midpoint of fixes 5 and 6 (5.5 steps).
        LatLng km1 = new LatLng(LAT + 5.5 * STEP, LNG);
        assertEquals(1, d.markersAt(7).size());
        assertEquals(km1.latitude, d.markersAt(7).get(0).latitude, 1e-9);
        assertEquals(1, d.texts.size());
        assertEquals("1", d.texts.get(0).getText());

        sleep(1500);
        // After 1.5 s of real time the timer shows between 1 and 9 seconds.
        assertTrue(text(run, R.id.txtTime), text(run, R.id.txtTime).matches("00:00:0[1-9]"));

        // Pause: the button must be held until its ring is full.
        View stop = run.findViewById(R.id.btn_pause);
        hold(run, stop, 1600);
        // The time each pause and resume happens feeds the bound on the saved time.
        long paused = System.currentTimeMillis();
        // The stop button hides and the over/go-on panel shows.
        assertEquals(View.GONE, stop.getVisibility());
        assertEquals(View.VISIBLE, run.findViewById(R.id.runing_view_over).getVisibility());
        sleep(1500);                // what is left of the timer's second
        String atPause = text(run, R.id.txtTime);
        sleep(3000);
        // Three more seconds paused leave the time as it was.
        assertEquals(atPause, text(run, R.id.txtTime));
        // While paused fixes are not recorded.
        north(run, 20);
        assertEquals("1.30", text(run, R.id.txtDistance));

        run.findViewById(R.id.btn_goOn).performClick();
        long resumed = System.currentTimeMillis();
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(View.GONE, run.findViewById(R.id.runing_view_over).getVisibility());
        // The run goes on with fixes 8 to 10, just beyond fix 7.
        north(run, 8);
        north(run, 9);
        north(run, 10);
        // A new stretch after the pause: the gap is not counted, the line starts anew.
        assertEquals(MyNumberFormat.toDistance((float) (8 * STEP_M / 1000)), text(run, R.id.txtDistance));
        d = drawn(map(run));
        // The stretch after the pause is a second line.
        assertEquals(2, d.lines.size());
        sleep(1200);
        hold(run, stop, 1600);
        long pausedAgain = System.currentTimeMillis();
        sleep(1200);

        run.findViewById(R.id.btn_over).performClick();
        assertTrue(run.isFinishing());
        RunData saved = lastRun(host.app);
        assertTrue(saved.isOver());
        assertEquals(TimeUtil.formatFull(T0), saved.getRunTime());
        // The saved distance is the same 8 steps, within half a metre.
        assertEquals(8 * STEP_M, saved.getRunDistance(), 0.5);
        assertEquals(text(run, R.id.txt_cal), MyNumberFormat.decim(saved.getRunCal()));
        // Time runs only while running: the 4.5 s of the first pause are not in it. (Each pause
        // may still take in what is left of the timer's current second.)
        long ranFor = (paused - running) + (pausedAgain - resumed);
        // The run time is at least 2 s and at most the running time measured here plus 2.5 s.
        assertTrue(saved.getRunTimespend() + " of " + ranFor, saved.getRunTimespend() >= 2000
                && saved.getRunTimespend() <= ranFor + 2500);
        // Pace is saved as minutes, an apostrophe, two-digit seconds and a double quote, as in
        // 5'21".
        assertTrue(saved.getRunSpeed(), saved.getRunSpeed().matches("\\d+'\\d\\d\""));
        List<MyLatLng> points = track(saved);
        // 11 points are saved: fixes 0-7 and 8-10. The fix sent while paused is not among them.
        assertEquals(11, points.size());
        // Point 5 is fix 5, moved to 5.5 steps, where kilometre 1 was passed.
        assertEquals(1, points.get(5).getKilometer());
        // The last point before the pause, fix 7, carries the pause flag.
        assertTrue(points.get(7).isPause());
        // A saved point keeps its fix's time even when its position was moved.
        assertEquals(T0 + 10 * 50000L, points.get(10).getTime());
    }

    @Test
    public void distanceCountsOnlyUsableFixesRecordedWhileRunning() throws Exception {
        SportRunStartActivity start = openStart();
        start.findViewById(R.id.btn_runing).performClick();
        SportRunActivity run = openRun(start).get();
        activate(run);
        // A fix during the count-down is not recorded: no markers follow.
        north(run, 0);                       // during the count-down
        countDown(run);
        assertEquals(0, drawn(map(run)).markers.size());

        fix(run, LAT, LNG, T0, 4f, 60f);     // worse than 50 m
        assertEquals(0, drawn(map(run)).markers.size());
        north(run, 0);
        north(run, 1);
        // Fixes 0 and 1 are usable; the start marker stands at fix 0.
        assertEquals(Arrays.asList(new LatLng(LAT, LNG)), drawn(map(run)).markersAt(9));
        // Four fixes are rejected: one at the same spot as fix 1, one not later, one less than a
        // second later, and one with a nonzero error code.
        fix(run, LAT + STEP, LNG, T0 + 60000L, 4f, 10f);        // the same spot
        fix(run, LAT + 2 * STEP, LNG, T0 + 50000L, 4f, 10f);    // not later
        fix(run, LAT + 2 * STEP, LNG, T0 + 50500L, 4f, 10f);    // less than a second later
        com.amap.api.location.AMapLocation failed = new com.amap.api.location.AMapLocation("gps");
        failed.setLatitude(LAT + 2 * STEP);
        failed.setLongitude(LNG);
        failed.setTime(T0 + 100000L);
        failed.setErrorCode(12);                                 // no fix
        run.onLocationChanged(failed);
        // Two usable fixes give no distance yet, because the distance ends one fix behind the
        // newest.
        assertEquals("0.00", text(run, R.id.txtDistance));

        // A minute or more after the last fix nothing is smoothed: fix 1 stays where it was.
        fix(run, LAT + 2 * STEP, LNG, T0 + 50000L + 60000L, 4f, 10f);
        assertEquals(MyNumberFormat.toDistance((float) (STEP_M / 1000)), text(run, R.id.txtDistance));
        // Fix 3 comes 50 s after fix 2 and moves it to 2.5 steps.
        fix(run, LAT + 3 * STEP, LNG, T0 + 50000L + 60000L + 50000L, 4f, 10f);
        // Fix 2 moves half a step on: 1 + 1.5 steps.
        assertEquals(MyNumberFormat.toDistance((float) (2.5 * STEP_M / 1000)), text(run, R.id.txtDistance));
        RunSteps.Drawn d = drawn(map(run));
        assertEquals(1, d.lines.size());
        List<LatLng> line = d.lines.get(0);
        // The line runs one fix behind the newest, through the moved fix 2.
        assertEquals(LAT + 2.5 * STEP, line.get(line.size() - 1).latitude, 1e-9);
        // The position marker stands at the line's last point.
        assertEquals(Arrays.asList(line.get(line.size() - 1)), d.markersAt(10));
    }

    @Test
    public void kcalFollowTheSpeedBandAndPaceTheFixSpeed() {
        SportRunStartActivity start = openStart();
        start.findViewById(R.id.btn_runing).performClick();
        SportRunActivity run = openRun(start).get();
        countDown(run);
        activate(run);
        // Each fix adds the stretch ending at the fix before it, at that fix's speed.
        northAt(run, 0, 1.5f);
        northAt(run, 1, 1.5f);
        northAt(run, 2, 4f);                                   // 1.5 steps at 5.4 km/h: walking
        // Walking band: a 0.65 m stride and 45 kcal a thousand steps.
        double kcal = 1.5 * STEP_M / 0.65 * 45 / 1000;
        assertEquals(MyNumberFormat.decim(kcal), text(run, R.id.txt_cal));
        // 1.5 m/s gives 1000 / 1.5 = 666.7 s a kilometre, 11.11 min; 0.11 min is 6.7 s, shown
        // truncated as 11'06".
        assertPace(run, "11", "06");                         // 11.11 min/km
        northAt(run, 3, 10f);                                  // 14.4 km/h: running
        kcal += STEP_M / 0.85 * 65 / 1000;
        assertEquals(MyNumberFormat.decim(kcal), text(run, R.id.txt_cal));
        assertPace(run, "4", "10");                          // 4.17 min/km
        northAt(run, 4, 30f);                                  // 36 km/h: cycling
        // The cycling band divides the metres by 30 and counts 1 a thousand, as written.
        kcal += STEP_M / 30 * 1 / 1000;
        assertEquals(MyNumberFormat.decim(kcal), text(run, R.id.txt_cal));
        assertPace(run, "1", "40");                          // 1.67 min/km
        // At 30 m/s the stretch falls in no band and adds no kcal.
        northAt(run, 5, 0.5f);                                 // 108 km/h: no kcal
        assertEquals(MyNumberFormat.decim(kcal), text(run, R.id.txt_cal));
        assertPace(run, "0", "33");                          // 0.56 min/km
        // At 0.5 m/s the stretch also adds none.
        northAt(run, 6, 0.05f);                                // 1.8 km/h: no kcal
        assertEquals(MyNumberFormat.decim(kcal), text(run, R.id.txt_cal));
        assertPace(run, "33", "19");                         // 33.33 min/km
        northAt(run, 7, 4f);                                   // standing still: the pace stays
        assertPace(run, "33", "19");
        assertEquals(MyNumberFormat.decim(kcal), text(run, R.id.txt_cal));
        // Distance counts every usable stretch whatever its band: fix 0 to 6.5 steps.
        assertEquals("1.30", text(run, R.id.txtDistance));
    }

    private static void northAt(SportRunActivity run, int i, float speed) {
        // Like north, with the fix speed given.
        fix(run, LAT + i * STEP, LNG, T0 + i * 50000L, speed, 10f);
    }

    private static void assertPace(SportRunActivity run, String minutes, String seconds) {
        // Minutes and seconds are shown in two views and joined here with an apostrophe.
        assertEquals(minutes + "'" + seconds, text(run, R.id.txtSpeed_min) + "'" + text(run, R.id.txtSpeed_second));
    }

    @Test
    public void runUnderAKilometreIsDroppedOnlyWhenTheUserSaysSo() {
        SportRunStartActivity start = openStart();
        start.findViewById(R.id.btn_runing).performClick();
        SportRunActivity run = openRun(start).get();
        countDown(run);
        activate(run);
        north(run, 0);
        north(run, 1);
        north(run, 2);
        View stop = run.findViewById(R.id.btn_pause);
        hold(run, stop, 500);                                // let go too soon: still running
        assertEquals(View.VISIBLE, stop.getVisibility());
        north(run, 3);
        // Fix 0 to the midpoint of fixes 2 and 3 is 2.5 steps, about 500 m.
        assertEquals("0.50", text(run, R.id.txtDistance));
        hold(run, stop, 1600);
        sleep(1200);

        run.findViewById(R.id.btn_over).performClick();
        // Looper time for the confirm popup to appear.
        idleFor(600);
        PopupWindow ask = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(ask.isShowing());
        ask.getContentView().findViewById(R.id.txt_cancel).performClick();
        assertFalse(ask.isShowing());
        // Cancel closes the popup and the run screen stays open.
        assertFalse(run.isFinishing());

        run.findViewById(R.id.btn_over).performClick();
        idleFor(600);
        ask = shadowOf(host.app).getLatestPopupWindow();
        ask.getContentView().findViewById(R.id.txt_over).performClick();
        assertTrue(run.isFinishing());
        // Confirming ends the screen and saves no run.
        assertNull(lastRun(host.app));
    }

    @Test
    public void withGpsOffTheStartScreenSaysSoAndOffersTheLocationSettings() {
        MainActivity main = host.bindBand(host.startHome());
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and network providers are switched off on the shadow LocationManager.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.findViewById(R.id.GPS_lin).performClick();
        SportRunStartActivity start = (SportRunStartActivity) host.next(main);
        assertEquals("GPS is off", text(start, R.id.gps));
        // Opening the start screen with GPS off shows a dialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(host.app.getString(R.string.dialog_gps_sport_message), dialogText(ask, R.id.txt_gps_message));
        // OK closes the dialog and opens the system location settings for a result.
        ask.findViewById(R.id.txt_gps_ok).performClick();
        assertFalse(ask.isShowing());
        ShadowActivity.IntentForResult settings = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
    }

    private static String dialogText(Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void mapSettingsKeepOneMapTypeThatTheRunMapTakes() {
        SportRunStartActivity start = openStart();
        start.findViewById(R.id.btn_runing).performClick();
        ActivityController<SportRunActivity> runC = openRun(start);
        SportRunActivity run = runC.get();
        countDown(run);
        // A run map starts as the normal map type.
        assertEquals(AMap.MAP_TYPE_NORMAL, map(run).getMapType());

        run.findViewById(R.id.btn_setting).performClick();
        // The run screen is paused while the settings screen covers it.
        runC.pause();
        ActivityController<MapSetActivity> setC = RunSteps.next(run);
        MapSetActivity set = setC.get();
        assertEquals("Off", text(set, R.id.txt_voice));
        set.findViewById(R.id.ib_voice).performClick();
        assertEquals("On", text(set, R.id.txt_voice));
        // The voice switch is stored as the "gps_voice" preference, 1 when on.
        assertEquals(1, MySharedPf.getInstance(host.app).getInt("gps_voice"));
        String normalLabel = text(set, R.id.txt_map_type);

        set.findViewById(R.id.ly_map_type).performClick();
        setC.pause();
        ActivityController<MapTypeActivity> typeC = RunSteps.next(set);
        MapTypeActivity type = typeC.get();
        assertEquals(View.VISIBLE, type.findViewById(R.id.igv_normal).getVisibility());
        // Picks satellite; the back button then ends the map type screen.
        type.findViewById(R.id.ly_sitellite).performClick();
        type.findViewById(R.id.titlebar_btnleft).performClick();
        assertTrue(type.isFinishing());
        typeC.pause().stop().destroy();
        setC.resume();
        String satelliteLabel = text(set, R.id.txt_map_type);
        // The setting screen's map type label changes with the choice.
        assertFalse(satelliteLabel.equals(normalLabel));

        // The other map screen shows the same choice, and a change there is the same setting.
        set.findViewById(R.id.ly_map_set).performClick();
        setC.pause();
        ActivityController<MapSettActivity> settC = RunSteps.next(set);
        MapSettActivity sett = settC.get();
        // MapSettActivity shows satellite ticked and normal hidden.
        assertEquals(View.VISIBLE, sett.findViewById(R.id.igv_sitellite).getVisibility());
        assertEquals(View.INVISIBLE, sett.findViewById(R.id.igv_normal).getVisibility());
        sett.findViewById(R.id.ly_normal).performClick();
        sett.findViewById(R.id.titlebar_btnleft).performClick();
        settC.pause().stop().destroy();
        setC.resume();
        // Choosing normal on that screen changes the same label.
        assertEquals(normalLabel, text(set, R.id.txt_map_type));
        set.findViewById(R.id.ly_map_set).performClick();
        setC.pause();
        settC = RunSteps.next(set);
        settC.get().findViewById(R.id.ly_sitellite).performClick();
        settC.get().findViewById(R.id.titlebar_btnleft).performClick();
        settC.pause().stop().destroy();
        setC.resume();
        assertEquals(satelliteLabel, text(set, R.id.txt_map_type));

        set.findViewById(R.id.btn_back).performClick();
        assertTrue(set.isFinishing());
        setC.pause().stop().destroy();
        runC.resume();
        // When the run screen resumes, its map takes the stored satellite choice.
        assertEquals(AMap.MAP_TYPE_SATELLITE, map(run).getMapType());
    }

    @Test
    public void unfinishedRunReopensFromHomeAndGoesOnFromItsFigures() throws Exception {
        // Home is started before the unfinished run is stored.
        host.startHome();
        // A run the app was closed in: 19.7 km, 1 h 39 min 59 s, 700 kcal, paused once at km 19.
        List<MyLatLng> points = new ArrayList<MyLatLng>();
        // Four points: the start, a pause point at kilometre 19, and two points after it.
        points.add(new MyLatLng(22.50, LNG, 3.3f, T0 - 6000000L));
        MyLatLng km19 = new MyLatLng(22.51, LNG, 3.3f, T0 - 600000L);
        km19.setKilometer(19);
        km19.setPause(true);
        points.add(km19);
        points.add(new MyLatLng(22.52, LNG, 3.3f, T0 - 200000L));
        points.add(new MyLatLng(22.53, LNG, 3.3f, T0 - 100000L));
        RunData left = new RunData();
        left.setRunId((T0 - 6000000L) + "_1");
        left.setRunTime(TimeUtil.formatFull(T0 - 6000000L));
        left.setRunDistance(19700f);
        // 5999000 ms is 1 h 39 min 59 s.
        left.setRunTimespend(5999000L);
        left.setRunCal(700f);
        left.setRunSpeed("5'04\"");
        left.setRunLatLngsJson(new ObjectMapper().writeValueAsString(points));
        left.setOver(false);
        new SqlHelper(host.app).addOrUpdate(left);

        // Launching the app goes to home, which opens the unfinished run's screen.
        Activity main = host.next(host.launch());
        assertTrue(main instanceof MainActivity);
        SportRunActivity run = openRun(main).get();
        assertEquals("19.70", text(run, R.id.txtDistance));
        assertEquals("700.00", text(run, R.id.txt_cal));
        RunSteps.Drawn d = drawn(map(run));
        // Drawn from the stored track: two lines split at the pause, the first from the start to
        // the pause point.
        assertEquals(2, d.lines.size());                     // split at the pause
        assertEquals(2, d.lines.get(0).size());
        assertEquals("19", d.texts.get(0).getText());
        // Start marker at the first stored point, position marker at the last.
        assertEquals(Arrays.asList(new LatLng(22.50, LNG)), d.markersAt(9));
        assertEquals(Arrays.asList(new LatLng(22.53, LNG)), d.markersAt(10));

        countDown(run);
        activate(run);
        north(run, 0);
        north(run, 1);
        north(run, 2);
        // 19.7 km and 1.5 steps more pass kilometre 20.
        assertEquals("20.00", text(run, R.id.txtDistance));
        // Fixes 0 to 2 add 1.5 steps in the running band to the stored 700 kcal.
        assertEquals(MyNumberFormat.decim(700 + 1.5 * STEP_M / 0.85 * 65 / 1000), text(run, R.id.txt_cal));
        d = drawn(map(run));
        assertEquals(2, d.texts.size());
        // The new kilometre 20 gets a second label.
        assertEquals("20", d.texts.get(1).getText());
        hold(run, run.findViewById(R.id.btn_pause), 1600);
        sleep(1500);
        // The time goes on from the stored 5999 s, past 01:40:00.
        assertTrue(text(run, R.id.txtTime), text(run, R.id.txtTime).startsWith("01:40:0"));

        run.findViewById(R.id.btn_over).performClick();
        RunData saved = lastRun(host.app);
        // Finishing updates the same run rather than saving a new one.
        assertEquals(left.getRunId(), saved.getRunId());
        assertTrue(saved.isOver());
        assertEquals(text(run, R.id.txt_cal), MyNumberFormat.decim(saved.getRunCal()));
        // About 20 km in 6000 s: 5 min a kilometre.
        assertEquals("5'00\"", saved.getRunSpeed());
        // The start time stays the stored run's own.
        assertEquals(TimeUtil.formatFull(T0 - 6000000L), saved.getRunTime());
        List<MyLatLng> all = track(saved);
        // The 4 stored points and the 3 new fixes.
        assertEquals(7, all.size());
        // Point 5 is new fix 1, moved to 1.5 steps, where kilometre 20 was passed.
        assertEquals(20, all.get(5).getKilometer());
        assertNotNull(all.get(6));
    }

    @Test
    public void leavingTheCountdownWithBackStartsNoRun() {
        ActivityController<SportRunTimeActivity> c = Robolectric.buildActivity(SportRunTimeActivity.class).setup();
        idleFor(1500);                                          // 3 shown, then 2
        c.get().onBackPressed();
        c.pause().stop();                                       // destroyed later, by the system
        // Six seconds of looper time, well past the end of the count-down.
        idleFor(6000);
        // No run screen was started after back was pressed.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.destroy();
    }
}
