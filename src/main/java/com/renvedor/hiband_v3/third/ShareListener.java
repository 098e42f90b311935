/*
 * Reports the outcome of a Tencent share request to the user by showing a toast message for
 * success, error or cancellation.
 */
package com.renvedor.hiband_v3.third;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.utils.ToastUtils;

public class ShareListener implements IUiListener {
	@Override
	public void onComplete(Object response) {
		ToastUtils.showMessage(R.string.share_success);
		
	}

	@Override
	public void onError(UiError e) {
		ToastUtils.showMessage(R.string.share_error);
	}

	@Override
	public void onCancel() {
		ToastUtils.showMessage(R.string.share_cancel);
	}

}
