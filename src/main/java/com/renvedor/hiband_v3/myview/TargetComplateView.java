/*
 * Draws a horizontal rounded progress bar for a percentage from 0 to 100 over a grey track, with
 * white dividers at each quarter. setProgress either sets the shown value at once or starts play.
 * play moves the shown value a fifth of the remaining gap every 50 ms until it is within 0.01,
 * then snaps it to the target. The fill colour is picked from the target percentage, while the
 * fill length follows the animated value.
 */
package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvedor.hiband_v3.utils.ScreenUtils;

public class TargetComplateView extends View {
    private RectF rect_bg;
    private RectF rect_pro;
    private int color_pro;
    private int color_bg;
    private Paint paint;
    private int color_fd;
    private RectF rect_fd;
    private int fd_width;
    private int height;
    private int width;

    /**
     * progress is in percent; with play false the bar jumps straight to it.
     */
    public void setProgress(float progress,boolean play) {
        if(play)
        {
            this.progress = progress;
            play();
        }else
        {
            this.progress = progress;
            this.progress_show=progress;
            invalidate();
        }
    }

    /**
     * Target percentage; progress_show is the value currently drawn.
     */
    private float progress=0;
    private float progress_show=0;

    public TargetComplateView(Context context) {
        super(context);
        init();
    }

    public TargetComplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TargetComplateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public synchronized void play() {
        // Easing step; going from 0 to 100, the shown value runs 20, 36, 48.8 … toward 100.
        float shot = progress - progress_show;
        if (Math.abs(shot) < 0.01) {
            progress_show = progress;
        } else {
            progress_show += shot / 5;
        }

        invalidate();
        // The snap above makes the two values exactly equal, which ends the chain of posted calls.
        if (progress != progress_show)
            TargetComplateView.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, 50);

    }

    public void init() {
        color_bg= Color.rgb(170,170,170);
        color_pro=Color.rgb(255,186,0);
        color_fd=Color.WHITE;
        paint = new Paint();
        paint.setAntiAlias(true);

        // Divider width of 2 dp.
        fd_width= ScreenUtils.dip2px(getContext(),2f);
        rect_bg=new RectF();
        rect_pro=new RectF();
        rect_fd=new RectF();

    }

    /**
     * Corner radius in px for both rounded rectangles.
     */
    private int rx=15;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The rect bounds use the helpers' width and height, while the measured dimension stays as
        // super.onMeasure set it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = measureWidth(widthMeasureSpec);
        height = measureHeight(heightMeasureSpec);
        rect_bg.left=0;
        rect_bg.top=0;
        rect_bg.right=width;
        rect_bg.bottom=height;
        rect_pro.left=0;
        rect_pro.top=0;
        rect_pro.bottom=height;
        rect_fd.top=0;
        rect_fd.bottom=height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color_bg);
        canvas.drawRoundRect(rect_bg,rx,rx,paint);

        // Grey at 0, amber below 75 and teal from 75 up, judged on the target rather than the
        // shown value.
        if(progress==0)
            color_pro=Color.rgb(170,170,170);
        else if(progress<75)
            color_pro=Color.rgb(255,186,0);
        else
            color_pro=Color.rgb(76,212,197);
        paint.setColor(color_pro);
        // The fill ends at the shown share of the width, e.g. 50 fills half.
        rect_pro.right=progress_show/100f*width;
        canvas.drawRoundRect(rect_pro,rx,rx,paint);

        paint.setColor(color_fd);
        // Three dividers centred at 1/4, 2/4 and 3/4 of the width, drawn over the fill.
        rect_fd.left=width/4f*1-fd_width/2f;
        rect_fd.right=width/4f*1+fd_width/2f;
        canvas.drawRect(rect_fd, paint);
        rect_fd.left=width/4f*2-fd_width/2f;
        rect_fd.right=width/4f*2+fd_width/2f;
        canvas.drawRect(rect_fd,paint);
        rect_fd.left=width/4f*3-fd_width/2f;
        rect_fd.right=width/4f*3+fd_width/2f;
        canvas.drawRect(rect_fd,paint);


    }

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
            int minimumWidth = getSuggestedMinimumWidth();
            // The offered space, or the suggested minimum width where that is larger.
            result = Math.max(specSize, minimumWidth);

        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }
}
