package com.renvedor.hiband_v3;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.DayData;
import com.renvedor.hiband_v3.model.SmartbandData;
import com.renvedor.hiband_v3.model.Smartband_sportsitem;
import com.renvedor.hiband_v3.myview.HistorySportChart;
import com.renvedor.hiband_v3.myview.SportHistoryView;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

/**
 * Step history by day, week and month. The day view draws the running step total hour by hour
 * against the goal line; the week and month views draw one bar per day. The date gallery and the
 * three tabs (HistoryDateAdapter) work as in HistorySleepActivity.
 */
public class HistorySportActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private DBSmartbandData dbSmartbandData;
    private MySharedPf mySharedPf;
    private ObjectMapper mapper;
    private JavaType type;
    /**
     * Daily goal in steps, as SportFrag shows it: the stored goal is in thousands and 0 means 8000.
     */
    private int goalSteps;

    private TextView txt_steps;
    private TextView txt_km;
    private TextView txt_km_unit;
    private TextView txt_cal;

    private HistorySportChart dayChart;
    private SportHistoryView sportChart;

    private HistoryDateAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_sport);
        titlebar_title.setText(R.string.sport_history);
        titlebar_btnleft.setOnClickListener(this);

        dbSmartbandData = new DBSmartbandData(this);
        mySharedPf = MySharedPf.getInstance(this);
        mapper = new ObjectMapper();
        type = mapper.getTypeFactory().constructParametricType(ArrayList.class, Smartband_sportsitem.class);
        int goal = new SqlHelper(this).getGoal();
        goalSteps = goal == 0 ? 8000 : goal * 1000;

        txt_steps = (TextView) findViewById(R.id.txt_steps);
        txt_km = (TextView) findViewById(R.id.txt_km);
        txt_km_unit = (TextView) findViewById(R.id.txt_km_unit);
        txt_cal = (TextView) findViewById(R.id.txt_cal);

        // HistorySportChart can only be built in code, so it goes into contentChart.
        ViewGroup contentChart = (LinearLayout) findViewById(R.id.contentChart);
        dayChart = new HistorySportChart(this);
        dayChart.setGoal(goalSteps);
        contentChart.addView(dayChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sportChart = (SportHistoryView) findViewById(R.id.sportChart);
        sportChart.setGoal(goalSteps);

        myAdapter = new HistoryDateAdapter(this, contentChart, sportChart, this);
        // Day mode first: it sets the gallery count, selects today and loads it.
        myAdapter.setType(HistoryDateAdapter.type_day);
    }

    private void initData() {
        int steps = 0;
        int distance = 0;
        int calorie = 0;
        if (myAdapter.type == HistoryDateAdapter.type_day) {
            Calendar date = Calendar.getInstance();
            // The last gallery position is today, each step left is one day earlier.
            date.add(Calendar.DATE, myAdapter.selectItem - myAdapter.count + 1);
            DayData dayData = dbSmartbandData.getDayData(date, mySharedPf.getInt("connectDeviceId"));
            if (dayData != null) {
                steps = dayData.getStepsTotle();
                distance = dayData.getDistanceTotle();
                calorie = dayData.getCalorieTotle();
            }
            // 25 points, 0:00 to 24:00: point i is the step count reached at the end of hour i,
            // so the curve meets the goal line when the goal is reached.
            String[] xValues = new String[25];
            float[] yValues = new float[xValues.length];
            int[] hourSteps = new int[24];
            SmartbandData smartbandData = dbSmartbandData.get(date);
            if (smartbandData != null && smartbandData.getSportsJsonArray() != null) {
                try {
                    List<Smartband_sportsitem> items = mapper.readValue(smartbandData.getSportsJsonArray(), type);
                    for (Smartband_sportsitem item : items) {
                        // Quarter 0..95 is a quarter of an hour.
                        if (item.getQuarter() >= 0 && item.getQuarter() < 96) {
                            hourSteps[item.getQuarter() / 4] += item.getSteps();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            xValues[0] = "0:00";
            for (int i = 1; i < xValues.length; i++) {
                xValues[i] = i + ":00";
                yValues[i] = yValues[i - 1] + hourSteps[i - 1];
            }
            dayChart.setValues(xValues, yValues);
        } else {
            Calendar dateStart;
            int days;
            String[] xValues;
            if (myAdapter.type == HistoryDateAdapter.type_week) {
                Calendar date = Calendar.getInstance(Locale.CHINA);
                date.add(Calendar.WEEK_OF_YEAR, myAdapter.selectItem - myAdapter.count + 1);
                dateStart = TimeUtil.getSunday(date);
                days = 7;
                // Sunday first, as the weeks array.
                xValues = getResources().getStringArray(R.array.weeks);
            } else {
                Calendar date = Calendar.getInstance();
                date.add(Calendar.MONTH, myAdapter.selectItem - myAdapter.count + 1);
                dateStart = (Calendar) date.clone();
                dateStart.set(Calendar.DATE, 1);
                days = dateStart.getActualMaximum(Calendar.DAY_OF_MONTH);
                xValues = new String[days];
                for (int i = 0; i < days; i++) {
                    xValues[i] = (i + 1) + "";
                }
            }
            Calendar dateEnd = (Calendar) dateStart.clone();
            dateEnd.add(Calendar.DATE, days - 1);
            // Keyed by day of month; no range here is longer than a month, so no two days collide.
            Map<Integer, DayData> dayDatas = dbSmartbandData.getDayDatas(dateStart, dateEnd);
            int[] yValues = new int[days];
            String[] dateValues = new String[days];
            Calendar day = (Calendar) dateStart.clone();
            for (int i = 0; i < days; i++) {
                dateValues[i] = TimeUtil.format(day, "MM.dd");
                DayData dayData = dayDatas.get(day.get(Calendar.DAY_OF_MONTH));
                if (dayData != null) {
                    yValues[i] = dayData.getStepsTotle();
                    steps += dayData.getStepsTotle();
                    distance += dayData.getDistanceTotle();
                    calorie += dayData.getCalorieTotle();
                }
                day.add(Calendar.DATE, 1);
            }
            sportChart.setValues(xValues, yValues, dateValues);
        }
        showTotals(steps, distance, calorie);
    }

    /**
     * Distance is in metres and shown in km, or in miles when the unit preference is 1, the same
     * way as on the steps page.
     */
    private void showTotals(int steps, int distance, int calorie) {
        float num;
        if (mySharedPf.getInt("unit_inch") == 1) {
            num = (float) (distance / 1000f * 0.625);
            txt_km_unit.setText(R.string.mile);
        } else {
            num = distance / 1000f;
            txt_km_unit.setText(R.string.km);
        }
        txt_steps.setText("" + steps);
        txt_km.setText((int) (num * 100) / 100f + "");
        txt_cal.setText("" + calorie);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        myAdapter.setSelectItem(position);
        initData();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btnleft:
                finish();
                break;
            default:
                break;
        }
    }
}
