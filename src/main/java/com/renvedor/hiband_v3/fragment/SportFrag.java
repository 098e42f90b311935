/*
 * Shows today's activity totals (steps, distance, calories, sport time) with a circular goal
 * progress bar and a 24-bar hourly step histogram. onCreate loads today's day record and the
 * stored sport-item JSON from the local database; onCreateView builds the views, seeds an all-zero
 * chart and registers the data broadcast receiver; onStart fills the views from the cached data
 * and the goal. Later broadcasts carrying a DataAdapter replace the totals or the chart and keep
 * the cached DayData current. A downward fling in the upper half of the screen starts a band sync
 * by writing a time-set command when the band is connected.
 */
package com.renvedor.hiband_v3.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvedor.hiband_v3.GoalActivity;
import com.renvedor.hiband_v3.HistorySportActivity;
import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetTime;
import com.renvedor.hiband_v3.model.DayData;
import com.renvedor.hiband_v3.model.SmartbandData;
import com.renvedor.hiband_v3.model.Smartband_sportsitem;
import com.renvedor.hiband_v3.myview.CircleProgressBar;
import com.renvedor.hiband_v3.myview.MYHistogram;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.L;
import com.renvedor.hiband_v3.utils.ScreenUtils;
import com.renvedor.hiband_v3.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

public class SportFrag extends BaseFrag {
    private MySharedPf mysharePf;
    private TextView txt_steps, txt_km, txt_cal, txt_second;
    private TextView txt_km_unit;
    private TextView txt_goal;
    private PtrClassicFrameLayout ptrFrame;
    private ViewGroup contentChart;
    private MYHistogram chart;
    private SqlHelper sqlHelper;
    private String TAG = "SportFrag";
    BLEReceiver bleReceiver;
    /**
     * Twenty-five labels (index 0 to 24) with matching zero values; the receiver reuses these as
     * the empty chart when an hourly update fails.
     */
    String[] days = new String[25];
    int[] yValues = new int[days.length];
    /**
     * Static handle to the live fragment, set in onCreateView and cleared in onDestroy only if it
     * still points at this instance.
     */
    public static BaseFrag instance;
    private SmartbandData smartbandData;
    private DayData tempDayData;
    JavaType type;
    ObjectMapper mapper;
    /**
     * Divisor for the progress percentage, set in onStart; it falls back to 8000 when no goal is
     * stored.
     */
    private int goalSteps;
    List<Smartband_sportsitem> sportsItems;

    private CircleProgressBar progressBar;
    GestureDetector detector;
    /**
     * A value of 1 means distances are shown in miles, anything else in kilometres.
     */
    private int flag_distance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.e(TAG, "SportFrag----onCreateView");
        instance = this;
        View v = inflater.inflate(R.layout.sportfrag, container, false);
        progressBar = (CircleProgressBar) v.findViewById(R.id.progressBar);
        progressBar.setProgress(0, true);
        txt_steps = (TextView) v.findViewById(R.id.txt_steps);
        txt_km = (TextView) v.findViewById(R.id.txt_km);
        txt_cal = (TextView) v.findViewById(R.id.txt_cal);
        txt_second = (TextView) v.findViewById(R.id.txt_second);
        txt_km_unit = (TextView) v.findViewById(R.id.txt_km_unit);
        txt_goal = (TextView) v.findViewById(R.id.txt_goal);
        contentChart = (LinearLayout) v.findViewById(R.id.contentChart);
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HistorySportActivity.class));
            }
        });
        v.findViewById(R.id.goal_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 4 = connected
                if (BLEService.getInstance() != null && BLEService.getInstance().getConnectionState() == 4) {
                    Intent intent = new Intent(getActivity(), GoalActivity.class);
                    // The goal is passed in thousands of steps, the form in which sqlHelper stores
                    // it; a displayed goal of 8000 is sent as "8".
                    intent.putExtra("goal", "" + Integer.parseInt(txt_goal.getText().toString()) / 1000);
                    startActivityForResult(intent, 0);
                }
            }
        });

        // Rebuilds the placeholder labels "0:00" to "24:00" with zero values each time the view is
        // created.
        days = new String[25];
        yValues = new int[days.length];
        for (int i = 0; i < days.length; i++) {
            days[i] = i + ":00";
            yValues[i] = 0;
        }
        chart = new MYHistogram(getActivity());
        chart.setValues(days, yValues, days);
        contentChart.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // One receiver for the fragment's life, registered with its first view and unregistered
        // in onDestroy; it updates whichever views the fields hold.
        if (bleReceiver == null) {
            bleReceiver = new BLEReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
            // From API 33 a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
            // keeps other apps from sending it this action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(bleReceiver, filter);
            }
        }
        // MyOnGestureListener returns true from onDown, which is required for the detector to go
        // on and report flings from this frame.
        detector = new GestureDetector(getActivity(), new MyOnGestureListener());
        v.findViewById(R.id.frame_sport).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e(TAG, "SportFrag----onCreate");
        sportsItems = new ArrayList<Smartband_sportsitem>();
        mysharePf = MySharedPf.getInstance(getActivity());
        DBSmartbandData db = new DBSmartbandData(getActivity());
        // The day record is looked up for the saved device id; when none exists an empty DayData
        // is used so the receiver's setters always have an object to write to.
        tempDayData = db.getDayData(Calendar.getInstance(), mysharePf.getInt("connectDeviceId"));
        smartbandData = db.get(Calendar.getInstance());
        if (tempDayData == null) {
            tempDayData = new DayData();
        }
        sqlHelper = new SqlHelper(getActivity());
        mapper = new ObjectMapper();
        // Describes ArrayList<Smartband_sportsitem> so Jackson builds typed items from the stored
        // JSON array.
        type = mapper.getTypeFactory().constructParametricType(ArrayList.class, Smartband_sportsitem.class);
        if (smartbandData != null) {
            try {
                // If parsing fails, sportsItems stays the empty list created above and the chart
                // shows zeros.
                sportsItems = mapper.readValue(smartbandData.getSportsJsonArray(), type);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Sums every 4 consecutive sport items into one hourly bar.
    void updateChart(List<Smartband_sportsitem> data_sportsList) {
        // Local arrays shadow the fields, so the placeholder zeros kept in the fields are never
        // overwritten here.
        String[] days = new String[25];
        days[0] = "0:00";
        int[] yValues = new int[days.length];
        int length = data_sportsList.size();
        for (int i = 1; i < days.length; i++) {
            days[i] = i + ":00";
            int totalSteps = 0;
            // Bar i takes items (i-1)*4 through i*4-1, so with 96 items bar 1 sums items 0 to 3
            // and bar 24 sums items 92 to 95; bar 0 stays 0, a short list leaves later bars at 0,
            // and items past index 95 are never read.
            for (int j = (i - 1) * 4; j < length; j++) {
                Smartband_sportsitem sportItem = data_sportsList.get(j);
                if (j < i * 4) {
                    totalSteps += sportItem.getSteps();
                } else {
                    yValues[i] = totalSteps;
                    break;
                }
            }
            yValues[i] = totalSteps;
        }
        chart.setValues(days, yValues, days);
    }


    @Override
    public void onStart() {
        super.onStart();
        L.e(TAG, "SportFrag----onStart");
        // The unit setting is read on every start so a change made elsewhere shows on return.
        flag_distance = mysharePf.getInt("unit_inch");
        int goalStep = sqlHelper.getGoal();
        // A stored goal of 10 becomes 10000 steps.
        goalSteps = goalStep == 0 ? 8000 : goalStep * 1000;
        txt_goal.setText("" + goalSteps);
        if (tempDayData != null) {
            txt_steps.setText("" + tempDayData.getStepsTotle());
            txt_cal.setText("" + tempDayData.getCalorieTotle());
            txt_second.setText("" + tempDayData.getSportsTime());
            float num;
            if (flag_distance == 1) {
                // Metres become miles through kilometres times 0.625; 5000 m gives 3.125, shown as
                // 3.12.
                num = (float) (tempDayData.getDistanceTotle() / 1000f * 0.625);
                txt_km_unit.setText(R.string.mile);
            } else {
                num = tempDayData.getDistanceTotle() / 1000f;
                txt_km_unit.setText(R.string.km);
            }
            // Multiplying by 100, truncating to int and dividing by 100f keeps at most two
            // decimals, without rounding.
            txt_km.setText((int) (num * 100) / 100f + "");
            // Integer percentage of the goal, capped at 100 for the bar; 6000 of 8000 steps gives
            // 75.
            int percent = (tempDayData.getStepsTotle() * 100) / goalSteps;
            progressBar.setProgress(percent > 100 ? 100 : percent, true);
        }
        // Draws from the items loaded in onCreate or from the last hourly broadcast, whichever set
        // sportsItems last.
        updateChart(sportsItems);
    }

    @Override
    public void onDestroy() {
        try {
            // The receiver was registered on the activity, so it is removed there; only the
            // "Receiver not registered" error is swallowed and any other IllegalArgumentException
            // is rethrown.
            getActivity().unregisterReceiver(bleReceiver);
        } catch (IllegalArgumentException e) {
            if (!e.getMessage().contains("Receiver not registered"))
                throw e;
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Routes each data broadcast on dataAdapter.what: 7 carries the day totals, 67 the sport-item
     * list for the chart, 9 totals without a success flag.
     */
    class BLEReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("HIBAND_V3_ACTION_DATA_AVAILABLE")) {
                DataAdapter dataAdapter = (DataAdapter) intent.getSerializableExtra("dataAdapter");
                flag_distance = mysharePf.getInt("unit_inch");
                // On failure the views are zeroed, yet the cached DayData below still takes the
                // adapter's values, so the next onStart shows those instead of zeros.
                if (dataAdapter.what == 7) {
                    if (dataAdapter.isSuccess) {
                        float num;
                        if (flag_distance == 1) {
                            num = (float) (dataAdapter.DATA_DISTANCE / 1000f * 0.625);
                            txt_km_unit.setText(R.string.mile);
                        } else {
                            num = dataAdapter.DATA_DISTANCE / 1000f;
                            txt_km_unit.setText(R.string.km);
                        }
                        txt_km.setText((int) (num * 100) / 100f + "");
                        txt_steps.setText("" + dataAdapter.DATA_STEPS);
                        txt_cal.setText("" + dataAdapter.DATA_CALORIE);
                        txt_second.setText("" + dataAdapter.DATA_SPORTS_TIME);
                        // Uses the goal set in the last onStart, so goalSteps is non-zero by the
                        // time broadcasts arrive after the fragment has started.
                        int percent = (dataAdapter.DATA_STEPS * 100) / goalSteps;
                        progressBar.setProgress(percent > 100 ? 100 : percent, true);
                    } else {
                        txt_km.setText("0.0");
                        txt_steps.setText("0");
                        txt_cal.setText("0");
                        txt_second.setText("0");
                        progressBar.setProgress(0, true);
                    }
                    tempDayData.setStepsTotle(dataAdapter.DATA_STEPS);
                    tempDayData.setCalorieTotle(dataAdapter.DATA_CALORIE);
                    tempDayData.setDistanceTotle(dataAdapter.DATA_DISTANCE);
                    tempDayData.setSportsTime(dataAdapter.DATA_SPORTS_TIME);
                } else if (dataAdapter.what == 67) {
                    if (dataAdapter.isSuccess) {
                        sportsItems = dataAdapter.DATA_sportsList;
                        updateChart(sportsItems);
                    } else {
                        chart.setValues(days, yValues, days);
                    }
                } else if (dataAdapter.what == 9) {
                    float num;
                    if (flag_distance == 1) {
                        num = (float) (dataAdapter.DATA_DISTANCE / 1000f * 0.625);
                        txt_km_unit.setText(R.string.mile);
                    } else {
                        num = dataAdapter.DATA_DISTANCE / 1000f;
                        txt_km_unit.setText(R.string.km);
                    }
                    tempDayData.setStepsTotle(dataAdapter.DATA_STEPS);
                    tempDayData.setCalorieTotle(dataAdapter.DATA_CALORIE);
                    tempDayData.setDistanceTotle(dataAdapter.DATA_DISTANCE);
                    tempDayData.setSportsTime(dataAdapter.DATA_SPORTS_TIME);

                    txt_km.setText((int) (num * 100) / 100f + "");
                    txt_steps.setText("" + dataAdapter.DATA_STEPS);
                    txt_cal.setText("" + dataAdapter.DATA_CALORIE);
                    txt_second.setText("" + dataAdapter.DATA_SPORTS_TIME);
                }
            }
        }
    }
    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {return true;}
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float y1 = e1.getY();
            float y2 = e2.getY();
            // Only a fling that starts in the top half of the screen and moves more than 50 pixels
            // downward triggers a sync.
            if (y1 < ScreenUtils.getScreenHeight(getActivity()) / 2) {
                if (y2 - y1 > 50) {
                    L.e("SportsFragment", ""+BLEService.mConnectionState);
                    if (BLEService.getInstance() != null && BLEService.mConnectionState == 4) {
                        // While the progress bar's out animation is still playing, further flings
                        // start nothing, so one sync runs at a time.
                        if (!progressBar.out_isPlaying()){
                            progressBar.play_out(1);
                            // The isPullSport flag is set before the command is written.
                            BLEService.isPullSport = true;
                            new Thread(){
                                @Override
                                public void run(){
                                    // The write runs off the UI thread; it sends a ProSetTime
                                    // command built from the current time.
                                    BLEService.getInstance().writeRXCharacteristic(new ProSetTime(Calendar.getInstance()).create());
                                }
                            }.start();
                            L.i(TAG, "onFling--触发了");
                        }
                    } else {
                        // With no saved device address the settings message is shown; otherwise
                        // the band is known but disconnected.
                        if (mysharePf.getString("deviceAddress") == null) {
                            ToastUtils.showMessage(R.string.settings);
                        } else {
                            ToastUtils.showMessage(R.string.ble_disconnect);
                        }
                    }
                }
            }
            L.e("detector", "onFling--" + (y2 - y1));
            // Returning false leaves the fling unconsumed whether or not a sync started.
            return false;
        }
    }
}
