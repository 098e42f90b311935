// Stand-in for ShareSDK's Platform: shares an image by handing it to the platform's app through
// the system share intent, and reports to the listener whether that app took it.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_IMAGE = 2;
    /** Action code the listener gets for a share. */
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    /** Package of the app that receives the share. */
    protected abstract String getAppPackage();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the image path (or else the file path) to the platform's app. Reports onError when the
     * share is not an image or the app is not installed, onComplete once the app was opened.
     */
    public void share(ShareParams sp) {
        if (sp.shareType != SHARE_IMAGE) {
            listener.onError(this, ACTION_SHARE, new UnsupportedOperationException("only images are shared"));
            return;
        }
        String path = sp.imagePath != null ? sp.imagePath : sp.filePath;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.setPackage(getAppPackage());
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (share.resolveActivity(context.getPackageManager()) == null) {
            listener.onError(this, ACTION_SHARE, new IllegalStateException(getAppPackage() + " is not installed"));
            return;
        }
        context.startActivity(share);
        listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    public static class ShareParams {

        int shareType;
        String filePath;
        String imagePath;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
