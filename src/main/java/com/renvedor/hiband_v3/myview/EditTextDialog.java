package com.renvedor.hiband_v3.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.renvedor.hiband_v3.R;

/**
 * Dialog with one text field and OK/Cancel. The listeners may be set after show(): they are read
 * when a button is tapped. Until one is set, its button does nothing.
 */
public class EditTextDialog extends Dialog implements View.OnClickListener {
    private EditText edt_content;
    private ICancelListener cancelListener;
    private IOkListener okListener;

    public interface ICancelListener {
        void doCancel();
    }

    public interface IOkListener {
        void doOk(String content);
    }

    public EditTextDialog(Context context, String text) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_text);
        edt_content = (EditText) findViewById(R.id.edt_content);
        edt_content.setText(text);
        // Cursor after the current text, ready to edit it.
        edt_content.setSelection(edt_content.getText().length());
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setCancellistener(ICancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOkListener(IOkListener okListener) {
        this.okListener = okListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (okListener != null) {
                    okListener.doOk(edt_content.getText().toString());
                }
                break;
            case R.id.btn_cancel:
                if (cancelListener != null) {
                    cancelListener.doCancel();
                }
                break;
            default:
                break;
        }
    }
}
