/*
 * Settings screen for GPS sport maps. It shows the voice-prompt switch and the current map type,
 * and opens the map type and further map settings screens. Both settings live in MySharedPf as
 * gps_voice (1 on, any other value off) and map_type.
 */
package com.renvedor.hiband_v3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;

public class MapSetActivity extends BaseActivity implements View.OnClickListener {

	private ViewGroup ly_map_type, ly_map_set;
	private ImageButton ib_voice;
	private TextView txt_voice, txt_map_type;
	/**
	 * Mirrors the gps_voice preference so each tap can flip it without re-reading; onClick keeps
	 * the field and the stored value in step.
	 */
	int gps_voice;
	private MySharedPf mySharedPf;
	
	private TextView btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_set);
		ib_voice = (ImageButton) findViewById(R.id.ib_voice);
		txt_voice = (TextView) findViewById(R.id.txt_voice);
		txt_map_type = (TextView) findViewById(R.id.txt_map_type);
		btn_back =(TextView)findViewById(R.id.btn_back);
		
		ly_map_type = (LinearLayout) findViewById(R.id.ly_map_type);
		ly_map_set = (LinearLayout) findViewById(R.id.ly_map_set);
		btn_back.setOnClickListener(this);
		
		ib_voice.setOnClickListener(this);
		ly_map_type.setOnClickListener(this);
		ly_map_set.setOnClickListener(this);
		mySharedPf = App.getInstance().mySharedPf;
		gps_voice = mySharedPf.getInt("gps_voice");
		// The initial icon and label reflect the stored preference: 1 shows on, and any other
		// value shows off.
		ib_voice.setBackground(gps_voice == 1 ? getResources().getDrawable(R.drawable.btn_open) : getResources().getDrawable(
				R.drawable.btn_close));
		txt_voice.setText(gps_voice==1 ? R.string.open : R.string.close);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set in onResume rather than onCreate so the label updates after returning from
		// MapTypeActivity; map_type 2 shows the satellite-map label and any other value the
		// normal-map label.
		txt_map_type.setText(mySharedPf.getInt("map_type") == 2 ? "卫星地图" : "普通地图");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ly_map_set:
			startActivity(new Intent(this, MapSettActivity.class));
			break;
		case R.id.ly_map_type:
			startActivityForResult(new Intent(this, MapTypeActivity.class), 0);
			break;
		case R.id.ib_voice:
			// toggle voice prompts during GPS sport
			if (gps_voice == 1) {
				ib_voice.setBackground(getResources().getDrawable(R.drawable.
						btn_close));
				txt_voice.setText(R.string.close);
				mySharedPf.setInt("gps_voice", 0);
				gps_voice = 0;
			} else {
				ib_voice.setBackground(getResources().getDrawable(R.drawable.
						btn_open));
				txt_voice.setText(R.string.open);
				mySharedPf.setInt("gps_voice", 1);
				gps_voice = 1;
			}
			break;
		default:
			break;
		}
	}

}
