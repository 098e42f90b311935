package com.renvedor.hiband_v3.popuwindow;

import android.app.Activity;
import android.view.View;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.myview.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom hour/minute picker for a bedtime or wake time. Hours are "00".."23" and minutes the
 * quarter hours "00", "15", "30", "45", because the band keeps the sleep window in 15-minute
 * slots. OK calls onSelect with the two values, then dismisses. While it is shown, the host
 * activity's window is dimmed to half opacity.
 */
public class PopuSleepSetTime extends PopuBottom implements View.OnClickListener {
    PickerView picker_hour, picker_minute;

    public PopuSleepSetTime(Activity context, String hour, String minute) {
        super(context, R.layout.popu_sleep_set_time);
        View view = getContentView();
        picker_hour = (PickerView) view.findViewById(R.id.picker_hour);
        picker_minute = (PickerView) view.findViewById(R.id.picker_minute);
        view.findViewById(R.id.txt_ok).setOnClickListener(this);
        view.findViewById(R.id.txt_cancel).setOnClickListener(this);

        List<String> hours = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            hours.add(i < 10 ? "0" + i : "" + i);
        }
        List<String> minutes = new ArrayList<String>();
        for (int i = 0; i < 60; i += 15) {
            minutes.add(i < 10 ? "0" + i : "" + i);
        }
        picker_hour.setData(hours, hour);
        picker_minute.setData(minutes, minute);
    }

    /**
     * Hook called on OK with the zero-padded hour and minute, just before dismissing.
     */
    public void onSelect(String hour, String min) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txt_ok:
            onSelect(picker_hour.getSelectedValue(), picker_minute.getSelectedValue());
            this.dismiss();
            break;
        case R.id.txt_cancel:
            this.dismiss();
            break;
        default:
            break;
        }
    }
}
