/*
 * Draws a square ring gauge with a bitmap centered inside it that can spin, and eases the ring's
 * fill toward a target value. onSizeChanged calls init, which sets up the paint, oval and pixel
 * sizes that onDraw relies on and clears bitmap_matrix so the next draw rescales the bitmap to the
 * new size. setProgress and play move progress_show toward progress, and onDraw turns
 * progress_show into a sweep angle. play_out starts Out_Animation, which writes a 0–360 rotation
 * into out_progress for onDraw, while Out_Listener keeps out_playing in step with the animation.
 */
package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.utils.L;

public class CircleProgressBar extends View {
    private Paint paint;
    private int strokeWidthProgress;
    private int color_bg;
    private int color_progress;
    private float progress = 20;
    private float progress_show;
    private int maxProgress = 100;
    private RectF oval;
    private int space;

    private float out_progress;
    private int out_repeat;
    private Out_Animation out_animation;
    private boolean out_playing;
    private int out_dulation = 1500;
    private Bitmap bitmap;
    private Matrix bitmap_matrix;

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        oval = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);

        color_bg = ActivityCompat.getColor(getContext(), R.color.orangeDark);
        color_progress = ActivityCompat.getColor(getContext(), R.color.orangeLight);
        // dip2px turns these dp sizes into pixels for the current screen density.
        strokeWidthProgress = dip2px(10);
        space = dip2px(14);

        // forces the bitmap to be rescaled on the next draw
        bitmap_matrix = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sides come from the height spec, so the view is always square and its height
        // decides the size.
        setMeasuredDimension(measureHeight(heightMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // 500 px is used only when the mode is UNSPECIFIED; AT_MOST and EXACTLY both take the spec
        // size.
        int result = 500;
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int L = Math.min(width, height);
        // Maps the shown value onto degrees, e.g. 25 of a max of 100 gives 25*360/100 = 90
        // degrees.
        float progressR = progress_show * 360 / maxProgress;

        canvas.drawColor(Color.TRANSPARENT);

        // Each edge of the centered L×L square is inset by half the stroke plus space, so the
        // whole stroke stays inside the square with a gap around it.
        oval.left = (width - L) / 2.0f + strokeWidthProgress / 2.0f + space;
        oval.top = (height - L) / 2.0f + strokeWidthProgress / 2.0f + space;
        oval.right = (width + L) / 2.0f - strokeWidthProgress / 2.0f - space;
        oval.bottom = (height + L) / 2.0f - strokeWidthProgress / 2.0f - space;
        paint.setStrokeWidth(strokeWidthProgress);
        paint.setColor(color_bg);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(color_progress);
        // The fill starts at -90 degrees (12 o'clock) and sweeps clockwise over the full
        // background ring.
        canvas.drawArc(oval, -90, progressR, false, paint);

        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.device_pic_light_new);

        if (bitmap_matrix == null) {
            // Scales the bitmap to fill the L×L square, and runs only after init has cleared
            // bitmap_matrix.
            Matrix matrix = new Matrix();
            float scal_w = (float) L / bitmap.getWidth();
            float scal_h = (float) L / bitmap.getHeight();

            matrix.postScale(scal_w, scal_h);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            bitmap_matrix = new Matrix();
        }

        // center the bitmap and rotate it by the current animation angle
        bitmap_matrix.setTranslate((width - bitmap.getWidth()) / 2, (height - bitmap.getHeight()) / 2);
        bitmap_matrix.postRotate(out_progress, width / 2, height / 2);

        canvas.drawBitmap(bitmap, bitmap_matrix, paint);
    }

    public synchronized void play() {

        // A gap under 0.2 snaps straight to the target, and so does any target below
        // progress_show, because the gap is then negative.
        if (progress - progress_show < 0.2) {
            progress_show = progress;
        } else
            progress_show += (progress - progress_show) / 10;

        invalidate();

        // Calls itself again every 50 ms until progress_show reaches progress.
        if (progress != progress_show)
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, 50);
    }

    public void setProgress(int p, boolean play) {
        if (play) {
            // Restarting from 0 makes the ring refill from empty up to p.
            progress_show = 0;
            progress = p;
            invalidate();
            play();
        } else {
            progress_show = p;
            progress = p;
            invalidate();
        }
    }

    public synchronized void play_out(int p_repeat) {
        // A call while the spin is running is ignored; out_playing is set and cleared by
        // Out_Listener.
        if (out_playing) return;

        if (out_animation == null) {
            out_animation = new Out_Animation();
            out_animation.setAnimationListener(new Out_Listener());
        }

        // The single Out_Animation is reused, and only its repeat count changes between calls.
        out_animation.setRepeatCount(p_repeat);
        startAnimation(out_animation);
    }

    public void stop_out() {
        clearAnimation();
    }

    public boolean out_isPlaying() {
        return out_playing;
    }

    public int dip2px(float dipValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. 10 dp at density 2.0 gives 20.5, which
        // becomes 20.
        return (int) (dipValue * scale + 0.5f);
    }

    public int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private class Out_Listener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            L.e("==========", "onAnimationStart");
            // out_playing is the only state play_out checks before it starts the spin.
            out_playing = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            L.e("==========", "onAnimationEnd");

            out_playing = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            L.e("==========", "onAnimationRepeat");
        }
    }

    private class Out_Animation extends Animation {

        public Out_Animation() {
            setDuration(out_dulation);
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // One pass of the animation turns the bitmap once, from 0 to 360 degrees;
            // postInvalidate asks for a redraw so onDraw picks up the new angle.
            out_progress = interpolatedTime * 360;
            postInvalidate();
        }

    }
}
