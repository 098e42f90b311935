package com.renvedor.hiband_v3;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.model.HeartLevelInfo;
import com.renvedor.hiband_v3.model.Smartband_love;
import com.renvedor.hiband_v3.model.Smartband_love_half;
import com.renvedor.hiband_v3.model.Smartband_loveitem;
import com.renvedor.hiband_v3.myview.HeartHistoryListView;
import com.renvedor.hiband_v3.myview.MYChart_love;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.utils.TimeUtil;
import com.renvedor.hiband_v3.widget.DynamicWeekMonthView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

/**
 * Heart-rate history by day, week and month. The day view draws the day's heart-rate curve; the
 * week and month views stack each day's time per heart zone. Below the chart the five zones are
 * listed with their time and share of the period. The date gallery and the three tabs
 * (HistoryDateAdapter) work as in HistorySleepActivity.
 */
public class HistoryHeartActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private DBSmartbandData dbSmartbandData;
    private ObjectMapper mapper;
    private JavaType type;

    private MYChart_love loveChart;
    private DynamicWeekMonthView weekMonthChart;
    /**
     * One row per zone, in the heart_type order: meditation, warm-up, fat burning, cardio,
     * extreme.
     */
    private HeartHistoryListView[] levelViews;
    private String[] levelNames;

    private HistoryDateAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_heart);
        titlebar_title.setText(R.string.heart_history);
        titlebar_btnleft.setOnClickListener(this);

        dbSmartbandData = new DBSmartbandData(this);
        mapper = new ObjectMapper();
        type = mapper.getTypeFactory().constructParametricType(ArrayList.class, Smartband_loveitem.class);

        loveChart = (MYChart_love) findViewById(R.id.loveChart);
        weekMonthChart = (DynamicWeekMonthView) findViewById(R.id.weekMonthChart);

        levelNames = getResources().getStringArray(R.array.heart_type);
        levelViews = new HeartHistoryListView[]{
                (HeartHistoryListView) findViewById(R.id.heart_level1),
                (HeartHistoryListView) findViewById(R.id.heart_level2),
                (HeartHistoryListView) findViewById(R.id.heart_level3),
                (HeartHistoryListView) findViewById(R.id.heart_level4),
                (HeartHistoryListView) findViewById(R.id.heart_level5)};
        int[] colors = new int[]{R.color.heart1, R.color.heart2, R.color.heart3, R.color.heart4, R.color.heart5};
        for (int i = 0; i < levelViews.length; i++) {
            levelViews[i].setTxtColor(colors[i]);
            levelViews[i].setSportTxt(levelNames[i]);
        }

        myAdapter = new HistoryDateAdapter(this, loveChart, weekMonthChart, this);
        // Day mode first: it sets the gallery count, selects today and loads it.
        myAdapter.setType(HistoryDateAdapter.type_day);
    }

    private void initData() {
        // Seconds per zone, in the heart_type order.
        int[] levels = new int[5];
        if (myAdapter.type == HistoryDateAdapter.type_day) {
            Calendar date = Calendar.getInstance();
            // The last gallery position is today, each step left is one day earlier.
            date.add(Calendar.DATE, myAdapter.selectItem - myAdapter.count + 1);
            List<Smartband_loveitem> items = new ArrayList<Smartband_loveitem>();
            Smartband_love love = dbSmartbandData.getDayLove(date);
            if (love != null) {
                levels = new int[]{love.getJixs(), love.getRss(), love.getZfs(), love.getXfs(), love.getJxs()};
                if (love.getItemsJsonArray() != null) {
                    try {
                        items = mapper.readValue(love.getItemsJsonArray(), type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The half-hour values are stored as "v;v;...;".
            int[] half = new int[0];
            Smartband_love_half loveHalf = dbSmartbandData.getDayLoveHalf(date);
            if (loveHalf != null && loveHalf.getItemsArray() != null && loveHalf.getItemsArray().length() > 0) {
                String[] values = loveHalf.getItemsArray().split(";");
                half = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    half[i] = Integer.parseInt(values[i].trim());
                }
            }
            loveChart.setValues(items, half);
        } else {
            Calendar dateStart;
            int days;
            Map<Integer, String> xLabels = new HashMap<Integer, String>();
            if (myAdapter.type == HistoryDateAdapter.type_week) {
                Calendar date = Calendar.getInstance(Locale.CHINA);
                date.add(Calendar.WEEK_OF_YEAR, myAdapter.selectItem - myAdapter.count + 1);
                dateStart = TimeUtil.getSunday(date);
                days = 7;
                // Sunday first, as the weeks array.
                String[] weeks = getResources().getStringArray(R.array.weeks);
                for (int i = 0; i < days; i++) {
                    xLabels.put(i * 3 + 1, weeks[i]);
                }
            } else {
                Calendar date = Calendar.getInstance();
                date.add(Calendar.MONTH, myAdapter.selectItem - myAdapter.count + 1);
                dateStart = (Calendar) date.clone();
                dateStart.set(Calendar.DATE, 1);
                days = dateStart.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 0; i < days; i++) {
                    xLabels.put(i * 3 + 1, (i + 1) + "");
                }
            }
            Calendar dateEnd = (Calendar) dateStart.clone();
            dateEnd.add(Calendar.DATE, days - 1);
            // The chart draws a bar two x steps wide at each labelled position, so day i sits at
            // position 3 * i + 1: bars from step 3i to 3i + 2 with a one-step gap, the first one
            // clear of the y axis. The query keys each day by day of month instead.
            Map<Integer, HeartLevelInfo> byDay = dbSmartbandData.getWeekMonthLove(dateStart, dateEnd);
            Map<Integer, HeartLevelInfo> dataMap = new HashMap<Integer, HeartLevelInfo>();
            for (HeartLevelInfo info : byDay.values()) {
                dataMap.put(TimeUtil.compareDay(info.getDate(), dateStart) * 3 + 1, info);
                levels[0] += info.getMeditation();
                levels[1] += info.getWarmUp();
                levels[2] += info.getFatBurning();
                levels[3] += info.getHeartExercise();
                levels[4] += info.getExtremeSport();
            }
            List<Integer> xValue = new ArrayList<Integer>();
            for (int i = 0; i <= days * 3; i++) {
                xValue.add(i);
            }
            weekMonthChart.setData(dataMap, xLabels, xValue);
        }
        showLevels(levels);
    }

    /**
     * Fills the zone rows: each zone's time and its percentage of the period's total.
     */
    private void showLevels(int[] levels) {
        int total = 0;
        for (int level : levels) {
            total += level;
        }
        for (int i = 0; i < levelViews.length; i++) {
            levelViews[i].setDurationTxt(TimeUtil.secndToString3(this, levels[i]));
            levelViews[i].setPercentageTxt((total == 0 ? 0 : levels[i] * 100 / total) + "%");
            levelViews[i].setMaxCount(total);
            levelViews[i].setCurrCount(levels[i]);
        }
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
