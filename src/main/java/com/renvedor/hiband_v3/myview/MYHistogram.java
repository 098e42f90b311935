package com.renvedor.hiband_v3.myview;

import android.content.Context;

/**
 * Hourly step bar chart of the home steps page. It is SportHistoryView, which already draws
 * setValues(labels, steps, indicatorLabels) with the 25-label "0:00".."24:00" case.
 */
public class MYHistogram extends SportHistoryView {

    public MYHistogram(Context context) {
        super(context);
    }
}
