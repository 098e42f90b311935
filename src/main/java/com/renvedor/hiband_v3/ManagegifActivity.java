/*
 * Lists the help topics and opens HelpgifActivity for the tapped one. The tapped row index is
 * passed as "position", and HelpgifActivity maps indices 0–11 to its gif resources, so the title
 * order here must match that mapping.
 */
package com.renvedor.hiband_v3;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.BaseActivity;

public class ManagegifActivity extends BaseActivity {
	private ListView listView;
	private String data[];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managegif);
		titlebar_title.setText(R.string.use_help);
		titlebar_btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		// Order matters: index 0 opens gif1 and index 11 opens gif12, so reordering titles without
		// reordering the gifs mismatches them.
		data = new String[]{
			getResources().getString(R.string.band),
			getResources().getString(R.string.sport_title),
			getResources().getString(R.string.sleep_title),
			getResources().getString(R.string.rate_title),
			getResources().getString(R.string.title_myinfo),
			getResources().getString(R.string.sport_goals),
			getResources().getString(R.string.func_love_safe),
			getResources().getString(R.string.left_alarm_clock),
			getResources().getString(R.string.sleep_area),
			getResources().getString(R.string.left_gps_sport),
			getResources().getString(R.string.left_device_manage),
			getResources().getString(R.string.remove)

		};

		listView.setAdapter(new AdapterSearch());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent(ManagegifActivity.this,HelpgifActivity.class);
				intent.putExtra("position", pos);
				startActivity(intent);
			}
		});
	}

	/**
	 * Adapter over the title array; each row is inflated from help_lv once and then reused through
	 * the ViewHolder stored in the view's tag.
	 */
	class AdapterSearch extends BaseAdapter {

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int pos) {
			return data[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			String title = (String) getItem(pos);
			ViewHolder viewHolder;
			// A null convertView means there is no row to recycle, so one is inflated and its
			// TextView cached; otherwise the cached holder is read back from the tag.
			if (v == null) {
				v = LayoutInflater.from(ManagegifActivity.this).inflate(
						R.layout.help_lv, null);
				viewHolder = new ViewHolder();
				viewHolder.txt_title = (TextView) v.findViewById(R.id.txt_title);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			viewHolder.txt_title.setText(title);
			return v;
		}

	}
	class ViewHolder {
		TextView txt_title;
	}
}
