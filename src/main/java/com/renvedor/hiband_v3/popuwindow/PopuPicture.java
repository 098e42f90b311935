package com.renvedor.hiband_v3.popuwindow;

import android.app.Activity;
import android.view.View;

import com.renvedor.hiband_v3.R;

/**
 * Bottom chooser of the avatar source. Camera calls onSelect(1) and gallery onSelect(2), then the
 * popup dismisses; cancel only dismisses. While it is shown, the host activity's window is
 * dimmed to half opacity.
 */
public class PopuPicture extends PopuBottom implements View.OnClickListener {

    public PopuPicture(Activity context) {
        super(context, R.layout.popu_picture);
        View view = getContentView();
        view.findViewById(R.id.txt_camera).setOnClickListener(this);
        view.findViewById(R.id.txt_gallery).setOnClickListener(this);
        view.findViewById(R.id.txt_cancel).setOnClickListener(this);
    }

    /**
     * Hook called with 1 (camera) or 2 (gallery) just before dismissing.
     */
    public void onSelect(int p) {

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
