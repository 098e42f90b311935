package com.renvedor.hiband_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.renvedor.hiband_v3.base.MapKey;
import com.renvedor.hiband_v3.fragment.SleepFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import stubs.start.Host;

/**
 * From the start: the share button of the home screen and of the sleep history takes a
 * screenshot and hands it to the platform picked in PopuShare; WeChat and Moments through ShareSDK,
 * QQ and Qzone through Tencent, the others through the system share intent. Then the outcomes when
 * a platform's app is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final int WECHAT = 1, MOMENTS = 2, QQ = 3, QZONE = 4, FACEBOOK = 5, TWITTER = 6,
            SKYPE = 7, INSTAGRAM = 8, WHATSAPP = 9;

    private Host host;

    @Test
    public void homeScreenSharesItsScreenshotToEachPlatform() throws Exception {
        host = new Host();
        MainActivity main = host.startHome();
        for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.facebook.katana",
                "com.twitter.android", "com.skype.raider", "com.instagram.android", "com.whatsapp"}) {
            install(app);
        }

        assertShared(share(main, WECHAT), "com.tencent.mm", R.string.share_success);
        assertShared(share(main, MOMENTS), "com.tencent.mm", R.string.share_success);
        assertShared(share(main, QQ), "com.tencent.mobileqq", R.string.share_success);
        assertShared(share(main, QZONE), "com.tencent.mobileqq", R.string.share_success);
        assertShared(chosen(share(main, FACEBOOK)), "com.facebook.katana", 0);
        assertShared(chosen(share(main, TWITTER)), "com.twitter.android", 0);
        assertShared(chosen(share(main, SKYPE)), "com.skype.raider", 0);
        assertShared(chosen(share(main, INSTAGRAM)), "com.instagram.android", 0);
        assertShared(chosen(share(main, WHATSAPP)), "com.whatsapp", 0);
    }

    @Test
    public void sleepHistorySharesItsScreenshot() throws Exception {
        host = new Host();
        MainActivity main = host.startHome();
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        install("com.whatsapp");

        SleepFrag.instance.getView().findViewById(R.id.progressBar).performClick();
        Activity history = host.next(main);
        assertTrue(history instanceof HistorySleepActivity);

        assertShared(share(history, MOMENTS), "com.tencent.mm", R.string.share_success);
        assertShared(share(history, QQ), "com.tencent.mobileqq", R.string.share_success);
        assertShared(chosen(share(history, WHATSAPP)), "com.whatsapp", 0);
    }

    @Test
    public void missingPlatformAppReportsAnErrorOrFallsBack() throws Exception {
        host = new Host();
        MainActivity main = host.startHome();

        // neither WeChat nor QQ is installed: the share fails, through each SDK's listener
        assertNull(share(main, WECHAT));
        assertEquals(main.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertNull(share(main, QZONE));
        assertEquals(main.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());

        // no Facebook app: nothing is offered; Facebook Lite takes it when the main app is missing
        assertNull(share(main, FACEBOOK));
        install("com.facebook.lite");
        assertShared(chosen(share(main, FACEBOOK)), "com.facebook.lite", 0);
    }

    // ---- helpers ----

    /**
     * Taps the screen's share button and the platform's cell in the share sheet; returns the
     * intent the app started for it, or null.
     */
    private Intent share(Activity screen, int platform) {
        ShadowToast.reset();
        screen.findViewById(R.id.titlebar_btnright).performClick();
        PopupWindow sheet = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        GridView grid = (GridView) sheet.getContentView().findViewById(R.id.grid_share);
        grid.getAdapter().getView(platform - 1, null, grid).findViewById(R.id.share_item_txt).performClick();
        host.idle();
        assertTrue(!sheet.isShowing());
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The share inside a system chooser. */
    private static Intent chosen(Intent chooser) {
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The platform's app got the screenshot file; toast is the outcome shown (0: none). */
    private void assertShared(Intent share, String app, int toast) throws Exception {
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app, share.getPackage());
        File shot = new File(MapKey.CacheDir + "1.jpg");
        assertEquals(Uri.fromFile(shot), share.getParcelableExtra(Intent.EXTRA_STREAM));
        try (InputStream in = new FileInputStream(shot)) {
            assertEquals(0xFF, in.read()); // a JPEG
            assertEquals(0xD8, in.read());
        }
        if (toast != 0) {
            assertEquals(host.app.getString(toast), ShadowToast.getTextOfLatestToast());
        }
    }

    /** A platform's app that takes shared images. */
    private void install(String app) throws Exception {
        ComponentName share = new ComponentName(app, app + ".ShareActivity");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }
}
