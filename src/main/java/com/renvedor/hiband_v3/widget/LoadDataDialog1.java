package com.renvedor.hiband_v3.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.renvedor.hiband_v3.R;

/**
 * Progress dialog of a band sync or remote upgrade: a CircleProgressView1 showing progress of
 * maxProgress. It closes itself when the progress reaches the max.
 */
public class LoadDataDialog1 extends Dialog {
    private CircleProgressView1 circleView;
    private int maxProgress;

    public LoadDataDialog1(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_load_data1);
        setCanceledOnTouchOutside(false);
        circleView = (CircleProgressView1) findViewById(R.id.circle_progress);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        circleView.setMaxProgress(maxProgress);
    }

    public void setProgress(int progress) {
        circleView.setProgress(progress);
        // The last step of the sync ends the dialog; nothing else closes it short of a disconnect.
        if (maxProgress > 0 && progress >= maxProgress && isShowing()) {
            dismiss();
        }
    }
}
