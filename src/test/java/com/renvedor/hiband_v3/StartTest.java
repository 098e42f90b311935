/*
 * Launches the app on an empty install and passes the sex screen by choosing female. It then taps
 * Save on each setup screen until MainActivity appears. Next it checks the seeded user, the stored
 * versionCode and the three seeded alarms. A second launch goes straight to MainActivity.
 */
package com.renvedor.hiband_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.info.SplashSexActivity;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.sql.SqlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.start.Host;

/** The first start seeds the user and walks setup to home; a later start goes home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartSetsUpTheUserAndLaterStartGoesStraightHome() {
        Host host = new Host();
        Activity screen = host.next(host.launch());
        assertTrue(screen instanceof SplashSexActivity);
        screen.findViewById(R.id.radio_girl).performClick();
        // The number of setup screens is not fixed; the loop stops at the first MainActivity.
        while (!(screen instanceof MainActivity)) {
            screen.findViewById(R.id.btnSave).performClick();
            screen = host.next(screen);
        }

        User u = new SqlHelper(host.app).getUser(1);
        // Choosing the girl button stores sex 0.
        assertEquals(0, u.getSex());
        assertEquals("1.60", u.getHeight());      // a woman's defaults
        assertEquals("5.3", u.getHeightInch());
        assertEquals(50, u.getWeight());
        assertEquals("1991-11", u.getBirthday());
        assertEquals(8, u.getGoal());
        assertTrue(MySharedPf.getInstance(host.app).getInt("versionCode") > 0);
        assertEquals(3, new com.renvedor.hiband_v3.sql.DBSmartbandData(host.app).getAlarmList(0).size());

        // Home is finished first so that the relaunch starts over.
        screen.finish();
        assertTrue(host.next(host.launch()) instanceof MainActivity);
    }
}
