/*
 * Shows an update prompt that cannot be dismissed by the back key, by cancelling or by touching
 * outside it. Confirm and cancel both forward to one listener set by the caller, which tells them
 * apart by the clicked view. A checkbox stores the user's choice under the "show_update"
 * preference as soon as it changes. The version setters fill in the texts, and an empty name or
 * size hides the whole version info block.
 */
package com.renvedor.hiband_v3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.utils.SharedUtil;
import com.renvedor.hiband_v3.utils.SysUtil;

public class RsUpdateDialog extends Dialog{

    private TextView mTViewConfirm;
    private TextView mTViewCancel;


    /**
     * This one listener is shared by both buttons. While it is null, clicks do nothing.
     */
    private android.view.View.OnClickListener mClickListener = null;
    // 跟新显示
    private CheckBox checkBoxCurrent;
    // 版本名
    private TextView mTvVersionName;
    // 版本大小
    private TextView mTvVersionSize;
    // 版本描述
    private TextView mTvVersionBrief;

    private LinearLayout mVerInfoLinearLayout;
    private Context mContext;

    /**
     * init runs here, so every view exists before any setter is called.
     */
    public RsUpdateDialog(Context context) {
        super(context, R.style.redstone_Dialog_NoTitle);
        mContext = context;
        init();
    }

    /**
     * Set this before the user can tap. The listener receives the confirm or cancel view, and can
     * tell them apart with getId().
     */
    public void setClickListener(android.view.View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    /**
     * Changing the checked state here fires the change listener set in init, which also rewrites
     * the stored preference.
     */
    public void setCheckBox(boolean state){
        checkBoxCurrent.setChecked(state);
    }

    private void init() {
        setCanceledOnTouchOutside(false);
        // The layout must be set before the findViewById calls, or they find nothing.
        setContentView(R.layout.redstone_dialog_update);
        // 跟新显示
        checkBoxCurrent = (CheckBox) findViewById(R.id.update_show);
        mTViewConfirm = (TextView) this.findViewById(R.id.redstone_tv_dialog_confirm);
        mTViewCancel = (TextView) this.findViewById(R.id.redstone_tv_dialog_cancel);
        mTvVersionName = (TextView) this.findViewById(R.id.redstone_tv_version_name);
        mTvVersionSize = (TextView) this.findViewById(R.id.redstone_tv_version_size);
        mTvVersionBrief = (TextView) this.findViewById(R.id.redstone_tv_version_brief);

        mVerInfoLinearLayout = (LinearLayout) this.findViewById(R.id.info_layout);

        // 复选框选择
        checkBoxCurrent
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The preference follows the checkbox on every change, so unchecking it
                        // stores false.
                        if (isChecked) {
                            SharedUtil.setParam(mContext, "show_update", true);
                        } else {
                            SharedUtil.setParam(mContext, "show_update", false);
                        }
                    }
                });

        mTViewConfirm.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mClickListener != null){
                    mClickListener.onClick(v);
                }
            }
        });

        // Swallow the back key so the dialog cannot be dismissed with it
        android.content.DialogInterface.OnKeyListener keylistener = new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key. Every other key returns false and is
                // handled as usual.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        };

        this.setOnKeyListener(keylistener);
        // Along with the key listener, this keeps the dialog open until the caller dismisses it
        // from its click handler.
        this.setCancelable(false);

        mTViewCancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mClickListener != null){
                    mClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * An empty name hides the version info block, but its text is still set. No code shown makes
     * the block visible again, so a later non-empty value does not bring it back.
     */
    public void setVersionName(String name){
        if(SysUtil.isEmpty(name)){
            mVerInfoLinearLayout.setVisibility(View.GONE);
        }
        mTvVersionName.setText(name);
    }


    /**
     * This works the same as setVersionName, so an empty size also hides the whole info block.
     */
    public void setVersionSize(String size){
        if(SysUtil.isEmpty(size)){
            mVerInfoLinearLayout.setVisibility(View.GONE);
        }
        mTvVersionSize.setText(size);
    }

    /**
     * An empty brief leaves the description as it was.
     */
    public void setVersionBrief(String brief){
        if(!SysUtil.isEmpty(brief)){
            mTvVersionBrief.setText(brief);
        }
    }


}
