package com.renvedor.hiband_v3.myview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.renvedor.hiband_v3.model.HeartLevelInfo;
import com.renvedor.hiband_v3.widget.DynamicWeekMonthView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The heart-zone week and month bar charts: the axes follow the laid-out size. */
@RunWith(RobolectricTestRunner.class)
public class ColumnarViewTest {

    private static void show(Activity a, View chart) {
        a.setContentView(chart, new ViewGroup.LayoutParams(700, 400));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weekMonthChartSetBeforeLayoutFitsTheLaidOutAxes() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DynamicWeekMonthView chart = new DynamicWeekMonthView(a, null);
        HeartLevelInfo day = new HeartLevelInfo();
        day.setWarmUp(10 * 3600);
        day.setCountTime(10 * 3600);
        List<Integer> xValue = new ArrayList<Integer>();
        for (int i = 0; i <= 21; i++) {
            xValue.add(i);
        }
        Map<Integer, HeartLevelInfo> data = new HashMap<Integer, HeartLevelInfo>(Collections.singletonMap(1, day));
        chart.setData(data, new HashMap<Integer, String>(Collections.singletonMap(1, "Sun")), xValue);
        show(a, chart);
        // 10 h takes the 11 h axis, whose top is the top of the laid-out Y axis.
        assertEquals((float) ReflectionHelpers.getField(chart, "YLength"),
                (float) ReflectionHelpers.getField(chart, "YScale") * 11 * 3600, 0.01f);
        assertEquals((float) ReflectionHelpers.getField(chart, "XLength"),
                (float) ReflectionHelpers.getField(chart, "XScale") * 21, 0.01f);
    }
}
