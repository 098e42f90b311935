/*
 * Repeats the map-mode picker under a different layout and title, reading and writing the same
 * "map_type" preference. A choice made here is therefore what the other map screen shows when it
 * next opens, and the reverse. onCreate places the checkmark from the stored value, and each row
 * tap stores the new value and moves the mark at once.
 */
package com.renvedor.hiband_v3;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;

/**
 * Same two-row picker as the map settings screen, stored under the same key "map_type", so both
 * show one choice: 1 is normal, 2 is satellite.
 */
public class MapTypeActivity extends BaseActivity implements View.OnClickListener {

    private ViewGroup ly_sitellite, ly_normal;
    private ImageView igv_sitellite, igv_normal;
    private MySharedPf mySharedPf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_type);
        titlebar_btnleft.setOnClickListener(this);
        titlebar_title.setText("地图类型");
        ly_sitellite = (LinearLayout) findViewById(R.id.ly_sitellite);
        ly_normal = (LinearLayout) findViewById(R.id.ly_normal);
        ly_sitellite.setOnClickListener(this);
        ly_normal.setOnClickListener(this);
        igv_normal = (ImageView) findViewById(R.id.igv_normal);
        igv_sitellite = (ImageView) findViewById(R.id.igv_sitellite);
        mySharedPf = App.getInstance().mySharedPf;
        // Only a stored value of exactly 2 selects satellite. Anything else, an unset key
        // included, shows the normal row as chosen.
        if (mySharedPf.getInt("map_type") == 2) {
            igv_sitellite.setVisibility(View.VISIBLE);
            igv_normal.setVisibility(View.INVISIBLE);
        } else {
            igv_sitellite.setVisibility(View.INVISIBLE);
            igv_normal.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Closing saves nothing extra, because each row tap has already written its choice.
        switch (view.getId()) {
            case R.id.titlebar_btnleft:
                finish();
                break;
            case R.id.ly_normal:
                // Write first, then swap both images, so the stored value and the visible mark
                // always agree after a tap.
                mySharedPf.setInt("map_type", 1);
                igv_sitellite.setVisibility(View.INVISIBLE);
                igv_normal.setVisibility(View.VISIBLE);
                break;
            case R.id.ly_sitellite:
                mySharedPf.setInt("map_type", 2);
                igv_sitellite.setVisibility(View.VISIBLE);
                igv_normal.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
