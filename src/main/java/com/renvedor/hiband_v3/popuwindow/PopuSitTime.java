package com.renvedor.hiband_v3.popuwindow;

import android.app.Activity;
import android.view.View;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.myview.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom start/end hour picker for the sit reminder. Both wheels hold whole hours shaped "H:00"
 * ("0:00".."23:00", the way SitActivity shows them). OK calls onSelect with the two values, then
 * dismisses. While it is shown, the host activity's window is dimmed to half opacity.
 */
public class PopuSitTime extends PopuBottom implements View.OnClickListener {
    PickerView picker_start, picker_end;

    public PopuSitTime(Activity context, int startHour, int endHour) {
        super(context, R.layout.popu_sit_time);
        View view = getContentView();
        picker_start = (PickerView) view.findViewById(R.id.picker_start);
        picker_end = (PickerView) view.findViewById(R.id.picker_end);
        view.findViewById(R.id.txt_ok).setOnClickListener(this);
        view.findViewById(R.id.txt_cancel).setOnClickListener(this);

        List<String> hours = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            hours.add(i + ":00");
        }
        picker_start.setData(hours, startHour + ":00");
        picker_end.setData(new ArrayList<String>(hours), endHour + ":00");
    }

    /**
     * Hook called on OK with the start and end hours ("H:00"), just before dismissing.
     */
    public void onSelect(String start, String end) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txt_ok:
            onSelect(picker_start.getSelectedValue(), picker_end.getSelectedValue());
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
