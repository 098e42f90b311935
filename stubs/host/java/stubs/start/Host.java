// The host's part that Robolectric leaves out, for the start runner and the job tests: Bluetooth on
// with the LE feature, BLEService created and its binder served to bindService, the band stand-in in
// reach, and the screens the app opens started in turn. It is not part of the app.
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.redstone.ota.main.RsOtaAgent;
import com.renvedor.hiband_v3.MainActivity;
import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.ble.BLEService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import stubs.band.StandInBand;
import stubs.ota.OtaServer;

public class Host {
    public final Application app;
    public final BLEService service;
    public final StandInBand band;

    /** Does the host's part; the app's own App is already running as the application. */
    public Host() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(BLEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BLEService.class), service.onBind(null));
        // a plain dotted version: the app compares it with the OTA server's versions
        band = new StandInBand("AA:BB:CC:DD:EE:01", "1.0.92");
        band.attach();
        // the OTA agent asks this machine (an empty firmware folder) unless a test named a server
        if (System.getProperty(RsOtaAgent.SERVER_PROPERTY) == null) {
            System.setProperty(RsOtaAgent.SERVER_PROPERTY, otaServer().getCheckUrl());
        }
    }

    private static OtaServer ota;

    private static synchronized OtaServer otaServer() {
        if (ota == null) {
            try {
                ota = new OtaServer(Files.createTempDirectory("ota").toFile());
                ota.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return ota;
    }

    /** Starts the manifest's launcher activity. */
    public Activity launch() {
        return show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** From the launcher through setup (each step saved as offered) to the home screen. */
    public MainActivity startHome() {
        Activity screen = next(launch());
        while (!(screen instanceof MainActivity)) {
            View save = screen.findViewById(R.id.btnSave);
            if (save != null) {
                save.performClick();
            }
            screen = next(screen);
        }
        return (MainActivity) screen;
    }

    /**
     * Binds the band stand-in as a user does: the home screen's tip opens the band screen, a search
     * (location on) lists the band, and a tap connects it. Returns the home screen opened again.
     */
    public MainActivity bindBand(MainActivity main) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.txt_unbind_tips).performClick();
        Activity bandScreen = next(main);
        bandScreen.findViewById(R.id.btnConnect).performClick();
        ListView list = (ListView) bandScreen.findViewById(R.id.listview);
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        return (MainActivity) next(bandScreen);
    }

    /** Runs the app's timers and threads until a opens another screen, and starts that screen. */
    public Activity next(Activity a) {
        for (int i = 0; i < 300; i++) {
            Intent intent = shadowOf(a).getNextStartedActivity();
            if (intent != null) {
                return show(intent);
            }
            pause(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new IllegalStateException(a.getLocalClassName() + " opened no screen");
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T show(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T a = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets worker threads of the app run, then the main looper. */
    public void settle(long millis) {
        pause(millis);
        idle();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
