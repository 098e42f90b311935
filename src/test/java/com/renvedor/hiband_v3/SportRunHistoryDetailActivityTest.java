package com.renvedor.hiband_v3;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renvedor.hiband_v3.model.MyLatLng;
import com.renvedor.hiband_v3.model.RunData;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.MyNumberFormat;
import com.renvedor.hiband_v3.utils.TimeUtil;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SportRunHistoryDetailActivityTest {

    @Test
    public void showsTheStoredRunsFigures() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        List<MyLatLng> track = new ArrayList<MyLatLng>();
        track.add(new MyLatLng(22.5400, 114.0500, 3f, 1714548600000L));
        MyLatLng pause = new MyLatLng(22.5450, 114.0550, 3f, 1714548900000L);
        pause.setKilometer(1);
        pause.setPause(true);
        track.add(pause);
        track.add(new MyLatLng(22.5500, 114.0600, 3f, 1714549200000L));
        RunData run = new RunData();
        run.setRunId("1714548600000_1");
        run.setRunTime("2024-05-01 07:30:00");
        run.setRunDistance(2345f);
        run.setRunTimespend(754000L);
        run.setRunCal(123.4f);
        run.setRunSpeed("5'21\"");
        run.setRunLatLngsJson(new ObjectMapper().writeValueAsString(track));
        run.setOver(true);
        new SqlHelper(ctx).addOrUpdate(run);

        Intent intent = new Intent(ctx, SportRunHistoryDetailActivity.class).putExtra("runId", "1714548600000_1");
        SportRunHistoryDetailActivity a = Robolectric.buildActivity(SportRunHistoryDetailActivity.class, intent).setup().get();
        assertEquals("2024-05-01 07:30:00", text(a, R.id.txtRunTime));
        assertEquals(MyNumberFormat.toDistance(2.345f), text(a, R.id.txtDistance));
        assertEquals(TimeUtil.timesToString(754000L), text(a, R.id.txtTime));
        assertEquals("5'21\"", text(a, R.id.txtSpeed));
        assertEquals(MyNumberFormat.decim(123.4f), text(a, R.id.txt_cal));
    }

    private static String text(SportRunHistoryDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
