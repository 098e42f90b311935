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

/**
 * Full-width popup holding the given layout as its content view. While it is shown, the host
 * activity's window is dimmed to half opacity; the MENU key dismisses it.
 */
class PopuBottom extends PopupWindow implements
        View.OnKeyListener, PopupWindow.OnDismissListener {
    Activity context;

    @SuppressWarnings("deprecation")
    PopuBottom(Activity context, int layout) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(layout, null);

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
}
