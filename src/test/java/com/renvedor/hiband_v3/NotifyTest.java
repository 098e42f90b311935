/*
 * Tests how alerts reach a bound band. The first test turns switches on in the alarm and app-alert
 * screens and compares each setting frame written under 0x60 with ProSetANCS. It reopens both
 * screens to check they show the stored switches, then sends a notification, a ringing call and an
 * SMS broadcast and compares the 0x4D frames with ProPushMes and ProPushMes1. The second test
 * checks the byte layout of the caller split across two frames. The third checks that nothing is
 * sent while switches are off, for call states other than ringing with a number, for an unlisted
 * package or after the link drops. The host and main fields are set at the start of the tests that
 * drive the app.
 */
package com.renvedor.hiband_v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.widget.ToggleButton;

import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.MapKey;
import com.renvedor.hiband_v3.ble.youhong.ProPushMes;
import com.renvedor.hiband_v3.ble.youhong.ProPushMes1;
import com.renvedor.hiband_v3.ble.youhong.ProSetANCS;
import com.renvedor.hiband_v3.model.Ancs;
import com.renvedor.hiband_v3.service.NLService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.start.Host;

/** The alert switches go to the band, and calls, SMS and app notifications reach it. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    /**
     * At 14 characters this number overflows the 12 bytes of the first push frame, so a call from
     * it always writes a second frame.
     */
    private static final String NUMBER = "+8613800138000";
    private Host host;
    private MainActivity main;

    /**
     * Needs main and host to be set already; the alarm screen is the next activity main starts.
     */
    private AlarmActivity openAlarms() {
        main.findViewById(R.id.alarm_lin).performClick();
        return (AlarmActivity) host.next(main);
    }

    @Test
    public void switchesAreSentAndShownAgainAndAlertsReachTheBand() {
        host = new Host();
        main = host.bindBand(host.startHome());
        AlarmActivity alarm = openAlarms();
        alarm.findViewById(R.id.phone_tog).performClick();
        // Only waits for the first switch frame; the frame after the second switch holds both,
        // with the first two flags set.
        host.band.awaitWrite(0x60, 0, 5000);
        alarm.findViewById(R.id.mess_tog).performClick();
        assertArrayEquals(new ProSetANCS(new Ancs(1, 1, 0, 0, 0, 0, 0, 0), 0).create(),
                host.band.awaitWrite(0x60, 1, 5000));

        // App alerts need notification access: its settings screen comes first.
        alarm.findViewById(R.id.other_reminds).performClick();
        // Without notification access, the app-alert row opens the system listener settings
        // instead of the app-alert screen.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(alarm).getNextStartedActivity().getAction());
        // Listing NLService in enabled_notification_listeners grants that access, so the second
        // tap opens OtherActivity.
        Settings.Secure.putString(host.app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(host.app, NLService.class).flattenToString());
        alarm.findViewById(R.id.other_reminds).performClick();
        OtherActivity other = (OtherActivity) host.next(alarm);
        other.findViewById(R.id.wechat_tog).performClick();
        host.band.awaitWrite(0x60, 2, 5000);
        other.findViewById(R.id.twitter_tog).performClick();   // the WhatsApp row
        // The third and fourth setting frames add the fourth and eighth flags for the two app
        // switches turned on.
        assertArrayEquals(new ProSetANCS(new Ancs(1, 1, 0, 1, 0, 0, 0, 1), 0).create(),
                host.band.awaitWrite(0x60, 3, 5000));

        // Both screens are finished and opened again, so their toggles are read back from stored
        // state rather than left from the taps; the row never touched stays off.
        other.finish();
        alarm.finish();
        alarm = openAlarms();
        assertTrue(checked(alarm, R.id.phone_tog));
        assertTrue(checked(alarm, R.id.mess_tog));
        alarm.findViewById(R.id.other_reminds).performClick();
        other = (OtherActivity) host.next(alarm);
        assertTrue(checked(other, R.id.wechat_tog));
        assertTrue(checked(other, R.id.twitter_tog));
        assertFalse(checked(other, R.id.qq_tog));

        NLService listener = Robolectric.buildService(NLService.class).create().get();
        listener.onNotificationPosted(posted("com.tencent.mm"));
        // An app notification for a switched-on package is sent as type 2 with empty content. The
        // call that follows writes two frames, and the SMS broadcast writes type 1 with empty
        // content.
        assertArrayEquals(new ProPushMes(2, "").create(), host.band.awaitWrite(0x4D, 0, 5000));
        host.app.sendBroadcast(ringing(NUMBER));
        assertArrayEquals(new ProPushMes(0, NUMBER).create(), host.band.awaitWrite(0x4D, 1, 5000));
        assertArrayEquals(new ProPushMes1(0, NUMBER).create(), host.band.awaitWrite(0x4D, 2, 5000));
        host.app.sendBroadcast(new Intent(MapKey.FILTER_MESSAGE));
        assertArrayEquals(new ProPushMes(1, "").create(), host.band.awaitWrite(0x4D, 3, 5000));
    }

    /** The caller's name: 12 bytes and the full length first, the part past 12 characters after. */
    @Test
    public void nameIsSplitAfterTwelveCharacters() {
        byte[] first = new ProPushMes(0, NUMBER).create();
        assertEquals(0x4D, first[0]);
        assertEquals(0, first[1]);
        assertEquals(14, first[2]);
        // The first frame holds the code, the type, the full length (14) and then the first 12
        // bytes of the caller.
        assertEquals("+86138001380", new String(first, 3, 12));
        byte[] second = new ProPushMes1(0, NUMBER).create();
        // The second frame holds the type, the remaining byte count twice, the remaining 2 bytes
        // "00" and then a 0 byte.
        assertEquals(0, second[1]);
        assertEquals(2, second[2]);
        assertEquals(2, second[3]);
        assertEquals("00", new String(second, 4, 2));
        assertEquals(0, second[6]);

        // split by bytes: a Chinese name of 15 UTF-8 bytes leaves 3 for the second frame
        String name = "王小明先生";
        // Five Chinese characters take 15 UTF-8 bytes, so the first frame takes the first four
        // characters and the second frame takes the 3 bytes of the fifth.
        byte[] rest = new ProPushMes1(0, name).create();
        assertEquals(3, rest[2]);
        assertEquals(name.substring(4), new String(rest, 4, 3, StandardCharsets.UTF_8));
        // A 5-byte caller fits in the first frame, so the second frame's count is 0.
        assertEquals(0, new ProPushMes1(0, "10086").create()[2]);
    }

    @Test
    public void alertsFollowTheirSwitchesThePackageAndTheLink() {
        host = new Host();
        main = host.bindBand(host.startHome());
        // The listener service is built directly, not started by the system, and its callbacks are
        // called by hand.
        NLService listener = Robolectric.buildService(NLService.class).create().get();

        // Switches off (a fresh start): no call or SMS alert.
        host.app.sendBroadcast(ringing(NUMBER));
        host.app.sendBroadcast(new Intent(MapKey.FILTER_MESSAGE));
        // A fresh host starts with the call and SMS switches off, so neither broadcast is pushed.
        assertEquals(0, pushes());

        // The two switches are turned on directly in the shared Ancs object, without going through
        // a screen.
        Ancs ancs = App.getInstance().ancs;
        ancs.setPhoneEnable(1);
        ancs.setMesEnable(1);
        Intent answered = ringing(NUMBER);
        answered.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK);
        // A call going off-hook is not pushed, and neither is a ringing broadcast without a
        // number.
        host.app.sendBroadcast(answered);
        host.app.sendBroadcast(ringing(null));                 // the number follows in a second one
        assertEquals(0, pushes());
        host.app.sendBroadcast(ringing("10086"));
        assertArrayEquals(new ProPushMes(0, "10086").create(), host.band.awaitWrite(0x4D, 0, 5000));
        assertEquals(1, pushes());                             // short: no second frame

        // A package outside the recognised ones is not pushed.
        listener.onNotificationPosted(posted("com.example.mail"));
        assertEquals(1, pushes());
        listener.onNotificationPosted(posted("com.tencent.mobileqq"));
        listener.onNotificationPosted(posted("com.facebook.orca"));
        listener.onNotificationPosted(posted("com.whatsapp"));
        // The three recognised packages are pushed in posting order, with type bytes 3, 5 and 6.
        assertEquals(3, host.band.awaitWrite(0x4D, 1, 5000)[1]);
        assertEquals(5, host.band.awaitWrite(0x4D, 2, 5000)[1]);
        assertEquals(6, host.band.awaitWrite(0x4D, 3, 5000)[1]);
        // styled title and text, as messaging apps post them
        StatusBarNotification styled = posted("com.tencent.mm");
        // Spannable title and text, rather than plain strings, still give a type 2 push.
        styled.getNotification().extras.putCharSequence(Notification.EXTRA_TITLE, new SpannableString("Ann"));
        styled.getNotification().extras.putCharSequence(Notification.EXTRA_TEXT, new SpannableString("Hi"));
        listener.onNotificationPosted(styled);
        assertEquals(2, host.band.awaitWrite(0x4D, 4, 5000)[1]);

        // After the link drops, the call, the SMS and the notification add nothing, so the count
        // stays at 5: one call frame and four notification frames.
        host.band.dropLink();
        host.idle();
        host.app.sendBroadcast(ringing(NUMBER));
        host.app.sendBroadcast(new Intent(MapKey.FILTER_MESSAGE));
        listener.onNotificationPosted(posted("com.tencent.mm"));
        assertEquals(5, pushes());
    }

    private int pushes() {
        // Idles first so that pushes still queued are written before they are counted.
        host.idle();
        return host.band.getWritten(0x4D).size();
    }

    private static boolean checked(android.app.Activity a, int id) {
        return ((ToggleButton) a.findViewById(id)).isChecked();
    }

    private static Intent ringing(String number) {
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        i.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        // With a null number the incoming-number extra is left out, as in a ringing broadcast that
        // carries no number.
        if (number != null) {
            i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        return i;
    }

    private static StatusBarNotification posted(String pkg) {
        Notification n = new Notification();
        n.extras.putString(Notification.EXTRA_TITLE, "Ann");
        n.extras.putString(Notification.EXTRA_TEXT, "See you at six");
        // Uses the package as both package and op package, with id 1, no tag, the current user and
        // the current time; the title and text are plain strings.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }
}
