/*
 * Keeps the date gallery and the three tabs in step and maps gallery positions to dates. setType
 * computes count, refreshes the views and selects the last position. That selection fires the
 * activity's listener, which calls setSelectItem and reloads data. getView and the activities both
 * turn a position into an offset from now, position - count + 1, so the last position is always
 * the current day, week or month. type, selectItem and count are the shared state that the
 * activities read.
 */
package com.renvedor.hiband_v3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvedor.hiband_v3.utils.TimeUtil;

import java.util.Calendar;
import java.util.Locale;

/**
 * The day/week/month tabs and the date gallery of HistorySportActivity and HistoryHeartActivity,
 * as in HistorySleepActivity. A tab shows the day chart or the week/month chart and fills the
 * gallery with every day, Sunday-to-Saturday week or month from last December up to now, the
 * newest last.
 */
class HistoryDateAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The type values double as 1-based tab indexes: setType highlights tabs[type - 1].
     */
    public static final int type_day = 1;
    public static final int type_week = 2;
    public static final int type_month = 3;
    public int type;
    int selectItem;
    /**
     * Stays 0 until setType runs, so the gallery shows nothing before a tab is chosen.
     */
    int count = 0;

    private Activity activity;
    private View dayChart;
    private View weekMonthChart;
    private Gallery gallery;
    /**
     * txt_day, txt_week and txt_month, in type order.
     */
    private TextView[] tabs;

    /**
     * Takes the gallery and the tabs of the activity; the listener loads the selected date.
     */
    HistoryDateAdapter(Activity activity, View dayChart, View weekMonthChart, AdapterView.OnItemSelectedListener listener) {
        this.activity = activity;
        this.dayChart = dayChart;
        this.weekMonthChart = weekMonthChart;
        gallery = (Gallery) activity.findViewById(R.id.gallery);
        gallery.setAdapter(this);
        gallery.setOnItemSelectedListener(listener);
        tabs = new TextView[]{
                (TextView) activity.findViewById(R.id.txt_day),
                (TextView) activity.findViewById(R.id.txt_week),
                (TextView) activity.findViewById(R.id.txt_month)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_day:
                setType(type_day);
                break;
            case R.id.txt_week:
                setType(type_week);
                break;
            case R.id.txt_month:
                setType(type_month);
                break;
            default:
                break;
        }
    }

    public void setType(int type) {
        dayChart.setVisibility(type == type_day ? View.VISIBLE : View.GONE);
        weekMonthChart.setVisibility(type == type_day ? View.GONE : View.VISIBLE);
        for (TextView tab : tabs) {
            tab.setBackground(activity.getResources().getDrawable(R.drawable.history_btn));
            tab.setTextColor(activity.getResources().getColor(R.color.colorStyle));
        }
        // type must be 1 to 3; any other value indexes outside tabs.
        tabs[type - 1].setBackground(activity.getResources().getDrawable(R.drawable.history_btn_sel));
        tabs[type - 1].setTextColor(activity.getResources().getColor(R.color.bgblack));
        this.type = type;
        if (type == type_day) {
            Calendar today = Calendar.getInstance();
            Calendar begin = Calendar.getInstance();
            begin.set(Calendar.MONTH, 0);
            begin.set(Calendar.DATE, 1);
            // Days from 1 January to today by TimeUtil.compareDay, plus one for today, plus 31 for
            // last December. If compareDay gives 64, the gallery holds 96 days.
            count = TimeUtil.compareDay(today, begin) + 1 + 31;
        } else if (type == type_week) {
            Calendar today = TimeUtil.getSunday(Calendar.getInstance(Locale.CHINA));
            Calendar begin = Calendar.getInstance(Locale.CHINA);
            begin.set(Calendar.MONTH, 0);
            begin.set(Calendar.DATE, 1);
            count = TimeUtil.compareDay(today, begin) + 7 + 31;
            // Ceiling division by seven: a count of 45 gives 7 weeks, and 42 gives exactly 6.
            count = count % 7 == 0 ? count / 7 : count / 7 + 1;
        } else if (type == type_month) {
            // Calendar.MONTH is 0-based, so in March (2) the count is 4: last December, then
            // January to March.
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

    /**
     * Redraws only on a real change, so the gallery re-renders its highlight once per new
     * selection.
     */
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.listitem, null);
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
            // Position count - 1 adds 0 (today), and position 0 goes back count - 1 days.
            date.add(Calendar.DATE, position - count + 1);
            txt = TimeUtil.format(date, "MM.dd");
        } else if (type == type_week) {
            Calendar date = Calendar.getInstance(Locale.CHINA);
            date.add(Calendar.WEEK_OF_YEAR, position - count + 1);
            // Labels the Sunday-to-Saturday week containing the shifted date as "MM.dd-MM.dd".
            txt = TimeUtil.format(TimeUtil.getSunday(date), "MM.dd") + "-" + TimeUtil.format(TimeUtil.getSaturday(date), "MM.dd");
        } else if (type == type_month) {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.MONTH, position - count + 1);
            txt = TimeUtil.format(date, "MM");
        }
        viewHolder.txt.setText(txt);
        // The selected position gets the highlighted marker and text colour; the rest are reset,
        // since recycled views keep their old state.
        if (selectItem == position) {
            viewHolder.iv_history_date.setImageResource(R.drawable.history_date_now);
            viewHolder.txt.setTextColor(activity.getResources().getColor(R.color.colorStyle));
        } else {
            viewHolder.iv_history_date.setImageResource(R.drawable.history_date);
            viewHolder.txt.setTextColor(activity.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView txt;
        public ImageView iv_history_date;
    }
}
