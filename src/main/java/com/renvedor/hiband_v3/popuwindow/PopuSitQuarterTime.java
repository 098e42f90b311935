package com.renvedor.hiband_v3.popuwindow;

import android.app.Activity;
import android.view.View;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.myview.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom picker of the sit reminder interval in minutes, in quarter hours from "15" to "120"
 * (the band keeps it in one byte, which ProGetSportTime reads back signed). OK calls onSelect
 * with the minutes, then dismisses. While it is shown, the host activity's window is dimmed to
 * half opacity.
 */
public class PopuSitQuarterTime extends PopuBottom implements View.OnClickListener {
    PickerView picker_minute;

    public PopuSitQuarterTime(Activity context, int circle) {
        super(context, R.layout.popu_sit_quarter_time);
        View view = getContentView();
        picker_minute = (PickerView) view.findViewById(R.id.picker_minute);
        view.findViewById(R.id.txt_ok).setOnClickListener(this);
        view.findViewById(R.id.txt_cancel).setOnClickListener(this);

        List<String> minutes = new ArrayList<String>();
        for (int i = 15; i <= 120; i += 15) {
            minutes.add("" + i);
        }
        picker_minute.setData(minutes, "" + circle);
    }

    /**
     * Hook called on OK with the interval in minutes as plain digits, just before dismissing.
     */
    public void onSelect(String time) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txt_ok:
            onSelect(picker_minute.getSelectedValue());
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
