package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress of the firmware upload: a grey ring, an arc from 12 o'clock for the percentage and
 * the percentage written in the middle.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;
    private Paint paint;
    private RectF oval = new RectF();
    private int progress;
    private int color_bg = Color.parseColor("#D5D5D5");
    private int color_progress = Color.parseColor("#FF8E00");

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * @param progress percent, 0 to 100
     */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int L = Math.min(width, height);
        float strokeWidth = L / 16f;
        // Inset by half the stroke so the ring stays inside the centred square.
        oval.set((width - L) / 2f + strokeWidth / 2, (height - L) / 2f + strokeWidth / 2,
                (width + L) / 2f - strokeWidth / 2, (height + L) / 2f - strokeWidth / 2);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color_bg);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(color_progress);
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

        String txt = progress + "%";
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(L / 5f);
        float textWidth = paint.measureText(txt);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(txt, (width - textWidth) / 2, height / 2f - (fm.ascent + fm.descent) / 2, paint);
    }
}
