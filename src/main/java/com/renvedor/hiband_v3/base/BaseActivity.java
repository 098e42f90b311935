/*
 * Base activity that registers each screen with App, binds the shared title bar views, and
 * re-synchronizes the band after a long stay in the background. onCreate adds the activity to
 * App.activities and onDestroy removes it, so App.exit can finish every open screen. onStop stamps
 * backTimerIndex when another package's activity is on top. onResume compares that stamp with the
 * current time to decide whether to ask BLEService to synchronize. The three process checks are
 * independent helpers that query ActivityManager.
 */
package com.renvedor.hiband_v3.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.BluetoothHelper;
import com.renvedor.hiband_v3.utils.L;
import com.renvedor.hiband_v3.utils.SystemStatusUtil;

import java.util.List;

public class BaseActivity extends CheckPermissionsActivity {

    private String TAG = "BaseActivity";

    public App app;
    public TextView titlebar_title;                                        // 顶部标题栏
    public LinearLayout titlebar_btnleft;                                // 顶部标题栏左边的View
    public LinearLayout titlebar_btnright;                                // 顶部标题栏右边的view
    public LinearLayout ly_titlebar;
    public TextView titlebar_right;
    public LinearLayout titlebar_avatar_left;
    protected BluetoothHelper bleHelper;
    /**
     * Per-activity flag. It is false only between an onStop that found the app in the background
     * and the next onResume.
     */
    protected boolean isActive = true;
    protected BLEService bleService;
    protected Context ct;
    /**
     * Time in ms of the last onStop that found the app in the background. It starts at 0 and is
     * reset to 0 only after a resume that came more than 300000 ms later.
     */
    private long backTimerIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemStatusUtil.setTranslucentStatus(this, R.color.bgblack);// 实现状态栏透明
        app = (App) getApplication();
        app.activities.add(this);
        bleHelper = app.getBleHelper();
        ct = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.e(TAG, "onResume");
        L.e(TAG, "isActive--" + isActive);
        if (!isActive) {
            isActive = true;
            // 后台停留超过5分钟，回到前台时重新同步
            if ((System.currentTimeMillis() - backTimerIndex) > 300000L) {
                // Sync runs only when BLEService.mConnectionState equals 4, but the stamp is
                // cleared in either case. Example: stopped at 1,000,000 and resumed at 1,400,000
                // gives 400000 > 300000, so this branch runs.
                if (BLEService.mConnectionState == 4) {
                    BLEService.getInstance().synChronize();
                }
                backTimerIndex = 0;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a switch to another package's activity counts as background. Moving between this
        // app's own screens leaves isActive true.
        boolean isbackground = isApplicationBroughtToBackground(this);
        L.e(TAG, "是否处于后台---" + isbackground);
        if (isbackground) {
            backTimerIndex = System.currentTimeMillis();
            L.e(TAG, "backTimerIndex---" + backTimerIndex);
            Log.e(TAG, "" + isActive);
            isActive = false;
        }
        L.e(TAG, "onStopMainActivity");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * @return true if in background, false otherwise.
     */
    public boolean isInBackground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as background.
        if (appProcesses == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
            if (runningAppProcessInfo.processName.equals(packageName)
                    && runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return false;
            }
        }
        return true;
    }

    public boolean isApplicationBroughtToBackground(final Context context) {

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is inspected, and a null or empty list yields false (not in
        // background).
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager)
                getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Same scan as isInBackground with the opposite meaning. A null list returns false, and
        // the result is true only when this package's process has foreground importance.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The title bar views are looked up right after inflation, so a layout without these ids
        // leaves the fields null.
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        titlebar_btnleft = (LinearLayout) findViewById(R.id.titlebar_btnleft);
        titlebar_btnright = (LinearLayout) findViewById(R.id.titlebar_btnright);
    }

    /**
     * Looks the title view up again on each call. It must run after setContentView with a layout
     * that contains titlebar_title.
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.titlebar_title)).setText(title);
    }

    /**
     * Same precondition as the CharSequence overload.
     */
    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.titlebar_title)).setText(titleId);
    }

    @Override
    protected void onDestroy() {
        try {
            // Removal happens before super.onDestroy, and any exception is swallowed so
            // destruction always continues.
            app.activities.remove(this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

}
