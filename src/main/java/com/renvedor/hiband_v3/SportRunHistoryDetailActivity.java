/*
 * Shows a stored run from the database on the screen. onCreate loads the RunData named by the
 * intent extra, fills the five text views and hands the stored track JSON to drawTrack. drawTrack
 * parses that JSON into points and draws the route, kilometre markers, start marker and end marker
 * on the AMap instance. Each lifecycle callback also forwards to the MapView, which needs its own
 * onCreate, onResume, onPause, onSaveInstanceState and onDestroy calls to run.
 */
package com.renvedor.hiband_v3;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TextOptions;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.model.MyLatLng;
import com.renvedor.hiband_v3.model.RunData;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.MyNumberFormat;
import com.renvedor.hiband_v3.utils.TimeUtil;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * One stored run, opened from the run history with the extra "runId": its track on the map with
 * the kilometre markers, and its distance, time, pace and calories.
 */
public class SportRunHistoryDetailActivity extends BaseActivity implements View.OnClickListener {
    private MapView mapView;
    private AMap aMap;
    private int[] kiloResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_run_history_detail);
        titlebar_title.setText(R.string.run_detail);
        titlebar_btnleft.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.map);
        // The MapView gets the saved state before getMap is called, so the map restores itself and
        // is ready for the drawing that follows in this method.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Index 0 is the icon for kilometre 1, index 1 for kilometre 2, and index 2 for kilometre
        // 3 and above.
        kiloResources = new int[]{R.drawable.kilo1, R.drawable.kilo2, R.drawable.kilo3};

        // When no run is found, the text views keep their layout values and no track is drawn.
        RunData runData = new SqlHelper(this).get(getIntent().getStringExtra("runId"));
        if (runData != null) {
            ((TextView) findViewById(R.id.txtRunTime)).setText(runData.getRunTime());
            ((TextView) findViewById(R.id.txtDistance)).setText(MyNumberFormat.toDistance(runData.getRunDistance() / 1000));
            ((TextView) findViewById(R.id.txtTime)).setText(TimeUtil.timesToString(runData.getRunTimespend()));
            ((TextView) findViewById(R.id.txtSpeed)).setText(runData.getRunSpeed());
            ((TextView) findViewById(R.id.txt_cal)).setText(MyNumberFormat.decim(runData.getRunCal()));
            drawTrack(runData.getRunLatLngsJson());
        }
    }

    /**
     * Redraws the track the way SportRunActivity.initData does: a new polyline after each pause
     * point, a numbered marker at each whole kilometre, the start and the end marked.
     */
    private void drawTrack(String json) {
        try {
            // A string Jackson cannot parse throws into the catch at the end, so nothing at all is
            // drawn on the map.
            List<MyLatLng> pointsAll = new ObjectMapper().readValue(json, new TypeReference<List<MyLatLng>>() {
            });
            // Null means no segment is open, and the next point starts a new one with the same
            // width, colour and layer.
            PolylineOptions polylineOptions = null;
            for (MyLatLng myLatLng : pointsAll) {
                if (polylineOptions == null) {
                    polylineOptions = new PolylineOptions().width(12).color(Color.argb(175, 160, 32, 240)).zIndex(6);
                }
                // The point is added before the pause check, so a pause point ends the segment it
                // belongs to and is not the start of the next one.
                polylineOptions.add(myLatLng.getLatLng());
                if (myLatLng.getKilometer() > 0) {
                    // Only three kilometre icons exist; later kilometres reuse the last one.
                    int ico = kiloResources[Math.min(myLatLng.getKilometer(), kiloResources.length) - 1];
                    // Layers rise in drawing order: track 6, kilometre icon 7, its number 8, start
                    // 9, end 10. For example, kilometre 5 gives min(5, 3) - 1 = 2, which is the
                    // kilo3 icon.
                    aMap.addMarker(new MarkerOptions().position(myLatLng.getLatLng()).zIndex(7)
                            .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(ico)));
                    // The number is written over the icon, so kilometres past 3 still show their
                    // own value even though they share an icon.
                    aMap.addText(new TextOptions().position(myLatLng.getLatLng()).zIndex(8).text("" + myLatLng.getKilometer())
                            .fontColor(Color.WHITE).backgroundColor(Color.TRANSPARENT).fontSize(30).align(4, 32));
                }
                // Closing the segment at a pause means the stretch between the pause and the next
                // recorded point is not joined by a line.
                if (myLatLng.isPause()) {
                    aMap.addPolyline(polylineOptions);
                    polylineOptions = null;
                }
            }
            // This is the last segment, which ended without a pause.
            if (polylineOptions != null) {
                aMap.addPolyline(polylineOptions);
            }
            // An empty track throws here and is left undrawn.
            aMap.addMarker(new MarkerOptions().position(pointsAll.get(0).getLatLng()).zIndex(9)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.running_geo)));
            // Only the end marker is centred on its point; the start marker uses the default
            // anchor.
            aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(pointsAll.get(pointsAll.size() - 1).getLatLng()).zIndex(10)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_history_detail_star)));
            // The camera centres on the first point at zoom 16, with no tilt and no rotation.
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(pointsAll.get(0).getLatLng(), 16, 0, 0)));
        } catch (Exception ex) {
            // The exception is only logged, and whatever was drawn before the failure stays on the
            // map.
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's back button closes the screen.
            case R.id.titlebar_btnleft:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map is resumed and paused together with the activity.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is released after the activity itself is destroyed.
        mapView.onDestroy();
    }
}
