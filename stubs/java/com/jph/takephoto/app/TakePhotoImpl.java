// Stand-in for TakePhoto's implementation: capture (ACTION_IMAGE_CAPTURE) or pick (ACTION_PICK),
// then crop with the system cropper (com.android.camera.action.CROP), or with Bitmap when own crop
// is asked for or no cropper answers.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    static final int REQUEST_CAPTURE = 1001;
    static final int REQUEST_PICK = 1002;
    static final int REQUEST_CROP = 1003;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outUri;
    private CropOptions cropOptions;
    /** The camera's full picture, next to the output file; removed once cropped. */
    private File captureFile;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        outUri = outPutUri;
        cropOptions = options;
        File out = new File(outPutUri.getPath());
        captureFile = new File(out.getParentFile(), "capture_" + out.getName());
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        start(capture, REQUEST_CAPTURE, "no camera app");
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        outUri = outPutUri;
        cropOptions = options;
        captureFile = null;
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(pick, REQUEST_PICK, "no gallery app");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK && requestCode != REQUEST_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        if (requestCode == REQUEST_CAPTURE) {
            crop(Uri.fromFile(captureFile));
        } else if (requestCode == REQUEST_PICK) {
            if (data == null || data.getData() == null) {
                listener.takeFail(new TResult(null), "no image picked");
            } else {
                crop(data.getData());
            }
        } else {
            done();
        }
    }

    private void start(Intent intent, int requestCode, String noAppMsg) {
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.takeFail(new TResult(null), noAppMsg);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private void crop(Uri source) {
        if (!cropOptions.isWithOwnCrop()) {
            Intent crop = new Intent("com.android.camera.action.CROP");
            crop.setDataAndType(source, "image/*");
            crop.putExtra("crop", "true");
            if (cropOptions.getOutputX() > 0 && cropOptions.getOutputY() > 0) {
                crop.putExtra("aspectX", cropOptions.getOutputX());
                crop.putExtra("aspectY", cropOptions.getOutputY());
                crop.putExtra("outputX", cropOptions.getOutputX());
                crop.putExtra("outputY", cropOptions.getOutputY());
            }
            crop.putExtra("scale", true);
            crop.putExtra("return-data", false);
            crop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            crop.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (crop.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(crop, REQUEST_CROP);
                return;
            }
        }
        // When own crop is asked for, or no system cropper answers, this stub cuts and scales the
        // image in code with no screen for the user, unlike TakePhoto, whose own crop opens its
        // crop activity where the user picks the area.
        try {
            cropWithBitmap(source);
        } catch (IOException e) {
            listener.takeFail(new TResult(null), "crop failed: " + e.getMessage());
            return;
        }
        done();
    }

    /**
     * Cuts the largest centred part with the output's aspect ratio, scales it to the output size
     * and writes it as JPEG to the output file. Without an output size the whole image is kept.
     */
    private void cropWithBitmap(Uri source) throws IOException {
        int outX = cropOptions.getOutputX();
        int outY = cropOptions.getOutputY();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(source, opts);
        // Decode at a reduced size that still covers the output, so a large photo fits in memory.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (outX > 0 && outY > 0
                && opts.outWidth / (opts.inSampleSize * 2) >= outX && opts.outHeight / (opts.inSampleSize * 2) >= outY) {
            opts.inSampleSize *= 2;
        }
        Bitmap bmp = decode(source, opts);
        if (bmp == null) {
            throw new IOException("not an image: " + source);
        }
        if (outX > 0 && outY > 0) {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int cw = w;
            int ch = h;
            if ((long) w * outY > (long) h * outX) {
                cw = (int) ((long) h * outX / outY);
            } else {
                ch = (int) ((long) w * outY / outX);
            }
            Bitmap part = Bitmap.createBitmap(bmp, (w - cw) / 2, (h - ch) / 2, cw, ch);
            bmp = Bitmap.createScaledBitmap(part, outX, outY, true);
        }
        OutputStream out = "file".equals(outUri.getScheme())
                ? new FileOutputStream(outUri.getPath()) : activity.getContentResolver().openOutputStream(outUri);
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    private Bitmap decode(Uri source, BitmapFactory.Options opts) throws IOException {
        InputStream in = "file".equals(source.getScheme())
                ? new FileInputStream(source.getPath()) : activity.getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    private void done() {
        if (captureFile != null) {
            captureFile.delete();
        }
        listener.takeSuccess(new TResult(new TImage(outUri.getPath())));
    }
}
