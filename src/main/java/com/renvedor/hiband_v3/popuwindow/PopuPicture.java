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
 * Bottom chooser of the avatar source. Camera calls onSelect(1) and gallery onSelect(2), then the
 * popup dismisses; cancel only dismisses. While it is shown, the host activity's window is
 * dimmed to half opacity.
 */
public class PopuPicture extends PopupWindow implements
        View.OnKeyListener, PopupWindow.OnDismissListener, View.OnClickListener {
    Activity context;

    @SuppressWarnings("deprecation")
    public PopuPicture(Activity context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popu_picture, null);
        view.findViewById(R.id.txt_camera).setOnClickListener(this);
        view.findViewById(R.id.txt_gallery).setOnClickListener(this);
        view.findViewById(R.id.txt_cancel).setOnClickListener(this);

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
     * Hook called with 1 (camera) or 2 (gallery) just before dismissing.
     */
    public void onSelect(int p) {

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
        case R.id.txt_camera:
            onSelect(1);
            this.dismiss();
            break;
        case R.id.txt_gallery:
            onSelect(2);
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
