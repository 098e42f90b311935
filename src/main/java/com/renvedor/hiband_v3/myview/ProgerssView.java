/*
 * Draws a horizontal bar from the left edge whose width is currentCount / maxCount of the view
 * width, in the colour set by setPaintColor. A maxCount of 0 is stored as -100, which onDraw
 * treats as no progress, and no progress still shows as a thin outlined sliver.
 */
package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgerssView extends View {
    private Paint paint;
    private Canvas canvas;
    private RectF rectF;
    private int maxCount;
    private int currentCount;
    private int color;
    private int width;
    private int height;
    private float section = 0;
    private Resources rs;
    private int round;

    public ProgerssView(Context context) {
        super(context);
        init();
    }

    public ProgerssView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * @param maxCount the maxCount to set
     */
    public void setMaxCount(int maxCount) {
        // Zero becomes the -100 marker, which onDraw treats like zero and never divides by.
        this.maxCount = (maxCount == 0) ? -100 : maxCount;
        postInvalidate();
    }

    /**
     * @return the maxCount
     */
    public double getMaxCount() {
        return maxCount;
    }

    /**
     * @param currentCount the currentCount to set
     */
    public void setCurrentCount(int currentCount) {
        // The clamp uses the maxCount current at this call, so set the maximum first; with
        // maxCount still 0, any positive count is stored as 0.
        this.currentCount = (currentCount > maxCount) ? maxCount : currentCount;
        postInvalidate();
    }

    public void setPaintColor(int color) {
        this.color = color;
        postInvalidate();
    }


    private void init() {
        rs = getResources();
        paint = new Paint();
        // 抗锯齿
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas = new Canvas();
        round = height / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: 30 of 120 on a 400 px view gives 0.25 and a 100 px bar.
        if (maxCount != -100 && maxCount != 0) {
            section = (float) currentCount / maxCount;
        } else {
            section = 0;
        }
        // No progress draws an outline 2% of the width wide instead of nothing.
        if (section == 0) {
            section = 0.02f;
            paint.setStyle(Paint.Style.STROKE);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        //画progrebar
        rectF = new RectF(0, 0, width * section, height);
        paint.setColor(color);
        canvas.drawRect(rectF, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = measureWidth(widthMeasureSpec);
        height = measureHeight(heightMeasureSpec);
        // init runs again once the size is known and replaces the paint; colour and style are
        // reapplied in every onDraw, so neither is lost.
        setMeasuredDimension(width, height);
        init();
    }

    /**
     * Takes the spec size for EXACTLY and AT_MOST; UNSPECIFIED gives 100 px wide here and 20 px
     * high in measureHeight.
     */
    private int measureWidth(int widthMeasureSpec) {
        int result = 100;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                result = specSize;
            }
        }
        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 20;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                result = specSize;
            }
        }
        return result;
    }
}
