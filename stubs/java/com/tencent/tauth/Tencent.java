// Stand-in for the QQ SDK entry point: hands an image share to the QQ app through the system
// share intent and reports to the listener whether it could be handed over.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class Tencent {

    /** Package of the QQ app that receives the share. */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** UiError code when no QQ app takes the share. */
    private static final int ERROR_NOT_INSTALLED = -1;

    /** The app id and context name the caller to QQ's servers, which this stand-in does not use. */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Shares the local image named by "imageLocalUrl" to QQ (the "cflag" of QQ or QZone goes to
     * the same app). Reports onError when QQ is not installed, onComplete with the started intent
     * once QQ was opened.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.setPackage(QQ_PACKAGE);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.getString("imageLocalUrl"))));
        if (share.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", QQ_PACKAGE));
            return;
        }
        activity.startActivity(share);
        listener.onComplete(share);
    }

    /**
     * The system share intent sends no result back, and shareToQQ has already reported the
     * outcome, so a returned activity result carries nothing for the listener.
     */
    public static void handleResultData(Intent data, IUiListener listener) {
    }

    /** See {@link #handleResultData(Intent, IUiListener)}. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }
}
