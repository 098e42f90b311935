package com.renvedor.hiband_v3.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.renvedor.hiband_v3.R;

/**
 * Indeterminate "loading" dialog shown while the app waits for the band. The caller dismisses it.
 */
public class LoadDataDialog extends Dialog {

    public LoadDataDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_load_data);
        setCanceledOnTouchOutside(false);
    }
}
