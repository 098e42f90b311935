/*
 * Runs a live heart-rate measurement against a BLE band and shows it as a number, an elapsed clock
 * and a LoveChartView graph. The button starts or stops it by sending commands through BLEService,
 * and a downward fling sends a time-set command. Broadcast receivers turn incoming DataAdapter
 * readings and status messages into UI changes. A one-second Timer posts to a Handler that
 * advances the clock and ends the measurement after 15 seconds without a reading. The measurement
 * state is shared through openHeartRate, measureTime, countTime and the button's own text, which
 * startMeasure and stopMeasure keep in step.
 */
package com.renvedor.hiband_v3.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvedor.hiband_v3.HistoryHeartActivity;
import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProGetLove;
import com.renvedor.hiband_v3.ble.youhong.ProSetLove;
import com.renvedor.hiband_v3.ble.youhong.ProSetTime;
import com.renvedor.hiband_v3.ble.youhong.ProStopLove;
import com.renvedor.hiband_v3.model.OneLove;
import com.renvedor.hiband_v3.myview.CircleProgressBar;
import com.renvedor.hiband_v3.myview.LoveChartView;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.utils.L;
import com.renvedor.hiband_v3.utils.ScreenUtils;
import com.renvedor.hiband_v3.utils.TimeUtil;
import com.renvedor.hiband_v3.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoveFrag extends BaseFrag implements View.OnClickListener {
    private View rootView;
    private TextView btnAllLove, startTimeTxt, curTimeTxt, txt_current_love;
    private CircleProgressBar progressBar;
    public LoveChartView myChartView;
    private ViewGroup contentChart;
    BLEReceiver bleReceiver;
    private Timer timer;
    public static int seconds = 30;
    private long strartTime;
    private boolean openHeartRate;
    Animation animation;
    private ImageView iv_heart;
    private DBSmartbandData dbSmartbandData;
    /**
     * Set to this fragment in onCreateView and cleared in onDestroy only while it still points to
     * this fragment, so a newer instance is not wiped.
     */
    public static BaseFrag instance;
    /**
     * Tick counter advanced once per second by the handler and used as the x position of each
     * plotted point; it wraps to 0 every 3600 ticks.
     */
    private long countTime = 0;
    /**
     * Time origin of the chart's x labels: starts at the measurement start and moves forward one
     * hour each time countTime wraps.
     */
    private long XTime;
    private MySharedPf mysharePf;
    private PtrClassicFrameLayout ptrFrame;
    private List<OneLove> oneLoves;
    /**
     * Time of the last accepted reading; the handler stops the measurement once it is more than 15
     * s old, and init sets it to 0.
     */
    private long measureTime = System.currentTimeMillis();
    /**
     * @Fields TAG :标签
     */
    private String TAG = "LoveFrag";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Publish this fragment through the static field before the views are built.
        instance = this;
        rootView = inflater.inflate(R.layout.lovefrag, container, false);

        startTimeTxt = (TextView) rootView.findViewById(R.id.start_time);
        curTimeTxt = (TextView) rootView.findViewById(R.id.cur_time);

        // 心率圆圈
        progressBar = (CircleProgressBar) rootView
                .findViewById(R.id.progressBar);
        progressBar.setProgress(0, true);

        // 开始/结束 按钮
        btnAllLove = (TextView) rootView.findViewById(R.id.btnAllLove);
        iv_heart = (ImageView) rootView.findViewById(R.id.img_heartlove);
        txt_current_love = (TextView) rootView
                .findViewById(R.id.txt_current_love);
        btnAllLove.setOnClickListener(this);
        // mysharePf is already set here because onCreate runs before onCreateView.
        mysharePf.getInt("currentLove");
        txt_current_love.setText("---");

        contentChart = (LinearLayout) rootView.findViewById(R.id.contentChart);


        // 内层圆圈 点 击进入全部历史心率
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        HistoryHeartActivity.class));
            }
        });


        // The chart is created in code and fills the contentChart container.
        myChartView = new LoveChartView(getActivity());
        contentChart.addView(myChartView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // registe broadcast: once for the fragment's life, unregistered in onDestroy
        if (bleReceiver == null) {
            bleReceiver = new BLEReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
            filter.addAction("HIBAND_V3_CURRENT_BLUE_STATUE");
            // From API 33 on, a receiver must be registered with an export flag;
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(bleReceiver, filter);
            }
            // The device-switch receiver is registered together with the BLE receiver, so both are
            // unregistered together in onDestroy.
            registerDeviceBroadcast();
        }

        // Touches on frame_love are passed to the detector; MyOnGestureListener returns true from
        // onDown, which is what lets later fling events reach it.
        detector = new GestureDetector(getActivity(), new MyOnGestureListener());
        rootView.findViewById(R.id.frame_love).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbSmartbandData = new DBSmartbandData(getActivity());
        mysharePf = MySharedPf.getInstance(getActivity());
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
    }

    @Override
    public void onDestroy() {
        try {
            // A "Receiver not registered" error is swallowed so that tearing down a fragment whose
            // receivers never got registered does not crash; any other IllegalArgumentException is
            // rethrown.
            getActivity().unregisterReceiver(bleReceiver);
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {

            } else {
                // 解绑出错要抛出去
                throw e;
            }
        }
        // the measuring timer would go on ticking and holding this fragment
        cancelTimer();
        // Only clear the static field if no newer instance has replaced it.
        if (instance == this) {
            instance = null;
        }
        // 最后调用父类方法
        super.onDestroy();
    }

    private void updateGraph(long locationId, int value) {

        myChartView.addPoint(locationId, value);

    }

    /**
     * The no-argument Handler delivers to the looper of the thread that creates the fragment, so
     * the Timer thread's messages update the views there rather than on the timer thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Ticks that arrive after the fragment has been detached are ignored.
            if (LoveFrag.this.isAdded()) {
                // Elapsed time since measureHeart recorded the start, shown as the T: clock.
                long duTime = (new Date().getTime()) - strartTime;

                countTime++;
                // Auto-stop: with the last reading at time t, the first tick after t+15 s stops
                // the measurement and cancels this timer.
                if (System.currentTimeMillis() - measureTime > 15 * 1000) {
                    stopMeasure();
                }


                // Example: on the 3600th tick countTime returns to 0 and XTime moves on by
                // 3,600,000 ms, so new points restart at x 0 under relabelled axis hours.
                if (countTime != 0 && countTime % 3600 == 0) {
                    countTime = 0;

                    XTime = 1 * 3600 * 1000 + XTime;
                    myChartView.upgraGrPhXLabel(XTime);
                }

                curTimeTxt.setText("T:" + TimeUtil.secndToString2(duTime));

            }

        }
    };

    /**
     * Any running timer is cancelled first, so only one timer ever posts ticks; the first tick
     * fires at once, then one every 1000 ms.
     */
    private void startTimer() {
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    private void cancelTimer() {
        if (timer != null) {
            Log.e("timer", timer + "");
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on every reading but acts only on the first one while no timer exists, fixing the start
     * time, the chart origin and the S: label before the clock starts.
     */
    private void measureHeart() {
        if (timer == null) {
            strartTime = (new Date().getTime());
            XTime = strartTime;

            myChartView.startGrph(strartTime);

            startTimeTxt.setText("S:" + TimeUtil.format(strartTime));

            startTimer();

        }

    }

    /**
     * Resets the counters, graph and labels to their idle values; measureTime is set to 0 here,
     * and measureHeart starts the timer only after a new reading has updated it.
     */
    private void init() {
        countTime = 0;
        measureTime = 0;
        myChartView.clearGrph();
        startTimeTxt.setText("S:00:00:00");
        curTimeTxt.setText("T:00:00:00");
        txt_current_love.setText("---");
    }

    /**
     * Returns to the idle state; the button text set here is itself the state that onClick and the
     * receivers compare against.
     */
    private void stopMeasure() {
        cancelTimer();
        init();

        iv_heart.setBackground(getResources().getDrawable(
                R.drawable.heart_icon));
        iv_heart.clearAnimation();
        openHeartRate = false;
        btnAllLove.setText(R.string.start_measure);
        btnAllLove.setTextColor(getResources().getColor(R.color.white));
        btnAllLove.setBackground(getResources().getDrawable(
                R.drawable.strokestyle));
    }

    /**
     * Puts the UI into measuring mode only; the timer and clock start with the first reading, in
     * measureHeart.
     */
    private void startMeasure() {
        init();
        iv_heart.setBackground(getResources()
                .getDrawable(R.drawable.heartlove));
        iv_heart.startAnimation(animation);

        openHeartRate = true;

        btnAllLove.setText(R.string.stop_measure);
        btnAllLove.setTextColor(getResources().getColor(R.color.bgblack));
        btnAllLove.setBackground(getResources().getDrawable(
                R.drawable.strokestyle2));
    }

    private void registerDeviceBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("switchDevice");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Any "switchDevice" broadcast ends the current measurement.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                stopMeasure();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAllLove:
                // Unless a BLEService instance exists and mConnectionState equals 4, a toast is
                // shown and nothing is sent.
                if (BLEService.getInstance() == null
                        || !(BLEService.getInstance() != null && BLEService.mConnectionState == 4)) {
                    ToastUtils.showMessage(R.string.settings);
                    break;
                }
                // The button text decides the action: the start_measure text starts a measurement,
                // and anything else stops it.
                if (btnAllLove.getText().toString()
                        .equals(getResources().getString(R.string.start_measure))) {
                    startMeasure();
                    // The BLE write is made on a background thread, away from the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            BLEService.getInstance().writeRXCharacteristic(new ProSetLove().create());
                        }
                    }.start();
                } else {
                    stopMeasure();
                    // Stopping from the button also tells the band to stop and asks it for stored
                    // readings.
                    synData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends ProStopLove and then ProGetLove(0) twice, with a 100 ms pause between the two
     * requests; nothing is sent when not connected.
     */
    private void synData() {
        if (BLEService.getInstance() == null
                || !(BLEService.getInstance() != null && BLEService.mConnectionState == 4)) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                super.run();
                BLEService.getInstance().writeRXCharacteristic(new ProStopLove().create());
                BLEService.getInstance().writeRXCharacteristic(new ProGetLove(0).create());
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BLEService.getInstance().writeRXCharacteristic(new ProGetLove(0).create());
            }
        }.start();
    }


    class BLEReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // A missing dataAdapter extra would cause a NullPointerException on the next line.
            if (action.equals("HIBAND_V3_ACTION_DATA_AVAILABLE")) {
                DataAdapter dataAdapter = (DataAdapter) intent
                        .getSerializableExtra("dataAdapter");
                // Readings are only accepted while a measurement is running; each one refreshes
                // measureTime so the auto-stop does not fire.
                if (dataAdapter.what == 0x69 && openHeartRate) {
                    measureTime = System.currentTimeMillis();

                    if (!openHeartRate) {
                        countTime = 0;
                        myChartView.clearGrph();
                        startTimeTxt.setText("S:00:00:00");
                        curTimeTxt.setText("T:00:00:00");
                        txt_current_love.setText("---");

                        iv_heart.setBackground(getResources().getDrawable(
                                R.drawable.heartlove));
                        iv_heart.startAnimation(animation);

                        openHeartRate = true;

                        btnAllLove
                                .setText(R.string.stop_measure);
                    }

                    txt_current_love
                            .setText(dataAdapter.DATA_LOVE + "");

                    // The first reading starts the clock and graph; later ones find the timer
                    // running and only plot.
                    measureHeart();

                    // The point's x value is the current tick count, so readings are spaced by the
                    // seconds elapsed.
                    updateGraph(countTime, dataAdapter.DATA_LOVE);
                } else if (dataAdapter.what == 0x35 && dataAdapter.typej == 0) {
                    if (dataAdapter.tog_love == 0x01 || dataAdapter.tog_love1 == 0x01) {

                        if (btnAllLove.getText().toString()
                                .equals(getResources().getString(R.string.start_measure)) && !openHeartRate) {
                            startMeasure();
                        }


                    } else {
                        if (btnAllLove.getText().toString()
                                .equals(getResources().getString(R.string.stop_measure))) {
                            stopMeasure();
                        }
                    }

                }
            } else if (action.equals("HIBAND_V3_CURRENT_BLUE_STATUE")) {
                // A bleStatus of 0 ends a running measurement; a missing extra reads as -1 and is
                // ignored.
                int current_blue_status = intent.getIntExtra("bleStatus", -1);
                if (current_blue_status == 0) {
                    if (btnAllLove.getText().toString()
                            .equals(getResources().getString(R.string.stop_measure))) {
                        stopMeasure();
                    }
                }

            }
        }
    }

    GestureDetector detector;

    /**
     * Watches frame_love for a downward pull that asks the band to set its time.
     */
    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Example: on a 1920 px tall screen, a fling from y 400 (above the 960 midpoint) to y
            // 500 moves 100 px down, which passes the 50 px test and triggers.
            float y1 = e1.getY();
            float y2 = e2.getY();
            if (y1 < ScreenUtils.getScreenHeight(getActivity()) / 2) {
                if (y2 - y1 > 50) {
                    L.e("LoveFragment", BLEService.mConnectionState + "");
                    if (BLEService.getInstance() != null && BLEService.mConnectionState == 4) {
                        // The progress bar's playing state guards against repeat pulls while its
                        // animation runs.
                        if(!progressBar.out_isPlaying()){
                            progressBar.play_out(1);
                            // Sets the static BLEService.isPullHeartLove flag before the time-set
                            // command is written in the background.
                            BLEService.isPullHeartLove = true;
                            new Thread() {
                                @Override
                                public void run() {
                                    BLEService.getInstance().writeRXCharacteristic(new ProSetTime(Calendar.getInstance()).create());
                                }
                            }.start();
                            L.i(TAG, "onFling--触发了");
                        }
                    } else {
                        // Without a saved deviceAddress the settings message is shown; with one,
                        // the disconnected message is shown.
                        if (mysharePf.getString("deviceAddress") == null) {
                            ToastUtils.showMessage(R.string.settings);
                        } else {
                            ToastUtils.showMessage(R.string.ble_disconnect);
                        }

                    }
                }
            }
            L.e("detector", "onFling--" + (y2 - y1));
            // Returning false leaves the fling unconsumed, whether or not a command was sent.
            return false;
        }
    }
}
