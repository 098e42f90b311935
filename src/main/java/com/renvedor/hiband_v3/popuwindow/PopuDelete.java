package com.renvedor.hiband_v3.popuwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.renvedor.hiband_v3.R;

/**
 * Small "delete" bubble shown over a long-pressed row with showAsDropDown. A tap calls
 * onSelect(1), then dismisses; a touch outside only dismisses.
 */
public class PopuDelete extends PopupWindow implements View.OnClickListener {

    public PopuDelete(Activity context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popu_delete, null);
        view.findViewById(R.id.txt_delete).setOnClickListener(this);

        this.setContentView(view);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // A background is needed for a touch outside to dismiss the focusable popup.
        this.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
    }

    /**
     * Hook called with 1 (delete) just before dismissing.
     */
    public void onSelect(int action) {

    }

    @Override
    public void onClick(View v) {
        // Only txt_delete is registered.
        onSelect(1);
        this.dismiss();
    }
}
