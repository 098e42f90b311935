/*
 * Records a run on an AMap map and keeps it resumable. After a countdown, a background LoopThread
 * adds wall-clock time to timeSpend while state is running. Meanwhile each location fix is
 * filtered and smoothed before being appended, and it updates distance, calories, pace, the track
 * line and the kilometer markers. pointsAll holds every kept fix of the whole run, with pause and
 * kilometer flags, and save serializes it to JSON about once a minute and again when the run ends.
 * points holds only the current segment drawn by polyline, and pausing clears it so the next
 * segment starts a new line.
 */
package com.renvedor.hiband_v3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TextOptions;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.dialog.GpsSportDialog;
import com.renvedor.hiband_v3.model.MyLatLng;
import com.renvedor.hiband_v3.model.RunData;
import com.renvedor.hiband_v3.myview.StopBtn;
import com.renvedor.hiband_v3.popuwindow.PopuSport;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.MyNumberFormat;
import com.renvedor.hiband_v3.utils.TimeUtil;
import com.renvedor.hiband_v3.utils.ToastUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Implementing LocationSource makes the map's my-location layer call activate and deactivate, and
 * AMapLocationListener lets the location client deliver fixes to onLocationChanged.
 */
public class SportRunActivity extends BaseActivity implements LocationSource, AMapLocationListener, View.OnClickListener {
    private AMap aMap;
    private MapView mapView;
    /**
     * Set in activate and nulled in deactivate; while it is null, onLocationChanged ignores every
     * fix.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    private StopBtn stopBtn;
    private TextView txtDistance, txt_cal, txtTime, txt_runingMiniutes, txtSpeed_min, txtSpeed_second;

    private ObjectMapper mapper;
    private SqlHelper sqlHelper;
    private MySharedPf mySharedPf;

    private Polyline polyline;
    private Marker nowMaker, startMaker;
    private TranslateAnimation mShowAction, mHiddenAction;// 设置菜单的显示隐藏效果
    private Animation anim_left, anim_right;
    private View btn_goOn, btn_over, runing_view_over;
    private ViewGroup ly_detail, ly_hidden;
    private ImageButton iv_btn, btnLocation, btn_setting;
    /**
     * Highest whole kilometer already marked on the map; initData restores it from saved points so
     * markers are not added twice.
     */
    private int kilometer;
    /**
     * Countdown value decremented by start; the screen shows 3, 2 and 1 a second apart, and then
     * the run begins.
     */
    private int miniute = 3;

    private RunData runData;
    /**
     * Run distance in meters, summed from segments between stored fixes.
     */
    private float distance;
    private float totalCalories;
    private ViewGroup frm_time;
    /**
     * time_start is the wall-clock millisecond of the last timer tick or resume; time_save is the
     * timeSpend value at the last periodic save.
     */
    private long time_start, time_save;
    /**
     * Milliseconds spent running; pauses are left out because btn_goOn resets time_start before
     * the state returns to running.
     */
    private long timeSpend;// 运动时间
    private Animation anim_runingMiniutes;
    private int[] kiloResources;

    /**
     * Current segment only, as drawn by polyline; when it has more than one point it lags one fix
     * behind pointsAll, because the drawn point is the smoothed previous fix.
     */
    private List<LatLng> points;
    /**
     * Every kept fix of the whole run, serialized by save and read back by initData.
     */
    private List<MyLatLng> pointsAll;
    private DecimalFormat df;

    // 当前状态
    public static final int state_waiting = 1;
    public static final int state_runing = 2;
    public static final int state_pause = 3;
    public static final int state_over = 4;
    /**
     * Stays at its default of zero until the countdown ends, so fixes arriving before then are
     * dropped; the loop thread reads it on every pass.
     */
    private int state;

    /**
     * Created with the activity on the main thread, so runnables posted to it from LoopThread run
     * on the UI thread, where views may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Timer thread; stopThread clears the volatile flag so the loop ends after its current pass,
     * which may include a sleep of up to one second.
     */
    class LoopThread extends Thread {
        private volatile boolean isRuning = true;

        public LoopThread() {

        }

        public void stopThread() {
            isRuning = false;
        }

        @Override
        public void run() {
            super.run();
            while (isRuning) {
                if (state == state_runing) {// 计时
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {

                    }
                    // Adding the real elapsed time rather than a fixed 1000 keeps timeSpend right
                    // when the sleep overruns; moving time_start forward stops the same span being
                    // counted twice.
                    long time_now = Calendar.getInstance().getTimeInMillis();
                    timeSpend += time_now - time_start;
                    time_start = time_now;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            txtTime.setText(TimeUtil.timesToString(timeSpend));
                        }
                    });

                    // Saves once more than 60 seconds of run time have passed since the last save,
                    // e.g. timeSpend 61000 with time_save 0 triggers a save, and the next comes
                    // after about 121000.
                    if (timeSpend - time_save > 60000) {
                        time_save = timeSpend;
                        save(false);
                    }
                }
            }
        }

        ;
    }

    ;
    private LoopThread loopThread;

    private void start() {
        txt_runingMiniutes.setText("" + miniute);
        txt_runingMiniutes.startAnimation(anim_runingMiniutes);
        // The post-decrement compares the old value: 3, 2 and 1 each schedule another call. At 0
        // the test fails, so the text set just above is cleared at once and the run starts.
        if (miniute-- > 0) {
            txt_runingMiniutes.postDelayed(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            }, 1000);
        } else {
            frm_time.setVisibility(View.GONE);
            txt_runingMiniutes.setText("");
            txt_runingMiniutes.clearAnimation();
            // Taking the start time at the moment state turns to running means the first tick
            // counts only time after the countdown.
            time_start = Calendar.getInstance().getTimeInMillis();
            state = state_runing;
            loopThread = new LoopThread();
            loopThread.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sport_run);
        openLocation();

        // Formats with at most two fraction digits, rounding down.
        df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);

        frm_time = (FrameLayout) findViewById(R.id.frm_time);

        btnLocation = (ImageButton) findViewById(R.id.btnLocation);
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.getMyLocation();
            }
        });

        txt_runingMiniutes = (TextView) findViewById(R.id.txt_runingMiniutes);
        anim_runingMiniutes = AnimationUtils.loadAnimation(getBaseContext(), R.anim.runing_miniutes);

        mySharedPf = MySharedPf.getInstance(this);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        MapsInitializer.loadWorldGridMap(true);// 加载海外图片

        txtDistance = (TextView) findViewById(R.id.txtDistance);
        txt_cal = (TextView) findViewById(R.id.txt_cal);
        txtTime = (TextView) findViewById(R.id.txtTime);
        stopBtn = (StopBtn) findViewById(R.id.btn_pause);
        runing_view_over = findViewById(R.id.runing_view_over);

        txtSpeed_min = (TextView) findViewById(R.id.txtSpeed_min);
        txtSpeed_second = (TextView) findViewById(R.id.txtSpeed_second);

        iv_btn = (ImageButton) findViewById(R.id.iv_btn);

        ly_detail = (LinearLayout) findViewById(R.id.ly_detail);
        ly_hidden = (LinearLayout) findViewById(R.id.ly_hidden);
        btn_setting = (ImageButton) findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(this);

        ly_hidden.setOnClickListener(this);
        iv_btn.setOnClickListener(this);

        // Show slides the panel up from one own height below its place; hide slides it down by one
        // own height, each taking 500 ms.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        mShowAction.setDuration(500);
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        mHiddenAction.setDuration(500);

        anim_left = AnimationUtils.loadAnimation(this, R.anim.anim_stopbtn_left);
        anim_right = AnimationUtils.loadAnimation(this, R.anim.anim_stopbtn_rigth);
        btn_goOn = findViewById(R.id.btn_goOn);
        btn_over = findViewById(R.id.btn_over);
        btn_goOn.setOnClickListener(this);
        btn_over.setOnClickListener(this);

        // Finishing the stop button gesture pauses the run and swaps the stop button for the
        // continue and finish buttons.
        stopBtn.setOnCompleteListener(new StopBtn.OnCompleteListener() {
            @Override
            public void onComplate() {
                state = state_pause;
                stopBtn.setVisibility(View.GONE);
                runing_view_over.setVisibility(View.VISIBLE);
                btn_goOn.startAnimation(anim_left);
                btn_over.startAnimation(anim_right);

                // Only when the current segment has fixes: flagging the last stored fix as a pause
                // lets initData split the line there. Nulling polyline and clearing points make
                // the first fix after resuming start a new line instead of one that bridges the
                // gap.
                if (points.size() > 0) {
                    // 标记暂停点
                    pointsAll.get(pointsAll.size() - 1).setPause(true);
                    polyline = null;
                    points.clear();// 笔重新点
                }
            }
        });

        // initMap must come before initData, which draws on aMap and uses kiloResources; start
        // runs last so the timer begins after any earlier run has been restored.
        mapper = new ObjectMapper();
        sqlHelper = new SqlHelper(this);
        initMap();
        initData();// 初始化数据
        start();
    }

    private void initMap() {
        points = new ArrayList<LatLng>();
        pointsAll = new ArrayList<MyLatLng>();
        // Icons for kilometers 1, 2 and 3; later kilometers reuse the last one.
        kiloResources = new int[]{R.drawable.kilo1, R.drawable.kilo2, R.drawable.kilo3};

        if (aMap == null) {
            aMap = mapView.getMap();

            //显示自己位置的相关参数
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // The location icon is transparent and both circle colors have zero alpha, so the
            // built-in marker is hidden and the star marker nowMaker shows the position instead.
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transprant));// 设置小蓝点的图标
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 50));// 设置圆形的边框颜色
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 50));// 设置圆形的填充颜色
            myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
            aMap.setMyLocationStyle(myLocationStyle);

            aMap.setLocationSource(this);// 设置定位监听

            mUiSettings = aMap.getUiSettings();

            mUiSettings.setScaleControlsEnabled(true);
            mUiSettings.setZoomPosition(1);
            mUiSettings.setMyLocationButtonEnabled(true);// 显示默认的定位按钮
            aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        }
        // Zoom 18 applies before any fix arrives; the first fixes of a new run animate the camera
        // to zoom 15.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18f));// 设置级别
    }

    private void initData() {
        // Loads this user's latest run; an unfinished one is resumed with its distance, calories,
        // time and track.
        runData = sqlHelper.getLast(mySharedPf.getInt("userid") + "");
        if (runData != null && !runData.isOver()) {

            try {
                distance = runData.getRunDistance();
                txtDistance.setText(MyNumberFormat.toDistance(distance / 1000) + "");
                txt_cal.setText(MyNumberFormat.decim(totalCalories = runData.getRunCal()));
                timeSpend = runData.getRunTimespend();
                // A parse failure, or an empty list failing at get(0) further down, lands in the
                // catch, which starts an empty track but keeps the restored distance, calories and
                // time.
                pointsAll = mapper.readValue(runData.getRunLatLngsJson(), new TypeReference<List<MyLatLng>>() {
                });

                PolylineOptions polylineOptions_backgroud = null;
                // Builds one line per segment and closes it at each pause-flagged fix. For
                // example, A, B(paused), C, D gives one line A to B and one line C to D.
                for (int i = 0; i < pointsAll.size(); i++) {
                    MyLatLng myLatLng = pointsAll.get(i);
                    if (polylineOptions_backgroud == null) {
                        polylineOptions_backgroud = new PolylineOptions()
                                .width(12).color(Color.argb(175, 160, 32, 240)).zIndex(6);
                    }
                    polylineOptions_backgroud.add(myLatLng.getLatLng());
                    if (myLatLng.getKilometer() > 0) {
                        int ico;
                        kilometer = myLatLng.getKilometer();
                        // Picks the icon by kilometer: 1 to 3 use kilo1 to kilo3, and 4 or more
                        // use kilo3.
                        if (myLatLng.getKilometer() <= kiloResources.length) {
                            ico = kiloResources[myLatLng.getKilometer() - 1];
                        } else {
                            ico = kiloResources[kiloResources.length - 1];
                        }
                        aMap.addMarker(new MarkerOptions().position(myLatLng.getLatLng()).zIndex(7)
                                .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(ico)));
                        aMap.addText(new TextOptions().position(myLatLng.getLatLng()).zIndex(8).text("" + myLatLng.getKilometer())
                                .fontColor(Color.WHITE).backgroundColor(Color.TRANSPARENT).fontSize(30).align(4, 32));
                    }
                    if (myLatLng.isPause()) {
                        aMap.addPolyline(polylineOptions_backgroud);
                        polylineOptions_backgroud = null;
                    }
                }
                if (polylineOptions_backgroud != null) {
                    aMap.addPolyline(polylineOptions_backgroud);
                }
                startMaker = aMap.addMarker(new MarkerOptions().position(pointsAll.get(0).getLatLng()).zIndex(9)//设置marker的位置，即经纬度坐标
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.running_geo)));//设置marker覆盖物的图片

                nowMaker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(pointsAll.get(pointsAll.size() - 1).getLatLng()).zIndex(10)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_history_detail_star)));
                //设置屏幕到起点位置

                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(pointsAll.get(0).getLatLng(), aMap.getCameraPosition().zoom, 0, 0));
                aMap.animateCamera(cameraUpdate, 1000, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                pointsAll = new ArrayList<MyLatLng>();
            }
        } else {
            // A new run's id joins the current milliseconds and the user id with an underscore.
            runData = new RunData();
            String runId = Calendar.getInstance().getTimeInMillis() + "_" + mySharedPf.getInt("userid");
            runData.setRunId(runId);
            pointsAll = new ArrayList<MyLatLng>();
        }
        // Always empty, so the first fix after a resume starts a new segment line.
        points = new ArrayList<LatLng>();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Read on every resume, so a map type chosen in MapSetActivity applies on return: 2 gives
        // satellite, and any other value gives the normal map.
        aMap.setMapType(mySharedPf.getInt("map_type") == 2 ? AMap.MAP_TYPE_SATELLITE : AMap.MAP_TYPE_NORMAL);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops and destroys the location client so no more fixes arrive after the map is gone.
        deactivate();
        ly_detail.clearAnimation();
        if (loopThread != null) {
            loopThread.stopThread();
        }
        loopThread = null;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 is AMap's success code; failed fixes are only logged and never reach the
        // track.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                // Passing the fix to the map's listener moves the my-location layer, independently
                // of whether handleLocationChange keeps the fix.
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                handleLocationChange(amapLocation);
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode()
                        + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The client is built only once, in high accuracy mode; later calls just replace the
        // listener.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * Synchronized with save so the JSON is never written while the lists are half updated from a
     * fix.
     */
    private synchronized void handleLocationChange(AMapLocation amapLocation) {
        // Fixes that arrive while paused or during the countdown are dropped.
        if (state == state_runing) {
            MyLatLng mypoint = new MyLatLng(amapLocation.getLatitude(), amapLocation.getLongitude(), amapLocation.getSpeed(), amapLocation.getTime());
            // Fixes whose accuracy radius is over 50 meters are skipped.
            if (amapLocation.getAccuracy() > 50) {
                // 精度不足, 本点不取
            } else {
                // Smoothing needs at least two points already in the current segment; earlier
                // fixes are stored and drawn as they are.
                if (points.size() > 1) {
                    MyLatLng mypointLast = pointsAll.get(pointsAll.size() - 1);
                    float dis = AMapUtils.calculateLineDistance(mypoint.getLatLng(), mypointLast.getLatLng());
                    // Fix times are in milliseconds, so this is whole seconds since the last
                    // stored fix.
                    int time = (int) (mypoint.getTime() - mypointLast.getTime()) / 1000;
                    // A fix at the same spot, or one not later than the last, is a duplicate or
                    // out of order and is ignored.
                    if (dis == 0) {
                        return;
                    }
                    if (time <= 0) {
                        return;
                    }
                    // Within a minute the previous fix is moved to the midpoint between itself and
                    // the new one, and that point is drawn. For example, 30.000 and 30.002 give
                    // 30.001. The new fix is stored raw and drawn only once the next fix smooths
                    // it.
                    if (time < 60) {// 两点相差时间1分钟内
                        float dis2 = AMapUtils.calculateLineDistance(mypoint.getLatLng(), pointsAll.get(pointsAll.size() - 2).getLatLng());
                        mypointLast.setLatitude((mypointLast.getLatitude() + mypoint.getLatitude()) / 2);
                        mypointLast.setLongitude((mypointLast.getLongitude() + mypoint.getLongitude()) / 2);
                        pointsAll.add(mypoint);
                        points.add(mypointLast.getLatLng());
                    } else {
                        // After a gap of a minute or more, the previous fix is drawn without
                        // averaging.
                        pointsAll.add(mypoint);
                        points.add(mypointLast.getLatLng());
                    }
                } else {
                    pointsAll.add(mypoint);
                    points.add(mypoint.getLatLng());
                }

                // With three or more drawn points, the distance between the two previous stored
                // fixes is now final and is added; the last fix may still move when the next one
                // arrives.
                if (points.size() > 2) {
                    float dis = AMapUtils.calculateLineDistance(pointsAll.get(pointsAll.size() - 2).getLatLng(), pointsAll.get(pointsAll.size() - 3).getLatLng());
                    float dis2 = AMapUtils.calculateLineDistance(points.get(points.size() - 2), points.get(points.size() - 3));

                    int i = (int) (pointsAll.get(pointsAll.size() - 2).getTime() - pointsAll.get(pointsAll.size() - 3).getTime()) / 1000;// 相差秒
                    // The fix's own speed, treated as meters per second, drives both the calorie
                    // estimate and the pace display.
                    float speedP =  pointsAll.get(pointsAll.size() - 2).getSpeed();
                    distance += dis;// 米
                    txtDistance.setText(MyNumberFormat.toDistance(distance / 1000) + "");
                    setCurrentCal(speedP, dis);
                    String[] times = speedToSpeedRate(speedP);
                    if (times != null) {
                        int speedFen = Integer.parseInt(times[0]);
                        // The fractional minutes become seconds. For example, at 2.5 m/s the pace
                        // is 6.666 minutes per km; if decim yields "6.67", it shows 6 and
                        // 67*60/100 = 40 seconds.
                        int speedMiao = Integer.parseInt(times[1]) * 60 / 100;// 以小数计
                        String sencodTimestr = MyNumberFormat.intTo2(speedMiao);

                        txtSpeed_min.setText(String.valueOf(speedFen));
                        txtSpeed_second.setText(String.valueOf(sencodTimestr));
                    }

                    // polyline is null at the start of each segment, and a new line is added then;
                    // later fixes just replace its points.
                    if (polyline == null) {
                        polyline = aMap.addPolyline(new PolylineOptions().zIndex(6).width(12).color(Color.argb(175, 160, 32, 240))
                                .addAll(points));
                    } else {
                        polyline.setPoints(points);
                    }
                    nowMaker.setPosition(points.get(points.size() - 1));
                    // For example, at 2040 meters with kilometer 1, kilometerT is 2, so marker 2
                    // is placed. Storing the number on the fix lets initData redraw the marker
                    // after a resume.
                    int kilometerT = (int) (distance / 1000);
                    if (kilometerT > kilometer) {
                        kilometer = kilometerT;
                        pointsAll.get(pointsAll.size() - 2).setKilometer(kilometer);
                        int ico;
                        if (kilometer <= kiloResources.length) {
                            ico = kiloResources[kilometer - 1];
                        } else {
                            ico = kiloResources[kiloResources.length - 1];
                        }
                        aMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).zIndex(7)
                                .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(ico)));
                        aMap.addText(new TextOptions().position(points.get(points.size() - 1)).zIndex(8).text("" + kilometer)
                                .fontColor(Color.WHITE).backgroundColor(Color.TRANSPARENT).fontSize(30).align(4, 32));
                    }
                    //设置屏幕到现在的位置
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(points.get(points.size() - 1), aMap.getCameraPosition().zoom, 0, 0));
                    aMap.animateCamera(cameraUpdate, 1000, null);

                } else {
                    // The first fixes of a new run place the start and position markers once and
                    // center the map at zoom 15; a resumed run already has both markers.
                    if (startMaker == null) {
                        startMaker = aMap.addMarker(new MarkerOptions().position(mypoint.getLatLng()).zIndex(9)//设置marker的位置，即经纬度坐标
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.running_geo)));//设置marker覆盖物的图片
                    }
                    if (nowMaker == null) {
                        nowMaker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).zIndex(10)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_history_detail_star)).position(mypoint.getLatLng()));//设置marker覆盖物的图片
                    }
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(mypoint.getLatLng(), 15, 0, 0));
                    aMap.animateCamera(cameraUpdate, 1000, null);
                }
            }
        }
    }

    /**
     * Adds a calorie estimate for one segment, only while the speed is between 2 and 100 km/h. The
     * 3600/1000 factor equals 3.6, so the range check and the branches agree.
     */
    private void setCurrentCal(float speedP, float distanceP) {
        if (speedP * 3600 / 1000 < 100 && speedP * 3600 / 1000 > 2) {
            float stepSpan;
            int kcalVerStep;
            if (speedP * 3.6 < 6.0) {// 步行,慢跑
                stepSpan = 0.65f;
                kcalVerStep = 45;
            } else if (speedP * 3.6 < 30) {// 跑
                stepSpan = 0.85f;
                kcalVerStep = 65;
            } else {// 自行车
                stepSpan = 30.0f;
                kcalVerStep = 1;
            }
            // Steps times a per-step value. For example, 100 m at 2 m/s (7.2 km/h) takes the
            // running branch: 100/0.85*65/1000 = 7.65 is added.
            float cal = distanceP / stepSpan * kcalVerStep / 1000.0f;
            totalCalories += cal;
            txt_cal.setText(MyNumberFormat.decim(totalCalories));
        }
    }

    /**
     * Turns meters per second into minutes per kilometer and splits the formatted number at the
     * dot into whole and fraction digits.
     */
    private String[] speedToSpeedRate(double v) {// 1M/S=>分/公里 格式
        String[] si = null;
        // Speeds from about 0 up to 0.1 m/s give null, so no huge pace is shown; for example 3 m/s
        // gives 1/3/60*1000 = 5.55 minutes per km.
        if (!(v > -1e-6 && v < 0.1)) {// 速度近似为0时返回null
            si = MyNumberFormat.decim(1.0d / v / 60.0d * 1000).split("\\.");
        }
        return si;
    }

    private UiSettings mUiSettings;// 定义一个UiSettings对象

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting: {// 设置
                Intent intent = new Intent(this, MapSetActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.ly_hidden: {
                // ly_hidden and iv_btn toggle the detail panel: one slides it out and shows
                // iv_btn, the other slides it back and hides iv_btn.
                ly_detail.startAnimation(mHiddenAction);
                ly_detail.setVisibility(View.INVISIBLE);
                iv_btn.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.iv_btn: {
                ly_detail.startAnimation(mShowAction);
                ly_detail.setVisibility(View.VISIBLE);
                iv_btn.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.btn_goOn: {
                // Resetting time_start before resuming keeps the paused time out of timeSpend.
                time_start = Calendar.getInstance().getTimeInMillis();
                state = state_runing;
                stopBtn.setVisibility(View.VISIBLE);
                runing_view_over.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_over: {
                // A run over 1000 meters is saved as finished and closed. A shorter one offers a
                // popup, where choice 1 deletes the run's record and closes the screen.
                if (distance > 1000) {
                    save(true);
                    finish();
                } else {
                    if (ly_detail.getVisibility() == View.VISIBLE) {
                        ly_detail.startAnimation(mHiddenAction);
                        ly_detail.setVisibility(View.INVISIBLE);
                        iv_btn.setVisibility(View.VISIBLE);
                    }
                    final PopuSport popuSport = new PopuSport(SportRunActivity.this) {
                        @Override
                        public void onSelect(int i) {
                            if (i == 1) {
                                sqlHelper.deleteRunData(runData.getRunId());
                                finish();
                            }
                        }
                    };
                    final View content = findViewById(R.id.layout_all);
                    if (content != null && !popuSport.isShowing()) {
                        // Shown 500 ms later, after the detail panel's hide animation has had time
                        // to start.
                        content.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popuSport.showAtLocation(content, Gravity.BOTTOM, 0, 0);
                            }
                        }, 500);
                    }
                }
                break;
            }
        }
    }

    /**
     * Sets the whole window's alpha; 1 is fully opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean processed = false;
        // Back key events with repeat count zero, both press and release, are consumed with a tip,
        // so the screen is left through the finish button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 返回键只提示, 不退出
            ToastUtils.showMessage(R.string.tips);
            processed = true;
        } else {
            processed = super.dispatchKeyEvent(event);
        }
        return processed;
    }

    /**
     * Writes the whole track as JSON. over = false keeps the run resumable by initData, and over =
     * true marks it finished. It is also called from the loop thread, so it holds the lock that
     * handleLocationChange holds while it adds fixes.
     */
    private synchronized void save(boolean over) {//保存运动数据,简单版
        try {
            ObjectMapper mapper = new ObjectMapper();
            String runLatLngsJson = mapper.writeValueAsString(pointsAll);
            // The run time comes from the first fix. With no fix yet, get(0) throws, the catch
            // ends the call, and nothing is stored.
            runData.setRunTime(TimeUtil.formatFull(pointsAll.get(0).getTime()));
            runData.setRunDistance(distance);
            runData.setRunTimespend(timeSpend);
            runData.setRunCal(totalCalories);
            // Meters times 1000 divided by milliseconds gives meters per second. For example, 1200
            // m in 480000 ms is 2.5 m/s, a pace of 6'40".
            double avgSpeed = distance * 1000 / timeSpend;// m/s
            String[] avgSpeedRate = speedToSpeedRate(avgSpeed);// 速度换成配速
            String sencodTimestr = "00";
            if (avgSpeedRate[1] != null) {
                int sencodTime = Integer.parseInt(avgSpeedRate[1]) * 60 / 100;// 以小数计
                sencodTimestr = MyNumberFormat.intTo2(sencodTime);
            }
            String speedRate = avgSpeedRate[0] + "'" + sencodTimestr + "\"";
            runData.setRunSpeed(speedRate);
            runData.setRunLatLngsJson(runLatLngsJson);
            runData.setOver(over);
            sqlHelper.addOrUpdate(runData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Request code passed with the system location settings screen.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;

    /**
     * When neither provider is on, a dialog offers to open the system location settings; cancel
     * only closes it.
     */
    private void openLocation() {
        if (!isLocationEnable(this)) {
            GpsSportDialog dialog = new GpsSportDialog();
            dialog.showGpsDialog(SportRunActivity.this);
            dialog.setOkListener(new GpsSportDialog.ConfirmListener() {
                @Override
                public void doOk() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);

                }
            });
            dialog.setCancellistener(new GpsSportDialog.CancelListener() {
                @Override
                public void doCancel() {
                }
            });
        }
    }

    /**
     * Returns true when either the GPS or the network location provider is enabled.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gpsProvider || networkProvider) {
            return true;
        }
        return false;
    }

}
