/*
 * Application class that sets up process-wide state at startup and keeps the list of open
 * activities. onCreate publishes the singleton, builds the BluetoothHelper, starts BLEService,
 * sets up the crash handler and ShareSDK, then toggles the notification listener component.
 * BaseActivity adds itself to activities and removes itself again, and exit finishes whatever is
 * still in that list.
 */
package com.renvedor.hiband_v3.base;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.ShareSDK;

import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.BluetoothHelper;
import com.renvedor.hiband_v3.model.Ancs;
import com.renvedor.hiband_v3.service.NLService;
import com.renvedor.hiband_v3.utils.CrashHandler;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the system has created the application.
     */
    public static App instance;                                // 单例
    public List<Activity> activities;                        // 未关闭的页面
    public List<Activity> setActivities;
    public Ancs ancs;                                        // 蓝牙ancs服务信息
    public MySharedPf mySharedPf;                            // 缓存
    private static BluetoothHelper bleHelper;

    public void onCreate() {
        super.onCreate();
        instance = this;
        // inistance already runs initialize in its constructor on first creation. This second call
        // fetches the adapter again, and its boolean result is not checked here.
        bleHelper = BluetoothHelper.inistance(this);
        bleHelper.initialize();
        ancs = new Ancs();
        mySharedPf = MySharedPf.getInstance(getApplicationContext());
        activities = new ArrayList<Activity>();
        setActivities = new ArrayList<Activity>();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        startService(new Intent(getApplicationContext(), BLEService.class));
        ShareSDK.initSDK(this);
        toggleNotificationListenerService();
    }

    public BluetoothHelper getBleHelper() {
        return bleHelper;
    }

    private void toggleNotificationListenerService() {
        PackageManager pm = getPackageManager();
        // The component is set to disabled and then to enabled, so its state changes twice. Ending
        // on ENABLED leaves NLService on, and DONT_KILL_APP keeps this process alive through both
        // changes.
        pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static synchronized App getInstance() {
        return instance;
    }

    public void exit() {
        // finish() only schedules destruction, so BaseActivity.onDestroy removes entries after
        // this loop has ended. An exception from one activity is swallowed so the others still
        // finish.
        for (Activity activity : activities) {
            try {
                activity.finish();
            } catch (Exception e) {
            }
        }
        activities.clear();
    }
}
