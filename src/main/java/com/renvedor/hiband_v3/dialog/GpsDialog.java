package com.renvedor.hiband_v3.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.renvedor.hiband_v3.R;

/**
 * Asks the user to turn location on before a band search. showGpsDialog builds and shows the
 * dialog; either button closes it and then calls its listener. The listeners are read at tap
 * time, because the callers set them after showGpsDialog.
 */
public class GpsDialog implements View.OnClickListener {

    private final int messageId;
    private Dialog dialog;
    private ConfirmListener okListener;
    private CancelListener cancelListener;

    public GpsDialog() {
        this(R.string.dialog_gps_message);
    }

    /**
     * For GpsSportDialog, which asks the same with its own text.
     */
    protected GpsDialog(int messageId) {
        this.messageId = messageId;
    }

    public void showGpsDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.redstone_Dialog_NoTitle);
        dialog.setContentView(R.layout.dialog_gps);
        ((TextView) dialog.findViewById(R.id.txt_gps_message)).setText(messageId);
        dialog.findViewById(R.id.txt_gps_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.txt_gps_ok).setOnClickListener(this);
        dialog.show();
    }

    public void setOkListener(ConfirmListener okListener) {
        this.okListener = okListener;
    }

    public void setCancellistener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        switch (v.getId()) {
        case R.id.txt_gps_ok:
            if (okListener != null) {
                okListener.doOk();
            }
            break;
        case R.id.txt_gps_cancel:
            if (cancelListener != null) {
                cancelListener.doCancel();
            }
            break;
        default:
            break;
        }
    }

    public interface ConfirmListener {
        void doOk();
    }

    public interface CancelListener {
        void doCancel();
    }
}
