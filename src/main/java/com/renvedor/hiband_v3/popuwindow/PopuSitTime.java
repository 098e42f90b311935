package com.renvedor.hiband_v3.popuwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.myview.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom start/end hour picker for the sit reminder. Both wheels hold whole hours shaped "H:00"
 * ("0:00".."23:00", the way SitActivity shows them). OK calls onSelect with the two values, then
 * dismisses. While it is shown, the host activity's window is dimmed to half opacity.
 */
public class PopuSitTime extends PopupWindow implements
        View.OnKeyListener, PopupWindow.OnDismissListener, View.OnClickListener {
    Activity context;
    PickerView picker_start, picker_end;

    @SuppressWarnings("deprecation")
    public PopuSitTime(Activity context, int startHour, int endHour) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popu_sit_time, null);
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

        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        this.setAnimationStyle(R.style.popupAnimation);
        // Focus lets the content view receive the MENU key handled in onKey.
        this.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this);
        this.setOnDismissListener(this);
    }

    /**
     * Hook called on OK with the start and end hours ("H:00"), just before dismissing.
     */
    public void onSelect(String start, String end) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            this.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 1f;
        context.getWindow().setAttributes(lp);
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
