/*
 * Lists saved run records page by page from SqlHelper, with totals for distance, time and run
 * count at the top. loadData posts to a main-thread handler, reads the totals and the next page of
 * pageSize rows for the stored user id, appends them to dataList and refreshes ListAdp. Both
 * onResume and the XListView load-more callback call it, the latter after a one-second delay.
 * Positions from the list view are offset by one header row, so clicks and long clicks index
 * dataList at position minus one. A tap opens the run's detail screen, and a long press offers a
 * popup that deletes the run from the list and the database.
 */
package com.renvedor.hiband_v3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.RunData;
import com.renvedor.hiband_v3.popuwindow.PopuDelete;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.MyNumberFormat;
import com.renvedor.hiband_v3.utils.TimeUtil;
import com.renvedor.hiband_v3.xlist.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SportRunHistoryActivity extends BaseActivity implements
        View.OnClickListener, Handler.Callback, XListView.IXListViewListener {

    private MySharedPf mySharedPf;
    private SqlHelper sqlHelper;
    Handler handler;
    /**
     * Grows by one page per loadData call and is never cleared here, so rows accumulate across
     * calls.
     */
    List<RunData> dataList = new ArrayList<RunData>();
    ListAdp listAdp;
    /**
     * Starts at 0 and is pre-incremented in loadData, so the first query asks for page 1.
     */
    int pageCurrent;
    int pageSize = 10;
    XListView runhis_listView;
    private TextView txt_disTotal;
    private TextView txt_timeTotal;
    private TextView txt_times;
    /**
     * A second main-thread handler, used only to delay onLoadMore by one second.
     */
    private Handler mhandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_run_history);
        titlebar_title.setText(R.string.ac_sport_run_history);
        titlebar_btnleft.setOnClickListener(this);
        mySharedPf = MySharedPf.getInstance(this);
        mhandler = new Handler();
        txt_disTotal = (TextView) findViewById(R.id.txt_disTotal);
        txt_timeTotal = (TextView) findViewById(R.id.txtLeijitimes);
        txt_times = (TextView) findViewById(R.id.txtCishu);

        runhis_listView = (XListView) findViewById(R.id.runhis_listView);
        runhis_listView.setPullLoadEnable(true);
        runhis_listView.setPullRefreshEnable(false);
        runhis_listView.setXListViewListener(this);

        runhis_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                final RunData runData = dataList.get(position - 1);
                // The popup is anchored to the row with a y offset of minus the row height, so it
                // appears over the row instead of below it.
                int vh = view.getMeasuredHeight();
                PopuDelete popuDelete = new PopuDelete(SportRunHistoryActivity.this) {
                    @Override
                    public void onSelect(int action) {
                        super.onSelect(action);
                        // Action 1 removes the run from the visible list first, then deletes its
                        // database row by run id.
                        if (action == 1) {
                            dataList.remove(runData);
                            listAdp.notifyDataSetChanged();
                            sqlHelper.deleteRunData(runData.getRunId());
                        }
                    }
                };
                if (view != null && !popuDelete.isShowing()) {
                    popuDelete.showAsDropDown(view, 0, -vh, 0);
                }
                return true;
            }
        });
        listAdp = new ListAdp();
        runhis_listView.setAdapter(listAdp);
        // The adapter also serves as the item click listener, so taps are handled in
        // ListAdp.onItemClick.
        runhis_listView.setOnItemClickListener(listAdp);
        handler = new Handler(this);
        // Created before onResume, which is the first use of sqlHelper through loadData.
        sqlHelper = new SqlHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume fetches the next page and appends it; dataList and pageCurrent are not
        // reset.
        loadData();
    }

    @Override
    public boolean handleMessage(Message msg) {

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btnleft:
                this.finish();
                break;


            default:
                break;
        }
    }


    class ListAdp extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RunData runData = dataList.get(position);
            PlaseHolder plaseHolder;
            // Rows are inflated once and later reuse the PlaseHolder kept in the view tag, so
            // findViewById runs only for new views.
            if (convertView == null) {
                convertView = LayoutInflater.from(SportRunHistoryActivity.this)
                        .inflate(R.layout.runhistory_listitem, null);
                plaseHolder = new PlaseHolder();
                plaseHolder.runhis_distance = (TextView) convertView
                        .findViewById(R.id.runhis_distance);
                plaseHolder.runhis_monthinfo = (TextView) convertView
                        .findViewById(R.id.runhis_monthinfo);
                plaseHolder.runhis_speed = (TextView) convertView
                        .findViewById(R.id.runhis_speed);
                plaseHolder.runhis_time = (TextView) convertView
                        .findViewById(R.id.runhis_time);
                plaseHolder.runhis_timespend = (TextView) convertView
                        .findViewById(R.id.runhis_timespend);
                convertView.setTag(plaseHolder);
            } else {
                plaseHolder = (PlaseHolder) convertView.getTag();
            }
            // The stored distance is divided by 1000 before formatting, so 2500 becomes 2.5.
            String distanceStr = MyNumberFormat.toDistance(runData
                    .getRunDistance() / 1000f);
            plaseHolder.runhis_distance.setText(distanceStr);
            plaseHolder.runhis_speed.setText(runData.getRunSpeed());
            plaseHolder.runhis_time.setText(runData.getRunTime());
            long times = runData.getRunTimespend();
            String time = TimeUtil.timesToString(times);
            plaseHolder.runhis_timespend.setText(time);
            // Reformats the full timestamp to year and month only, for the month header.
            String mDate = TimeUtil.format(runData.getRunTime(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM");

            plaseHolder.runhis_monthinfo.setText(mDate);
            // the month header shows on the first item and where the month changes
            if (position == 0) {
                plaseHolder.runhis_monthinfo.setVisibility(View.VISIBLE);
            } else {
                // Compares with the previous row in dataList, so the header logic depends on
                // dataList being in display order.
                boolean b = TimeUtil.compareMonth(dataList.get(position)
                        .getRunTime(), dataList.get(position - 1).getRunTime());
                if (!b) {
                    plaseHolder.runhis_monthinfo.setVisibility(View.VISIBLE);
                } else {

                    plaseHolder.runhis_monthinfo.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(SportRunHistoryActivity.this,
                    SportRunHistoryDetailActivity.class);
            // Uses the same one-row header offset as the long-click handler.
            intent.putExtra("runId", dataList.get(position - 1).getRunId());
            startActivity(intent);
        }

        class PlaseHolder {
            TextView runhis_distance;
            TextView runhis_monthinfo;
            TextView runhis_speed;
            TextView runhis_time;
            TextView runhis_timespend;
        }

    }

    private void loadData() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Runs on the main thread through handler, so the database reads finish before the
                // views are updated in the same pass.
                Map<String, String> map = sqlHelper.getSportTotal();
                String dis = map.get("disTotal");
                String times = map.get("timeTotal");
                // A null total leaves the previous text; otherwise the string is parsed as a float
                // and divided by 1000, so "4200" becomes 4.2 before formatting.
                if (dis != null) {
                    String value = MyNumberFormat.toDistance(Float
                            .parseFloat(dis) / 1000);
                    txt_disTotal.setText(value);
                }
                if(times != null){
                    txt_timeTotal.setText(TimeUtil.timesToString(Long
                            .parseLong(times)));
                }
                // The count is shown as returned by getSportTotal, without formatting.
                String cishu = map.get("times");
                txt_times.setText(cishu);
                // The user id is read as an int and passed as a string; pageCurrent is incremented
                // here whether or not any rows come back.
                List<RunData> list = sqlHelper.getList(mySharedPf
                        .getInt("userid") + "", ++pageCurrent,
                        pageSize);
                dataList.addAll(list);
                listAdp.notifyDataSetChanged();
                // Fewer than 10 rows means this was the last page, so the load-more footer is
                // hidden.
                if (list.size() < pageSize) {
                    runhis_listView.mFooterView.setVisibility(View.INVISIBLE);
                }
                // Ends the load-more state only when a load-more gesture led to this call, not on
                // loads started by onResume.
                if (runhis_listView.mPullLoading) {
                    runhis_listView.stopLoadMore();
                }
            }
        });
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Waits 1000 ms, then calls loadData, which fetches and appends the next page.
        mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 1000);
    }
}
