/*
 * Shows a message with cancel and OK buttons and hands each tap to a callback the caller supplies;
 * the dialog keeps no result of its own.
 */
package com.renvedor.hiband_v3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvedor.hiband_v3.R;

/**
 * Yes/no question. The buttons only call the listeners, which are read at tap time, so they may
 * be set after show(); each listener dismisses the dialog itself.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Null until set; a tap with no listener does nothing, and since onClick never dismisses, the
     * dialog then stays open.
     */
    private ICancelListener cancelListener;
    private IOkListener okListener;

    public ConfirmDialog(Context context, String message) {
        // The view is built here, so the findViewById calls below work before show() is ever
        // called.
        super(context, R.style.redstone_Dialog_NoTitle);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.txt_confirm_message)).setText(message);
        findViewById(R.id.txt_confirm_cancel).setOnClickListener(this);
        findViewById(R.id.txt_confirm_ok).setOnClickListener(this);
    }

    /**
     * Replaces any earlier listener; passing null makes the cancel button a no-op.
     */
    public void setCancellistener(ICancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOkListener(IOkListener okListener) {
        this.okListener = okListener;
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in the constructor use this listener, so the default
        // branch is not reached by them.
        switch (v.getId()) {
        case R.id.txt_confirm_cancel:
            if (cancelListener != null) {
                cancelListener.doCancel();
            }
            break;
        case R.id.txt_confirm_ok:
            if (okListener != null) {
                okListener.doOk();
            }
            break;
        default:
            break;
        }
    }

    public interface ICancelListener {
        void doCancel();
    }

    public interface IOkListener {
        void doOk();
    }
}
