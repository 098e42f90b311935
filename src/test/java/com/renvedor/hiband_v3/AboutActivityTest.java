/*
 * Robolectric tests of the About screens, the animated help topics and the online help link. Movie
 * is replaced by ShadowClip, which keeps the bytes given to decodeStream and the last time passed
 * to setTime. The tests compare those bytes with the raw GIF resource expected for a topic. They
 * draw the GifView and read the recorded time while moving the main looper clock forward, which
 * checks play, pause and resume. The first test starts from the home screen, binds the band
 * through Host and opens each screen through the menu.
 */
package com.renvedor.hiband_v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Looper;
import android.widget.ListView;

import com.renvedor.hiband_v3.myview.GifView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import stubs.start.Host;

/** About, help topics with their animations, and the online help link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AboutActivityTest.ShadowClip.class)
public class AboutActivityTest {

    /** The host decodes no GIF: this Movie keeps the bytes it was given and the frame time last drawn. */
    @Implements(Movie.class)
    public static class ShadowClip {
        /**
         * Static, so the test methods can read what the view decoded and drew without a reference
         * to the shadow instance.
         */
        static byte[] source;
        static int time;

        @Implementation
        protected static Movie decodeStream(InputStream is) {
            source = read(is);
            // The view receives a real Movie object whose methods this shadow supplies.
            return ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        }

        @Implementation
        protected int width() {
            // The size and the 1000 ms duration are fixed because no GIF is decoded.
            return 160;
        }

        @Implementation
        protected int height() {
            return 120;
        }

        @Implementation
        protected int duration() {
            return 1000;
        }

        @Implementation
        protected boolean setTime(int t) {
            // Records the frame time the view picked, which frame() returns after a draw.
            time = t;
            return true;
        }

        /**
         * Does nothing: the tests check the timing, not the pixels.
         */
        @Implementation
        protected void draw(Canvas canvas, float x, float y) {
        }
    }

    private static byte[] read(InputStream is) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Copies in 4096-byte chunks and stops when read returns -1 at the end of the stream,
            // or 0.
            for (int n; (n = is.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // Rethrown unchecked so read and raw can be used inside assertion expressions.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] raw(int id) {
        // The expected bytes come straight from the raw resource, the same data the screen should
        // hand to decodeStream.
        return read(RuntimeEnvironment.getApplication().getResources().openRawResource(id));
    }

    /** Draws the view once and returns the clip time it showed. */
    private static int frame(GifView gif) {
        // Only a draw makes the view call setTime, so a draw must come before each read of the
        // recorded time.
        gif.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        return ShadowClip.time;
    }

    private static void wait(int millis) {
        // Moves the paused main looper clock forward and runs every task that falls due, such as
        // redraws the view posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aboutHelpTopicsAndOnlineHelpFromTheMenu() {
        Host host = new Host();
        MainActivity main = host.bindBand(host.startHome());
        main.findViewById(R.id.about_lin).performClick();
        Activity about = host.next(main);
        about.findViewById(R.id.about_lin).performClick();
        assertTrue(host.next(about) instanceof AboutCompanyActivity);

        main.findViewById(R.id.help_lin).performClick();
        Activity topics = host.next(main);
        ListView list = (ListView) topics.findViewById(R.id.listview);
        // The topics screen lists 12 help topics.
        assertEquals(12, list.getAdapter().getCount());
        // Position 3, the fourth topic, must open gif4.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Activity help = host.next(topics);
        assertArrayEquals(raw(R.raw.gif4), ShadowClip.source);

        // It plays; paused it holds its frame; played again it goes on from there.
        GifView gif = (GifView) help.findViewById(R.id.gif_view);
        int start = frame(gif);
        wait(300);
        // After 300 ms of looper time the view shows a later frame.
        assertTrue(frame(gif) > start);
        // The right title button pauses the animation; the second click further down resumes it.
        help.findViewById(R.id.titlebar_btnright).performClick();
        int held = frame(gif);
        wait(300);
        assertEquals(held, frame(gif));
        help.findViewById(R.id.titlebar_btnright).performClick();
        wait(200);
        int resumed = frame(gif);
        // If paused time counted, the time would be near held + 500; a restart would put it below
        // held; so the check holds only if play went on from the held frame.
        assertTrue(resumed > held && resumed < held + 300);

        main.findViewById(R.id.onlinehelp_lin).performClick();
        // Online help leaves the app through an ACTION_VIEW intent whose address has an http or
        // https scheme.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getData().getScheme().startsWith("http"));
    }

    @Test
    public void eachTopicPlaysItsOwnAnimation() {
        ManagegifActivity topics = Robolectric.buildActivity(ManagegifActivity.class).setup().get();
        ListView list = (ListView) topics.findViewById(R.id.listview);
        int[] gifs = {R.raw.gif1, R.raw.gif2, R.raw.gif3, R.raw.gif4, R.raw.gif5, R.raw.gif6,
                R.raw.gif7, R.raw.gif8, R.raw.gif9, R.raw.gif10, R.raw.gif11, R.raw.gif12};
        for (int i = 0; i < gifs.length; i++) {
            // Only the position is passed; no row view is given.
            list.performItemClick(null, i, i);
            // Building HelpgifActivity from the intent that the click started runs its decode,
            // which fills ShadowClip.source.
            Robolectric.buildActivity(HelpgifActivity.class, shadowOf(topics).getNextStartedActivity()).setup();
            // Topic i must play gif number i + 1.
            assertArrayEquals("topic " + i, raw(gifs[i]), ShadowClip.source);
        }
    }
}
