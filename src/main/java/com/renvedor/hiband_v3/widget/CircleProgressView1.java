/*
 * Draws a centred ring sized to the smaller side of the view, an arc over it for progress against
 * the max, and the whole-number percentage in the middle. Both setters only store the value and
 * call invalidate, so every repaint reads the latest pair. A single Paint is reused for the grey
 * ring, the arc and the text, so each drawing step sets its own style, width and colour before it
 * draws.
 */
package com.renvedor.hiband_v3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sync progress ring: a grey ring, an arc from 12 o'clock for progress of maxProgress and the
 * percentage written in the middle.
 */
public class CircleProgressView1 extends View {
    private Paint paint;
    private RectF oval = new RectF();
    private int maxProgress = 100;
    private int progress;
    private int color_bg = Color.parseColor("#D5D5D5");
    private int color_progress = Color.parseColor("#FF8E00");

    public CircleProgressView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int L = Math.min(width, height);
        // The stroke is a twelfth of the shorter side: a 300 by 240 view gives L = 240 and a
        // stroke of 20.
        float strokeWidth = L / 12f;
        // A max of 0 (nothing to sync) shows an empty ring rather than dividing by zero.
        float ratio = maxProgress > 0 ? Math.min(1f, (float) progress / maxProgress) : 0;
        // The oval is inset by half a stroke so the stroke stays inside the centred square; for
        // 300 by 240 it spans 40,10 to 260,230.
        oval.set((width - L) / 2f + strokeWidth / 2, (height - L) / 2f + strokeWidth / 2,
                (width + L) / 2f - strokeWidth / 2, (height + L) / 2f - strokeWidth / 2);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color_bg);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(color_progress);
        // -90 degrees is 12 o'clock and the sweep runs clockwise; 30 of 120 gives a ratio of 0.25
        // and a 90 degree arc, and any progress above the max draws the full circle.
        canvas.drawArc(oval, -90, 360 * ratio, false, paint);

        // The percentage is truncated, not rounded, so a ratio of 0.999 shows "99%".
        String txt = (int) (ratio * 100) + "%";
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(L / 5f);
        float textWidth = paint.measureText(txt);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the text's middle sits on the view's middle.
        canvas.drawText(txt, (width - textWidth) / 2, height / 2f - (fm.ascent + fm.descent) / 2, paint);
    }
}
