/*
 * Tests the find-band screen, the loss-alarm settings screen and the warning posted when the
 * band's link drops. The first test walks from home through the device hub to the find screen and
 * its settings. It checks the 0x5A find frame, the shown signal, the 0x60 loss-alarm frame and the
 * notification on a drop. The second test shows that a drop posts nothing while the alarm is off.
 * The third calls NotifyUtil.showNormal under each mix of switches. Every warning check goes
 * through warning, which reads notification id 0 from the shadow NotificationManager.
 */
package com.renvedor.hiband_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.utils.NotifyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.start.Host;

/** Find the band, its signal, and the loss alarm that warns when the link is lost. */
@RunWith(RobolectricTestRunner.class)
public class SmartLossActivityTest {

    /**
     * Returns null when nothing is posted under id 0; the assertNull checks rely on that.
     */
    private static Notification warning(Context ctx) {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void findsTheBandShowsItsSignalAndWarnsWhenTheLinkIsLost() {
        Host host = new Host();
        MainActivity main = host.bindBand(host.startHome());
        main.findViewById(R.id.device_lin).performClick();
        Activity hub = host.next(main);
        hub.findViewById(R.id.find_lin).performClick();
        Activity loss = host.next(hub);

        loss.findViewById(R.id.txt_find_bracelet).performClick();
        byte[] find = host.band.awaitWrite(0x5A, 0, 3000);
        // Bytes are masked with 0xFF because Java bytes are signed, and 0xAA would otherwise read
        // as negative.
        assertEquals(0x55, find[1] & 0xFF);
        assertEquals(0xAA, find[2] & 0xFF);
        assertEquals(View.VISIBLE, loss.findViewById(R.id.txt_tips).getVisibility());
        // The stub band reports a signal of -71. After the host settles and three seconds of
        // main-looper time pass, the tip hides and the reading shows.
        host.band.setRssi(-71);
        host.settle(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, loss.findViewById(R.id.txt_tips).getVisibility());
        assertEquals("Rssi:-71", text(loss, R.id.txt_rssi));
        // The loss alarm is still off, so the status reads close.
        assertEquals(loss.getString(R.string.close), text(loss, R.id.txt_status));

        loss.findViewById(R.id.lySmartTip).performClick();
        Activity tip = host.next(loss);
        tip.findViewById(R.id.tog_enable).performClick();
        // Switching the loss alarm on writes a 0x60 frame whose byte 5 is 1.
        assertEquals(1, host.band.awaitWrite(0x60, 0, 3000)[5]);
        tip.findViewById(R.id.tog_viberate_enable).performClick();
        tip.findViewById(R.id.tog_voice_enable).performClick();
        tip.finish();
        // The tip screen was finished by hand, so onStart is called directly to make the find
        // screen read the settings again.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(loss);
        assertEquals(loss.getString(R.string.open), text(loss, R.id.txt_status));

        host.band.dropLink();
        host.idle();
        assertEquals(loss.getString(R.string.txt_disconnect), text(loss, R.id.txt_rssi));
        Notification n = warning(host.app);
        assertEquals(0x7f080001, R.raw.beep);
        // The warning's sound is the beep resource, addressed by an android.resource URI built
        // from the package name and the resource id.
        assertEquals(Uri.parse("android.resource://" + host.app.getPackageName() + "/" + R.raw.beep), n.sound);
        assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertEquals(host.app.getString(R.string.ble_disconnect), n.extras.getString(Notification.EXTRA_TEXT));

        // back in reach, the notification switch off: a lost link posts no warning
        for (int i = 0; i < 100 && BLEService.mConnectionState != 4; i++) {
            host.settle(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNull(warning(host.app));
        loss.findViewById(R.id.lySmartTip).performClick();
        tip = host.next(loss);
        // As the third test shows, turning the notification switch off also clears voice and
        // vibration.
        tip.findViewById(R.id.tog_push_enable).performClick();
        host.band.dropLink();
        host.idle();
        assertNull(warning(host.app));
    }

    @Test
    public void aLostLinkWarnsOnlyWithTheLossAlarmOn() {
        Host host = new Host();
        host.bindBand(host.startHome());
        host.band.dropLink();
        host.idle();
        // The loss alarm was never switched on here, so the drop posts no warning.
        assertNull(warning(host.app));
    }

    @Test
    public void voiceAndVibrationNeedTheNotificationSwitchAndShapeTheWarning() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Built without a host or band, so only the stored switches and NotifyUtil are exercised.
        SmartTipActivity tip = Robolectric.buildActivity(SmartTipActivity.class).setup().get();
        ToggleButton push = (ToggleButton) tip.findViewById(R.id.tog_push_enable);
        ToggleButton voice = (ToggleButton) tip.findViewById(R.id.tog_voice_enable);
        ToggleButton vibrate = (ToggleButton) tip.findViewById(R.id.tog_viberate_enable);

        voice.performClick();
        // Turning voice on also turns the notification switch on.
        assertTrue(push.isChecked());
        NotifyUtil.showNormal(ctx, 1);
        assertEquals(Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.beep), warning(ctx).sound);
        // Voice alone gives the beep sound but no vibration flag.
        assertEquals(0, warning(ctx).defaults & Notification.DEFAULT_VIBRATE);

        vibrate.performClick();
        NotifyUtil.showNormal(ctx, 1);
        // Switching vibration on adds DEFAULT_VIBRATE to the defaults.
        assertTrue((warning(ctx).defaults & Notification.DEFAULT_VIBRATE) != 0);

        push.performClick();
        // Turning the notification switch off clears voice and vibration. The warning then has
        // neither sound nor vibration.
        assertFalse(voice.isChecked());
        assertFalse(vibrate.isChecked());
        NotifyUtil.showNormal(ctx, 1);
        assertNull(warning(ctx).sound);
        assertEquals(0, warning(ctx).defaults & Notification.DEFAULT_VIBRATE);
    }
}
