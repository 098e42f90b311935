/*
 * Shows a scaled background image with a marker line image placed along it by a progress fraction
 * from 0 to 1. setProgress starts play, which eases the shown value a fifth of the way to the
 * target every 50 ms until it is within 0.01. onMeasure takes the width and derives the height
 * from the background's aspect ratio, plus a band above and below for the marker. It also builds
 * both drawing rectangles that onDraw uses.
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

import java.util.Locale;

public class TargetView extends View {

    private Bitmap bmbg;
    private Paint paint;
    private Bitmap bmLine;
    /**
     * Marker width in px.
     */
    private int line_width=10;
    private RectF bmbg_rect;
    private RectF bmLine_rect;
    private int width;
    private int height;
    /**
     * Share of the height left above and below the background, where the marker overhangs.
     */
    private float line_bili=0.2f;
    /**
     * Share of the width the background spans, centred.
     */
    private float weight_width=0.8f;

    public void setProgress(float progress) {
        this.progress = progress;
        play();
    }

    private float progress=0;
    private float progress_show=0;

    public TargetView(Context context) {
        super(context);
        init();
    }

    public TargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TargetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public synchronized void play() {
        float shot = progress - progress_show;
        if (Math.abs(shot) < 0.01) {
            progress_show = progress;
        } else {
            progress_show += shot / 5;
        }

        invalidate();
        if (progress != progress_show)
            TargetView.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, 50);

    }

    public void init() {
        Locale locale = getResources().getConfiguration().locale;
        // Language codes ending in zh get one background image; all others get the other one.
        if(locale.getLanguage().endsWith("zh"))
        {
            bmbg = BitmapFactory.decodeResource(getResources(), R.drawable.target_pic_step);
        }else
        {
            bmbg = BitmapFactory.decodeResource(getResources(), R.drawable.target_pic_step1);
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10f);

        bmLine=BitmapFactory.decodeResource(getResources(),R.drawable.target_pic_line);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = measureWidth(widthMeasureSpec);
        // The background fills the middle 60 % of the height, so its scaled height is divided by
        // 0.6. E.g. width 500 and a 400×100 image give 125 / 0.6 = 208 px.
        height= (int) ((float)width*bmbg.getHeight()/bmbg.getWidth()/(1-line_bili*2));
        setMeasuredDimension(width,height);
        bmbg_rect=new RectF();
        // The background spans 10 % to 90 % of the width and 20 % to 80 % of the height; for
        // 500×208 that is x 50 to 450 and y 41.6 to 166.4.
        bmbg_rect.left=width*(1-weight_width)/2;
        bmbg_rect.top=height*line_bili;
        bmbg_rect.right=width*(1+weight_width)/2;
        bmbg_rect.bottom=height*(1-line_bili);
        bmLine_rect=new RectF();
        // The marker runs the full height, overhanging the background at top and bottom.
        bmLine_rect.top=0;
        bmLine_rect.bottom=height;

    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bmbg,null,bmbg_rect,paint);
        // Marker centre for width 500: at 0 it is 5 + 50 = 55 px, and at 1 it is 490*0.8 + 55 =
        // 447 px, with line_width/2 in integer division.
        float line_x=(width-line_width)*weight_width*progress_show+line_width/2+width*(1-weight_width)/2;
        bmLine_rect.left=line_x-line_width/2;
        bmLine_rect.right=line_x+line_width/2;
        canvas.drawBitmap(bmLine,null,bmLine_rect,paint);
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
    /**
     * AT_MOST takes the space, or the suggested minimum width where that is larger; UNSPECIFIED
     * gives 500.
     */
    private int measureWidth(int measureSpec) {
        int result = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            int minimumWidth = getSuggestedMinimumWidth();
            result = Math.max(specSize, minimumWidth);

        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }
}
