/*
 * Draws a background strip bitmap across the middle of the view and a marker bitmap whose left
 * edge moves from 0 to the width minus its size as progress goes from 0 to 100. setProgress either
 * jumps straight to a value or starts play, which redraws every 50 ms and moves the shown value a
 * fifth of the remaining gap each step. onMeasure builds both destination rectangles, which onDraw
 * needs before it can run.
 */
package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvedor.hiband_v3.R;

public class ScoreView extends View {
    private Bitmap bmbg;
    private RectF bmbg_rect;
    private Bitmap bmLine;
    private RectF bmLine_rect;
    private Paint paint;
    /**
     * Target value; progress_show is what is drawn and trails it while animating.
     */
    private float progress = 0;
    private float progress_show = 0;
    private int width;
    private int height;
    private int line_width = 10;
    private float line_bili = 0.2f;

    public ScoreView(Context context) {
        super(context);
        init();
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    public void setProgress(float progress, boolean play) {
        //设置到指定位置
        if (play) {
            this.progress = progress;
            play();
        } else {
            this.progress = progress;
            progress_show = progress;
            invalidate();
        }

    }

    public synchronized void play() {
        // Closes a fifth of the gap each step and snaps when under 0.01 away. Example: from 0 to
        // 50 the shown value goes 10, 18, 24.4 and so on, reaching 50 after about 40 steps,
        // roughly two seconds.
        float shot = (progress - progress_show);
        if (Math.abs(shot) < 0.01) {
            progress_show = progress;
        } else {
            progress_show += shot / 5;
        }
        invalidate();
        // Another step is posted only while the shown value differs from the target, so the loop
        // ends after the snap.
        if (progress != progress_show) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    play();
                }
            }, 50);
        }

    }

    public void init() {
        bmbg = BitmapFactory.decodeResource(getResources(), R.drawable.history_bg_line);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10);
        bmLine = BitmapFactory.decodeResource(getResources(), R.drawable.history_ic_smile);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = measureWidth(widthMeasureSpec);
        height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The marker is square, as wide as the view is high.
        line_width = height;
        bmbg_rect = new RectF();
        bmbg_rect.left = 0;
        // With line_bili 0.2 the strip covers 20% to 80% of the height, e.g. 8 to 32 px in a 40 px
        // view.
        bmbg_rect.top = height * line_bili;
        bmbg_rect.right = width;
        bmbg_rect.bottom = (height * (1 - line_bili));

        bmLine_rect = new RectF();
        bmLine_rect.top = 0;
        bmLine_rect.bottom = height;


    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bmbg, null, bmbg_rect, paint);
        // Example: width 500, height 40 and progress 50 give line_x = 460 * 0.5 = 230, so the
        // marker spans 230 to 270; at 100 it sits flush right.
        float line_x = (width - line_width) * (progress_show / 100);
        bmLine_rect.left = line_x;
        bmLine_rect.right = line_width + line_x;

        canvas.drawBitmap(bmLine, null, bmLine_rect, paint);
    }

    /**
     * AT_MOST and EXACTLY take the spec size; UNSPECIFIED gives 500 px.
     */
    private int measureHeight(int measureSpec) {
        int result = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }


    private int measureWidth(int measureSpec) {
        int result = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            // Under wrap_content the width is the offered space, or the suggested minimum width
            // where that is larger.
            int minimumWidth = getSuggestedMinimumWidth();
            result = Math.max(specSize, minimumWidth);
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }
}
