/*
 * Backs a list of alarm rows, always three, each showing an alarm's time, name and enabled state.
 * getView fills a recycled row from the matching ClockM and wires its toggle and edit area to the
 * OnSelectListioner, passing the row position and the alarm's flag. When the list is empty, the
 * rows show as disabled placeholders with no listeners.
 */
package com.renvedor.hiband_v3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.model.ClockM;

import java.util.List;

public class MyAdapter extends BaseAdapter {

	private Context mContext;
	private List<ClockM> mlist = null;
	private OnSelectListioner mOnSelectListioner;

	public void setmOnSelectListioner(OnSelectListioner mOnSelectListioner) {
		this.mOnSelectListioner = mOnSelectListioner;
	}

	public MyAdapter(Context mContext, List<ClockM> cms) {

		this.mContext = mContext;
		mlist = cms;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void update(List<ClockM> cms) {
		mlist = cms;
	}

	@Override
	public int getCount() {

		// Fixed at three, so a non-empty list must hold at least three alarms, since getView reads
		// mlist.get(pos) for rows 0 to 2.
		return 3;
	}

	@Override
	public Object getItem(int pos) {

		return mlist.get(pos);
	}

	@Override
	public long getItemId(int pos) {

		return pos;
	}

	@Override
	public View getView(final int pos, View conertview, ViewGroup vg) {

		ViewHolder viewHolder;
		if (conertview == null) {

			conertview = LayoutInflater.from(mContext).inflate(
					R.layout.item_alarm, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_alarm_name = (TextView) conertview
					.findViewById(R.id.txt_alarm_name);
			viewHolder.txt_alarm_time = (TextView) conertview
					.findViewById(R.id.txt_alarm_time);
			viewHolder.tog_enable = (ToggleButton) conertview
					.findViewById(R.id.tog_enable);
			viewHolder.alarmEdit_lin = (LinearLayout) conertview
					.findViewById(R.id.alarmEdit_lin);
			conertview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conertview.getTag();
		}
		// With no alarms the rows are grayed and unchecked, and a recycled row loses the click
		// listeners of the alarm it showed.
		if(mlist.size() == 0){//当闹钟一个都没有添加时
			viewHolder.txt_alarm_time.setTextColor(mContext.getResources().getColor(
					R.color.txt_gray));
			viewHolder.txt_alarm_name.setTextColor(mContext.getResources().getColor(
					R.color.txt_gray));
			viewHolder.tog_enable.setChecked(false);
			viewHolder.tog_enable.setOnClickListener(null);
			viewHolder.alarmEdit_lin.setOnClickListener(null);
		}else{
			final ClockM clockM = mlist.get(pos);
			viewHolder.txt_alarm_time.setText(clockM.getZchour());
			// An empty or null name falls back to the Alockname string.
			viewHolder.txt_alarm_name
			.setText(clockM.getName() != null
					&& clockM.getName().length() != 0 ? clockM.getName()
					: mContext.getResources().getString(R.string.Alockname));
			// Type 0 shows the alarm as off, in gray; any other type shows it as on, in white.
			if (clockM.getType() == 0) {
				viewHolder.tog_enable.setChecked(false);
				viewHolder.txt_alarm_time.setTextColor(mContext.getResources().getColor(
						R.color.txt_gray));
				viewHolder.txt_alarm_name.setTextColor(mContext.getResources().getColor(
						R.color.txt_gray));
			} else {
				viewHolder.tog_enable.setChecked(true);
				viewHolder.txt_alarm_time.setTextColor(mContext.getResources().getColor(
						R.color.white));
				viewHolder.txt_alarm_name.setTextColor(mContext.getResources().getColor(
						R.color.white));
			}
			// A final copy lets the click listener read the toggle's state.
			final ViewHolder holder = viewHolder;
			viewHolder.tog_enable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mOnSelectListioner != null) {

						// A ToggleButton flips its state before its click listener runs, so
						// isChecked gives the new state: 1 for on, 0 for off.
						mOnSelectListioner.onCheck(
								holder.tog_enable.isChecked() ? 1 : 0, pos,
								clockM.getAlarmflag());
					}
				}
			});
			viewHolder.alarmEdit_lin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mOnSelectListioner != null) {

						mOnSelectListioner.onSelect(pos, clockM.getAlarmflag());
					}
				}
			});
		}

		return conertview;
	}

	public static class ViewHolder {
		public TextView txt_alarm_name;
		public TextView txt_alarm_time;
		public ToggleButton tog_enable;
		/**
		 * Private, but still reachable from getView because the holder is a nested class.
		 */
		private ViewGroup alarmEdit_lin;
	}
}
