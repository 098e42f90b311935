/*
 * Round hold-to-confirm button: a press switches to the pressed colour and starts a 1.5 s
 * animation that fills an orange ring clockwise. The completion listener fires when the animation
 * reaches its end while the finger is still down. Releasing or cancelling restores the normal
 * colour, empties the ring and clears the animation. onMeasure fixes a square size and then runs
 * init, which builds the paint, ring bounds and animation from that size, so a measure pass must
 * come before any draw.
 */
package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class StopBtn extends TextView {


    private OnCompleteListener completeListener;
    private RectF progress_rectF;
    private WaitAnimation waitAnimation;
    /**
     * Share of the ring filled, from 0 to 1; the animation writes it and onDraw reads it.
     */
    private float progress;
    private int progress_width;

    public StopBtn(Context context) {
        super(context);
    }

    public StopBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StopBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private Paint paint;
    private int color_bg_normal;
    private int color_bg_press;
    private int color_progress;
    private int color_bg_current;
    private void init()
    {
        // The ring stroke is 1/30 of the side, e.g. 11 px for a 330 px button.
        progress_width=width/30;
        // Inset by half the stroke so the arc's stroke lies fully inside the view.
        progress_rectF=new RectF(progress_width/2f,progress_width/2f,width-progress_width/2f,height-progress_width/2f);
        color_bg_normal=Color.rgb(93,201,230);
        color_bg_press=Color.rgb(45,165,218);
        // Only the first pass sets it, so a layout pass during a hold keeps the pressed colour.
        if(paint==null) color_bg_current =color_bg_normal;
        color_progress=Color.parseColor("#FF9D2C");
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(progress_width);
        waitAnimation=new WaitAnimation();
    }

    public void setOnCompleteListener(OnCompleteListener listener)
    {
        this.completeListener=listener;
    }

    public interface OnCompleteListener
    {
        void onComplate();
    }

    private void startProgress()
    {
        this.startAnimation(waitAnimation);
    }

    private void stopProgress()
    {
        this.clearAnimation();
    }

    private class WaitAnimation extends Animation
    {

        public WaitAnimation()
        {
            this.setDuration(waitTime);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            Log.e("=====",""+interpolatedTime);
            // Until the end, the fill follows the animation time.
            if(interpolatedTime<1.0f)
                progress=1.0f*interpolatedTime;
            else{
                // The listener fires only on the step that first reaches 1.0. Later steps find
                // progress already at 1 and skip it, until a release resets progress to 0.
                if(completeListener!=null&&progress!=1.0f) completeListener.onComplate();
                progress=1.0f;
            }
            postInvalidate();
        }
    }

    private int width;
    private int height;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);
        // The square side is the smaller dimension less a twelfth, e.g. 360×400 gives 360 - 30 =
        // 330.
        height = width = min-min/12;


        setMeasuredDimension(width, height);
        init();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color_bg_current);
        paint.setStyle(Paint.Style.FILL);
        // The radius leaves a ring one stroke wide outside the filled circle, where the arc is
        // drawn.
        canvas.drawCircle(width/2f, height/2f, width/2f-progress_width, paint);

        paint.setColor(color_progress);
        paint.setStyle(Paint.Style.STROKE);
        // Starts at twelve o'clock and sweeps clockwise by progress times 360 degrees.
        canvas.drawArc(progress_rectF, -90f, progress*360, false, paint);
        super.onDraw(canvas);
    }
    /**
     * Hold time in ms, read when init builds the animation.
     */
    private int waitTime=1500;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                color_bg_current =color_bg_press;
                invalidate();
                startProgress();

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                color_bg_current =color_bg_normal;
                progress=0;
                stopProgress();
                invalidate();
                break;
            default:
                break;
        }
        // Lets TextView still handle the event, e.g. for click handling.
        super.onTouchEvent(event);
        // The gesture is claimed even when the button is not clickable, so UP and CANCEL arrive.
        return true;
    }
}
