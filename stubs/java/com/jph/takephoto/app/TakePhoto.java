// Stand-in for TakePhoto's main interface: take a picture with the camera or pick one from the
// gallery, crop it into the given file, and report to the host's TakeResultListener.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

public interface TakePhoto {

    /** Takes a photo with the camera app, then crops it into outPutUri. */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** Picks an image with the gallery app, then crops it into outPutUri. */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /** To be called with every activity result of the host; results of other requests are ignored. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Where the outcome of a take goes. */
    interface TakeResultListener {

        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
