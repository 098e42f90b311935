package com.renvedor.hiband_v3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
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
 * three tabs work as in HistorySleepActivity.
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

    private TextView txt_day;
    private TextView txt_week;
    private TextView txt_month;
    private TextView txt_steps;
    private TextView txt_km;
    private TextView txt_km_unit;
    private TextView txt_cal;

    private ViewGroup contentChart;
    private HistorySportChart dayChart;
    private SportHistoryView sportChart;

    Gallery gallery;
    private Adapter myAdapter;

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
        contentChart = (LinearLayout) findViewById(R.id.contentChart);
        dayChart = new HistorySportChart(this);
        dayChart.setGoal(goalSteps);
        contentChart.addView(dayChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sportChart = (SportHistoryView) findViewById(R.id.sportChart);
        sportChart.setGoal(goalSteps);

        gallery = (Gallery) findViewById(R.id.gallery);
        myAdapter = new Adapter();
        gallery.setAdapter(myAdapter);
        gallery.setOnItemSelectedListener(this);

        txt_day = (TextView) findViewById(R.id.txt_day);
        txt_week = (TextView) findViewById(R.id.txt_week);
        txt_month = (TextView) findViewById(R.id.txt_month);
        txt_day.setOnClickListener(this);
        txt_week.setOnClickListener(this);
        txt_month.setOnClickListener(this);
        // Day mode first: it sets the gallery count, selects today and loads it.
        onClick(txt_day);
    }

    private void initData() {
        int steps = 0;
        int distance = 0;
        int calorie = 0;
        if (myAdapter.type == Adapter.type_day) {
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
            if (myAdapter.type == Adapter.type_week) {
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
            case R.id.txt_day:
                contentChart.setVisibility(View.VISIBLE);
                sportChart.setVisibility(View.GONE);
                initbg();
                txt_day.setBackground(getResources().getDrawable(R.drawable.history_btn_sel));
                txt_day.setTextColor(getResources().getColor(R.color.bgblack));
                myAdapter.setType(Adapter.type_day);
                break;
            case R.id.txt_week:
                contentChart.setVisibility(View.GONE);
                sportChart.setVisibility(View.VISIBLE);
                initbg();
                txt_week.setBackground(getResources().getDrawable(R.drawable.history_btn_sel));
                txt_week.setTextColor(getResources().getColor(R.color.bgblack));
                myAdapter.setType(Adapter.type_week);
                break;
            case R.id.txt_month:
                contentChart.setVisibility(View.GONE);
                sportChart.setVisibility(View.VISIBLE);
                initbg();
                txt_month.setBackground(getResources().getDrawable(R.drawable.history_btn_sel));
                txt_month.setTextColor(getResources().getColor(R.color.bgblack));
                myAdapter.setType(Adapter.type_month);
                break;
            default:
                break;
        }
    }

    void initbg() {
        txt_day.setBackground(getResources().getDrawable(R.drawable.history_btn));
        txt_day.setTextColor(getResources().getColor(R.color.colorStyle));
        txt_week.setBackground(getResources().getDrawable(R.drawable.history_btn));
        txt_week.setTextColor(getResources().getColor(R.color.colorStyle));
        txt_month.setBackground(getResources().getDrawable(R.drawable.history_btn));
        txt_month.setTextColor(getResources().getColor(R.color.colorStyle));
    }

    /**
     * The date gallery: every day, Sunday-to-Saturday week or month from last December up to now,
     * the newest last.
     */
    class Adapter extends BaseAdapter {
        public static final int type_day = 1;
        public static final int type_week = 2;
        public static final int type_month = 3;
        public int type;
        private int selectItem;
        private int count = 0;

        public void setType(int type) {
            this.type = type;
            if (type == type_day) {
                Calendar today = Calendar.getInstance();
                Calendar begin = Calendar.getInstance();
                begin.set(Calendar.MONTH, 0);
                begin.set(Calendar.DATE, 1);
                count = TimeUtil.compareDay(today, begin) + 1 + 31;
            } else if (type == type_week) {
                Calendar today = TimeUtil.getSunday(Calendar.getInstance(Locale.CHINA));
                Calendar begin = Calendar.getInstance(Locale.CHINA);
                begin.set(Calendar.MONTH, 0);
                begin.set(Calendar.DATE, 1);
                count = TimeUtil.compareDay(today, begin) + 7 + 31;
                count = count % 7 == 0 ? count / 7 : count / 7 + 1;
            } else if (type == type_month) {
                count = Calendar.getInstance().get(Calendar.MONTH) + 2;
            }
            notifyDataSetChanged();
            // Selecting the last position fires onItemSelected, which loads the data.
            gallery.setSelection(count - 1);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectItem(int selectItem) {
            if (this.selectItem != selectItem) {
                this.selectItem = selectItem;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(HistorySportActivity.this).inflate(R.layout.listitem, null);
                viewHolder = new ViewHolder();
                viewHolder.txt = (TextView) convertView.findViewById(R.id.txt_date);
                viewHolder.iv_history_date = (ImageView) convertView.findViewById(R.id.iv_history_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String txt = "";
            if (type == type_day) {
                Calendar date = Calendar.getInstance();
                date.add(Calendar.DATE, position - count + 1);
                txt = TimeUtil.format(date, "MM.dd");
            } else if (type == type_week) {
                Calendar date = Calendar.getInstance(Locale.CHINA);
                date.add(Calendar.WEEK_OF_YEAR, position - count + 1);
                txt = TimeUtil.format(TimeUtil.getSunday(date), "MM.dd") + "-" + TimeUtil.format(TimeUtil.getSaturday(date), "MM.dd");
            } else if (type == type_month) {
                Calendar date = Calendar.getInstance();
                date.add(Calendar.MONTH, position - count + 1);
                txt = TimeUtil.format(date, "MM");
            }
            viewHolder.txt.setText(txt);
            if (selectItem == position) {
                viewHolder.iv_history_date.setImageResource(R.drawable.history_date_now);
                viewHolder.txt.setTextColor(getResources().getColor(R.color.colorStyle));
            } else {
                viewHolder.iv_history_date.setImageResource(R.drawable.history_date);
                viewHolder.txt.setTextColor(getResources().getColor(R.color.white));
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView txt;
            public ImageView iv_history_date;
        }
    }
}
