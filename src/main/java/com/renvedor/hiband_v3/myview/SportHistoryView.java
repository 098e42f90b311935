/*
 * Draws a touchable bar chart with one bar per y value, x labels below the bars, five grid steps
 * with y labels, an optional goal line and a pop-up box for the bar under the finger. setValues
 * stores the arrays and calls requestLayout. The onMeasure that follows takes the view size and
 * runs initData, which derives the scale max, the top-centre point of each bar, the bar width and
 * the goal line height. onDraw and onTouch both read those derived fields, so nothing is drawn
 * until values are set and a measure pass has run. onTouch records the touch x and the index of
 * the bar hit, and onDraw renders the dashed indicator line and the box from them.
 */
package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.utils.DisplayUtil;
import com.renvedor.hiband_v3.utils.MyNumberFormat;

public class SportHistoryView extends View implements View.OnTouchListener {
    public static String Tag="MYHistogram";
    /**
     * Top-centre of each bar in pixels, one per y value, rebuilt by initData; onDraw draws nothing
     * while it is null.
     */
    private PointF[] YPoints;
    private int padLeft;
    private int padRight;
    private int padTop;
    private int padBot;
    private Paint pInaxle;
    private Paint pCircle;
    private Paint pLable;
    private Paint PBar;
    private int lable_txt_size;
    private int color_circle;
    private int color_lable;
    private int height;
    private int width;


    public SportHistoryView(Context context) {
        super(context);
        init();
    }

    public SportHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SportHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(YPoints!=null)
        {
            // Five grid steps; part is the whole-pixel height of one step, e.g. height 500, padTop
            // 60 and padBot 40 give 400/5 = 80.
            int xPart=5;
            int part=(height-padTop-padBot)/xPart;
            //画x轴线
            canvas.drawLine(padLeft,height-padBot,width-padRight,height-padBot,pInaxle);
            //画表格分隔线
            for(int i=0;i<xPart;i++)
            {
                canvas.drawLine(padLeft,i*part+padTop,width-padRight,i*part+padTop,pCircle);
                // Step i is labelled max/5*(i+1) and drawn one more step above the x axis each
                // time, shifted by half the text size to sit on its line. With max 5000 the labels
                // read 1000 to 5000 from bottom to top, left-aligned at x=10.
                int y= MyNumberFormat.toInt(max/xPart*(i+1));
                canvas.drawText(""+y,10,height-((i+1)*part+padBot-lable_txt_size/2f),pLable);
            }

            //画bar
            for(int i=0;i<YPoints.length;i++)
            {
                // Each bar spans bar_width centred on its point and runs down to the x axis.
                canvas.drawRect(YPoints[i].x-bar_width/2, YPoints[i].y, YPoints[i].x +bar_width/2,
                        height - padBot, PBar);

                // With exactly 25 labels, or 28 and more, only every third label (index 0, 3, 6 …)
                // is drawn so they do not overlap; other counts show every label. Xvalues must be
                // at least as long as Yvalues, since it is indexed per bar.
                if((Xvalues.length!=25||i%3==0)&&(Xvalues.length<28||i%3==0))
                {
                    // Half the text width, so the label is centred under its bar.
                    float textWidth = pLable.measureText(Xvalues[i]) /2;
                    canvas.drawText(""+Xvalues[i],YPoints[i].x - textWidth,height - padBot+lable_txt_size*4/3,pLable);
                }
            }
            //画目标线
            if(goal!=0)
                canvas.drawLine(padLeft,Dgoal,width-padRight,Dgoal, pGoal);

            //画指示器
            if (showIndicateIndex!=-1)
            {
                // The box text is the entry's date followed by its value in brackets; dateValues
                // and Yvalues are read at the same bar index.
                String showXValue=""+dateValues[showIndicateIndex];
                String showYvalue=""+Yvalues[showIndicateIndex];
                String showTxt=showXValue+"("+showYvalue+")";
                Rect timeRect = DisplayUtil.getTextBounds(showTxt, boxTxtPaint);
                int timeWidth = timeRect.width() ;
                int timeHeight = timeRect.height() ;
                int pad = dpToPx(4);

                // The box is pinned to the top edge and is one text height tall, plus a pad above
                // and below.
                int timeLeft = 0;
                int timeTop = timeLeft;
                int timeBottom = timeTop + timeHeight + pad * 2;

                // The dashed line follows the clamped finger x, not the bar centre.
                canvas.drawLine(xTuch,0,xTuch,height-padBot,pIndicate);
                float width= pLable.measureText(showTxt);
                // If 4/3 of the text width (measured with the label paint) still fits between the
                // bar centre and padLeft, the box ends a pad right of the centre and grows left.
                // Otherwise it starts a pad left of the centre and grows right. E.g. centre 200,
                // text 60 and padLeft 70 give 200-80 = 120 > 70, so the box goes left.
                if(YPoints[showIndicateIndex].x-4*width/3>padLeft)//以指示线为右侧画标签
                {
                    //画外面框
                    canvas.drawRoundRect(new RectF(YPoints[showIndicateIndex].x-timeWidth-pad,timeTop, YPoints[showIndicateIndex].x+pad,timeBottom), 3, 3, pBox);
                    //画数字文字
                    canvas.drawText(showTxt, YPoints[showIndicateIndex].x-timeWidth, timeBottom - pad, boxTxtPaint);
                }else//以指示线为左侧画标签
                {
                    //画外面框
                    canvas.drawRoundRect(new RectF(YPoints[showIndicateIndex].x-pad,timeTop, YPoints[showIndicateIndex].x+timeWidth+pad,timeBottom), 3, 3, pBox);
                    //画数字文字
                    canvas.drawText(showTxt, YPoints[showIndicateIndex].x, timeBottom - pad, boxTxtPaint);
                }
            }


        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width and height fields used for drawing come from the helpers below, while the
        // measured dimension stays as super.onMeasure set it; initData then re-derives every
        // position from those fields.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width=measureWidth(widthMeasureSpec);
        height= measureHeight(heightMeasureSpec);
        initData();
    }


    /**
     * Index of the bar under the finger, or -1 for none.
     */
    private int showIndicateIndex =-1;
    private float max,min;//最大值，最小值

    private String[] Xvalues;
    private int color_indicate;
    private Paint pIndicate;
    private float goal;

    private float Dgoal;
    private int color_goal;
    private Paint pGoal;
    private int[] Yvalues;
    /**
     * Clamped finger x; -1 while no touch is in progress.
     */
    private float xTuch=-1;
    private String[] dateValues;
    private Paint boxTxtPaint;
    private Paint pBox;


    private void init()
    {
        // The view is its own touch listener, so onTouch handles every gesture on it.
        setOnTouchListener(this);
        lable_txt_size=getResources().getDimensionPixelSize(R.dimen.steps_text);

        //============设置指示器的画笔
        //指示器
        color_indicate= Color.parseColor("#3ca73b");
        pIndicate=new Paint();
        pIndicate.setColor(color_indicate);
        pIndicate.setStyle(Paint.Style.FILL);
        pIndicate.setStrokeWidth(2);//设置线宽
        pIndicate.setTextSize(lable_txt_size);
        pIndicate.setAntiAlias(true);
        // Dash pattern for the indicator line: 16 px drawn, then a 16 px gap.
        PathEffect effects = new DashPathEffect(new float[]{16, 16}, 1);
        pIndicate.setPathEffect(effects);


        //==========设置条画笔
        PBar=new Paint();
        PBar.setAntiAlias(true);
        PBar.setColor(ActivityCompat.getColor(getContext(), R.color.orangeLight));

        //===========设置轴线画笔
        color_lable=Color.GRAY;
        pInaxle=new Paint();
        pInaxle.setColor(color_lable);

        //===========设置标签画笔
        pLable=new Paint();
        pLable.setColor(color_lable);
        pLable.setTextSize(lable_txt_size);
        pLable.setAntiAlias(true);

        //===========设置表格画笔
        color_circle=Color.parseColor("#D5D5D5");
        pCircle=new Paint();
        pCircle.setColor(color_circle);
        pCircle.setStyle(Paint.Style.FILL);
        pCircle.setAntiAlias(true);

        //绘制指示器框的画笔
        pBox=new Paint();
        pBox.setColor(ActivityCompat.getColor(getContext(), R.color.orangeLight));
        pBox.setStyle(Paint.Style.FILL);
        pBox.setAntiAlias(true);
        //绘制框里文字的画笔
        boxTxtPaint=new Paint();
        boxTxtPaint.setAntiAlias(true);
        boxTxtPaint.setColor(ActivityCompat.getColor(getContext(),R.color.realWhite));
        boxTxtPaint.setTextSize(dpToPx(10));

        //==========设置目标线的画笔
        color_goal=Color.parseColor("#3ca73b");
        pGoal=new Paint();
        pGoal.setColor(color_goal);
        pGoal.setStyle(Paint.Style.STROKE);
        pGoal.setStrokeWidth(6);




        //画表格用的边距
        padTop=60;
        // A bottom margin of two label heights leaves room for the x labels drawn below the axis.
        padBot=lable_txt_size*2;
        padRight=30;
        //通过文字宽度计算左侧边距
        padLeft=(int)((pLable.measureText("0000"))*6/5)+10;


    }

    /****************
     * 初始化数据用来画图
     */
    private void initData() {
        // Needs values to be set. goal is read only here, so a new goal shows after the next
        // measure pass.
        if(Yvalues!=null)
        {
            // A period with no values has no first one; its scale starts from 0.
            max=Yvalues.length>0?(float)Yvalues[0]:0;
            min=max;
            for(float data:Yvalues)
            {
                if(max<data)max=data;
                if(min>data)min=data;
            }
            // A goal above every value raises the scale to 110 % of the goal, so the goal line
            // stays inside the grid.
            if(goal!=0&&max<goal)
                max=(float)(goal*1.1);
            // All-zero data would give max 0 and a division by zero in scalY, so a scale of 1000
            // is used instead.
            if(max==0)
                max=1000;
            max=MyNumberFormat.tobigInt(max);
            YPoints=new PointF[Yvalues.length];
            // Pixels per unit; e.g. a 400 px grid and max 5000 give 0.08, so a value of 2500
            // stands 200 px above the axis.
            float scalY = (float)(height - padTop - padBot) / max;//y轴比例
            // Each x value gets a slot of width w, and its bar fills the middle 3/5 of it. E.g.
            // width 1000, padLeft 70, padRight 30 and 30 values give w = 30, an 18 px bar and a
            // first centre at 85.
            float w=(float)(width-padLeft-padRight)/Xvalues.length;
            bar_width=w*3/5;
            for(int i=0;i<Yvalues.length;i++)
            {
                float x=i*w+padLeft+w/2;
                YPoints[i] =new PointF(x,(int)(height - Yvalues[i] * scalY - padBot));
            }
            // Goal line y, using the same scale as the bars.
            Dgoal= (int)(height - goal * scalY - padBot);
        }
    }

    /**
     * AT_MOST and EXACTLY both take the offered size; UNSPECIFIED falls back to 500 px.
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
            result = specSize;

        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }
    private float bar_width;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without data the touch is still consumed, but nothing is tracked.
        if(Xvalues==null||Yvalues==null)
            return true;
        synchronized (this)
        {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Stops a scrolling parent from taking over the gesture while the finger drags
                    // along the bars.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    xTuch+=event.getX()-xTuch;
                    xTuch = event.getX();
                    //对指示器进行限制，超出范围就返回边界值
                    if(xTuch>width-padRight)
                    {
                        xTuch=width-padRight;
                    }else if(xTuch<=padLeft)
                    {
                        Log.e("wqs",padLeft+"====="+width);
                        xTuch=padLeft;
                    }
                    // A finger strictly inside a bar's span picks that bar and ends the search. A
                    // finger in the gap between bars leaves -1, which hides the box. An empty
                    // YPoints leaves the index as it was.
                    for (int i = 0; i < YPoints.length; i++) {
                        if (xTuch < (YPoints[i].x + bar_width / 2)
                                && xTuch > (YPoints[i].x - bar_width / 2)) {

                            showIndicateIndex = i;
                            break;
                        } else {
                            showIndicateIndex = -1;
                        }
                    }

                    invalidate();
                    break;
                // A press shows the indicator at once, without waiting for a move.
                case MotionEvent.ACTION_DOWN:
                    xTuch = event.getX();
                    //对指示器进行限制，超出范围就返回边界值
                    if(xTuch>width-padRight)
                    {
                        xTuch=width-padRight;
                    }else if(xTuch<=padLeft)
                    {
                        Log.e("wqs",padLeft+"====="+width);
                        xTuch=padLeft;
                    }
                    for (int i = 0; i < YPoints.length; i++) {
                        if (xTuch < (YPoints[i].x + bar_width / 2)
                                && xTuch > (YPoints[i].x - bar_width / 2)) {

                            showIndicateIndex = i;
                            break;
                        } else {
                            showIndicateIndex = -1;
                        }
                    }

                    invalidate();
                    break;
                // Lifting or cancelling hides the indicator and forgets the touch x.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    showIndicateIndex = -1;
                    xTuch = -1;
                    invalidate();
                    break;
            }
        }

        // Always true, so the view receives the rest of every gesture.
        return true;

    }

    /**
     * @param xvalues  底部标签
     * @param yvalues 数值
     */
    public void setValues(String[] xvalues, int[] yvalues,String[] DateValues) {
        // The arrays are kept by reference, not copied.
        Xvalues =xvalues;
        Yvalues=yvalues;
        dateValues=DateValues;
        // A bar held under the finger may not exist in shorter new values.
        if(showIndicateIndex>=yvalues.length)
            showIndicateIndex=-1;
        // Triggers onMeasure, which runs initData to rebuild the bar points for the new values.
        this.requestLayout();
    }

    public void setGoal(float goal)
    {
        // Only stored here. initData reads it on the next measure pass, and onDraw skips the goal
        // line while it is 0.
        this.goal=goal;
    }

    //将dp转换成px
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds half away from zero; e.g. 4 dp at density 2.75 is 11.0 + 0.5 = 11.5, truncated to
        // 11.
        return (int) (dp * density + 0.5f * (dp >= 0 ? 1 : -1));
    }
}
