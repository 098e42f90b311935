// The start runner: the host's part (Host), then the manifest's launcher activity with the app's own
// App, through setup to the home screen, and a later start straight home. It saves a PNG of each
// screen it reaches under target/screens. It is not part of the app.
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvedor.hiband_v3.MainActivity;
import com.renvedor.hiband_v3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static final File SCREENS = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        Host host = new Host();
        SCREENS.mkdirs();

        // first start: the launcher, then setup screen by screen until home
        Activity screen = host.launch();
        shot(screen);
        while (!(screen instanceof MainActivity)) {
            View save = screen.findViewById(R.id.btnSave);
            if (save != null) {
                save.performClick();
            }
            screen = host.next(screen);
            shot(screen);
        }
        home((MainActivity) screen);

        // a later start goes straight home
        screen.finish();
        host.idle();
        Activity welcome = host.launch();
        shot(welcome);
        MainActivity main = (MainActivity) host.next(welcome);
        shot(main);
        home(main);
    }

    private void home(MainActivity main) throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            shot(main);
        }
        main.menu.showMenu(false);
        shadowOf(Looper.getMainLooper()).idle();
        shot(main);
        main.menu.showContent(false);
    }

    private void shot(Activity a) throws Exception {
        View root = a.getWindow().getDecorView().getRootView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File(SCREENS, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + f);
    }
}
