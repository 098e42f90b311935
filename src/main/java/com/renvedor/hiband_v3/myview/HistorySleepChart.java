package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvedor.hiband_v3.model.Smartband_sleepCalitem;

import java.util.ArrayList;

/**
 * One night's deep/light/awake phase bars on the sleep history screen, drawn by
 * MYHistogram_sleepday. This adds the constructor for inflating it from XML.
 */
public class HistorySleepChart extends MYHistogram_sleepday {

    public HistorySleepChart(Context context, AttributeSet attrs) {
        super(context);
        // MYHistogram_sleepday has no AttributeSet constructor, so the id the screen looks the
        // view up by is copied from the XML here.
        setId(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id",
                View.NO_ID));
        // onDraw reads the list, and the screen sets it only once a day is selected.
        setData(new ArrayList<Smartband_sleepCalitem>());
    }
}
