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
 * Bottom picker of the sit reminder interval in minutes, in quarter hours from "15" to "120"
 * (the band keeps it in one byte, which ProGetSportTime reads back signed). OK calls onSelect
 * with the minutes, then dismisses. While it is shown, the host activity's window is dimmed to
 * half opacity.
 */
public class PopuSitQuarterTime extends PopupWindow implements
        View.OnKeyListener, PopupWindow.OnDismissListener, View.OnClickListener {
    Activity context;
    PickerView picker_minute;

    @SuppressWarnings("deprecation")
    public PopuSitQuarterTime(Activity context, int circle) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popu_sit_quarter_time, null);
        picker_minute = (PickerView) view.findViewById(R.id.picker_minute);
        view.findViewById(R.id.txt_ok).setOnClickListener(this);
        view.findViewById(R.id.txt_cancel).setOnClickListener(this);

        List<String> minutes = new ArrayList<String>();
        for (int i = 15; i <= 120; i += 15) {
            minutes.add("" + i);
        }
        picker_minute.setData(minutes, "" + circle);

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
     * Hook called on OK with the interval in minutes as plain digits, just before dismissing.
     */
    public void onSelect(String time) {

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
