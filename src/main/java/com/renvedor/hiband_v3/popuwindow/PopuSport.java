/*
 * Shows a full-width popup with two text actions, inflated from R.layout.popu_sport, and dims the
 * host activity window while it is open. Opening it through showAtLocation sets the activity
 * window alpha to 0.5, and every dismissal, whether from either action or from releasing the menu
 * key, reaches onDismiss, which sets alpha back to 1. The confirm action calls onSelect with 1
 * before closing, so a subclass can override onSelect to react.
 */
package com.renvedor.hiband_v3.popuwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvedor.hiband_v3.R;

public class PopuSport extends PopupWindow implements
		View.OnKeyListener, PopupWindow.OnDismissListener, View.OnClickListener {
	/**
	 * Kept so the host window's attributes can be changed on show and on dismiss.
	 */
	Activity context;
	public String filePath="";
	TextView txt_over,txt_cancel;
	Intent intent;
	@SuppressWarnings("deprecation")
	public PopuSport(Activity context) {
		super(context);
		this.context=context;
		View view = LayoutInflater.from(context).inflate(R.layout.popu_sport, null);
		txt_over=(TextView)view.findViewById(R.id.txt_over);
		txt_cancel=(TextView)view.findViewById(R.id.txt_cancel);
		view.setPadding(20,20,20,20);
		txt_over.setOnClickListener(this);
		txt_cancel.setOnClickListener(this);

		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
		// 设置进出的动画
		this.setAnimationStyle(R.style.popupAnimation);
		// A focusable popup plus a content view that is focusable in touch mode lets the view
		// receive key events, which is how onKey sees the menu key.
		this.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(this);
		this.setOnDismissListener(this);
		
	}
	public void onSelect(int pos){
		
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isShift = false;
		// Only the release of the menu key closes the popup and consumes the event. The press, and
		// every other key, returns false so normal handling continues.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				this.dismiss();
				isShift = true;
			}
		}
		return isShift;
	}
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Only this overload dims the window, so showing the popup by another method leaves the
		// activity undimmed while onDismiss still sets alpha to 1.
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
		case R.id.txt_over:
			// onSelect runs before dismiss, so an override still sees the popup showing.
			onSelect(1);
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
