/*
 * Draws a month of days as stacked bars, one per day, where each bar stacks the seconds spent in
 * heart levels 2 to 5 above a horizontal axis with gridlines labelled in hours. The constructors
 * fill a 30-day placeholder list; setValues swaps in real days and finds the largest qualifying
 * daily count time, and onMeasure sizes the plot through init before setColumnarHeight picks the
 * vertical scale from that maximum. onDraw turns the shared scale fields, the origin mPoint and
 * XNumScale into gridlines, labels, bars and a touch indicator. onTouchEvent hit-tests bars on
 * press and move, shows a popup of the pressed day's level times, and dismisses it on release or
 * cancel.
 */
package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.model.DayHeartLevel;
import com.renvedor.hiband_v3.model.HeartLevel;
import com.renvedor.hiband_v3.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MonthColumnarView extends View {

    private Context context;
    private int width;
    private int height;
    private SimpleDateFormat fmt;
    private Point mPoint;
    private Canvas canvas;
    private Paint paint;
    private float Xlength;
    private float Ylength;
    private int padLeft;
    private int padTop;
    private int padRight;
    private int padBtm;
    private float textPadding;
    private float columnarWidth;
    private String[] YLabel;
    private float YNumScale;
    /**
     * Raw values of the R.array.times resource; setColumnarHeight multiplies entries 1 onward by
     * YLabelScale to build the gridline labels.
     */
    private int[] timeDatas;
    /**
     * Touch x in view coordinates; stays -1 until the first touch.
     */
    private float xTuch = -1;
    private Paint pIndicate;
    private int color_indicate;
    /**
     * Index of the bar under the touch, or -1 when none; gates both the indicator line and popup
     * dismissal.
     */
    private int showIndicateIndex = -1;
    private PopupWindow popupWindow;
    private Resources rs;
    /**
     * Pixel heights of the level 2 to 5 segments of the bar being drawn; each upper segment is
     * placed on the sum of the lower ones.
     */
    private float level2Length = 0;
    private float level3Length = 0;
    private float level4Length = 0;
    private float level5Length = 0;
    private String[] defaultXLabel = new String[]{"05", "10", "15", "20", "25", "30"};
    private float defaultColumnarWidth;
    private float XNumScale;
    /**
     * Hours between neighbouring gridlines: 1, 2, 3 or 4.
     */
    private int YLabelScale = 1;
    private List<DayHeartLevel> monthHeartList;
    /**
     * Largest daily count time of at least five hours found by setValues, or 0; it selects the
     * vertical scale.
     */
    private long dayMaxTime = 0;

    public MonthColumnarView(Context context) {
        super(context);
        this.context = context;
        rs = context.getResources();
        initData();
    }

    public MonthColumnarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rs = context.getResources();
        initData();
    }

    /**
     * The list is kept by reference, so onDraw and the touch handlers see later changes to it.
     * Before the first measure this method triggers no redraw; the redraw comes from
     * setColumnarHeight's postInvalidate.
     */
    public void setValues(List<DayHeartLevel> monthHeartLists) {

        this.monthHeartList = monthHeartLists;
        dayMaxTime = 0;
        for (int i = 0; i < monthHeartLists.size(); i++) {
            long time = monthHeartLists.get(i).getCountTime();

            // Times are seconds, so 3600 * 5 is five hours. dayMaxTime stays 0 when no day passes
            // this test.
            if (time >= (long) 3600 * 5 && time > dayMaxTime) {
                dayMaxTime = time;
            }
        }
        // Before the first measure there is no axis yet: onMeasure applies the scale then.
        if (timeDatas != null) {
            setColumnarHeight(dayMaxTime);
        }
    }

    // 根据最大时长选择Y轴刻度
    public void setColumnarHeight(long dayMaxTime) {
        // Six gridlines are always drawn, so the axis spans 20, 15, 10 or 5 hours and each step is
        // YLabelScale hours. Example: a dayMaxTime of 12 hours picks 15, YNumScale = Ylength /
        // 54000, and line i sits i * 3 hours up, with the top one at Ylength. Ylength comes from
        // init(), which resets YNumScale and the labels to the five-hour scale, so onMeasure calls
        // this again after it.
        if (dayMaxTime > (long) 3600 * 15) {
            TimeUtil.secndToString3(context, dayMaxTime);
            //Y轴数值缩放
            YNumScale = Ylength / (3600 * 20);
            YLabelScale = 4;
            for (int i = 1; i < timeDatas.length; i++) {
                YLabel[i] = TimeUtil.secndToString3(context, timeDatas[i] * 4);
            }
        } else if (dayMaxTime > (long) 3600 * 10) {
            YNumScale = Ylength / (3600 * 15);
            YLabelScale = 3;
            for (int i = 1; i < timeDatas.length; i++) {
                YLabel[i] = TimeUtil.secndToString3(context, timeDatas[i] * 3);
            }
        } else if (dayMaxTime > (long) 3600 * 5) {
            for (int i = 1; i < timeDatas.length; i++) {
                YLabel[i] = TimeUtil.secndToString3(context, timeDatas[i] * 2);
            }
            YLabelScale = 2;
            YNumScale = Ylength / (3600 * 10);
        } else {
            // Also reached when dayMaxTime is 0, which is the case when no day reaches five hours.
            YNumScale = Ylength / (3600 * 5);
            YLabelScale = 1;
            for (int i = 1; i < timeDatas.length; i++) {
                YLabel[i] = TimeUtil.secndToString3(context, timeDatas[i]);
            }
        }
        // postInvalidate rather than invalidate, so setValues may be called off the UI thread.
        postInvalidate();
    }

    /**
     * Needs width and height already set, since the origin and both axis lengths derive from them;
     * onMeasure supplies both right before calling it.
     */
    private void init() {
        textPadding = context.getResources().getDimensionPixelSize(R.dimen.txtPadding);
        // The default bar width reuses the txtPadding dimension; onDraw widens a selected day's
        // bar by 3 px.
        defaultColumnarWidth = context.getResources().getDimensionPixelSize(R.dimen.txtPadding);
        pIndicate = new Paint();
        color_indicate = Color.parseColor("#3ca73b");
        pIndicate = new Paint();
        pIndicate.setColor(color_indicate);//指示线颜色
        pIndicate.setStyle(Paint.Style.FILL);
        pIndicate.setStrokeWidth(2);
        pIndicate.setAntiAlias(true);
        // Label 0 is set only here, so the bottom gridline keeps the unscaled label of the first
        // times entry at every scale.
        timeDatas = rs.getIntArray(R.array.times);
        YLabel = new String[6];
        for (int i = 0; i < timeDatas.length; i++) {
            YLabel[i] = TimeUtil.secndToString3(context, timeDatas[i]);
        }

        fmt = new SimpleDateFormat("MM月dd日");
        canvas = new Canvas();
        paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.font_SX));
        mPoint = new Point();
        //左内边距
        padLeft = context.getResources().getDimensionPixelSize(R.dimen.padding_left);
        //上内边距
        padTop = 60;
        //右内边距
        padRight = 20;
        //下内边距
        padBtm = 60;
        //原点
        mPoint.x = padLeft;
        // The origin is the bottom-left corner of the plot area; canvas y grows downward, so
        // values are drawn upward by subtracting from mPoint.y. Example: a 400 px high view gives
        // mPoint.y = 340 and Ylength = 280.
        mPoint.y = height - padBtm;
        //X轴长度
        Xlength = width - padLeft - padRight;
        //y轴长度

        Ylength = height - padBtm - padTop;
        //Y轴数值缩放
        YNumScale = Ylength / (5 * 3600);
        //柱状图的宽度
        columnarWidth = 15;
    }

    /**
     * Builds a placeholder month of 30 days, each with five level entries for levels 1 to 5 at
     * zero time, so onDraw has a full x axis before setValues is called. Every fifth day's count
     * time is set to 0 explicitly; the others keep the DayHeartLevel default. A list of exactly 30
     * also makes onDraw label the last slot without reading a date, which these days never get.
     */
    private void initData() {
        monthHeartList = new ArrayList<DayHeartLevel>();
        for (int i = 0; i < 30; i++) {
            DayHeartLevel dayHeartLevel = new DayHeartLevel();
            if (i % 5 == 0) {
                dayHeartLevel.setCountTime(0);
            }
            List<HeartLevel> heartLevelList = new ArrayList<HeartLevel>();
            for (int j = 1; j <= 5; j++) {
                HeartLevel heartLevel = new HeartLevel();
                heartLevel.setTime(0);
                heartLevel.setHeartLevel(j);
                heartLevelList.add(heartLevel);
            }
            dayHeartLevel.setHeartLevelList(heartLevelList);
            monthHeartList.add(dayHeartLevel);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //X轴坐标缩放
        XNumScale = Xlength / monthHeartList.size();
        // 画数值,并画文本
        for (int i = 0; i < YLabel.length; i++) {
            paint.setColor(Color.GRAY);
            // Gridline i sits i * YLabelScale hours above the axis; its label starts 2 *
            // textPadding left of the axis, on the line's own y as baseline.
            canvas.drawLine(mPoint.x, mPoint.y - YNumScale * i * 3600 * YLabelScale, mPoint.x
                    + Xlength, mPoint.y - YNumScale * i * 3600 * YLabelScale, paint);
            canvas.drawText(YLabel[i], mPoint.x - textPadding * 2, mPoint.y - YNumScale * i * 3600
                            * YLabelScale,
                    paint);
        }

        //画X轴的文本
        float txtWidth = 0;
        // A 30-day list gets the fixed last default label; any other length labels its last slot
        // with the second '-' separated field of the last day's date. Either text is shifted left
        // by a third of the width of the last default label.
        if (monthHeartList.size() == 30) {
            txtWidth = paint.measureText(defaultXLabel[defaultXLabel.length - 1]) / 3;
            canvas.drawText(defaultXLabel[defaultXLabel.length - 1],
                    mPoint.x + XNumScale * (monthHeartList.size() - 1) - txtWidth,
                    mPoint.y + textPadding,
                    paint);
        } else {
            String txt = monthHeartList.get(monthHeartList.size() - 1).getDate().split("-")[1];
            txtWidth = paint.measureText(defaultXLabel[defaultXLabel.length - 1]) / 3;
            canvas.drawText(txt, mPoint.x + XNumScale * (monthHeartList.size() - 1) - txtWidth, mPoint.y
                    + textPadding,
                    paint);
        }


        // Labels every fifth slot from the defaults in order, drawn at slot i - 1. For 30 days, i
        // = 5, 10, 15, 20, 25 place the first five defaults at slots 4, 9, 14, 19 and 24; slot 29
        // was labelled above.
        int temp = 0;
        for (int i = 1; i < monthHeartList.size() - 1; i++) {
            paint.setColor(Color.GRAY);
            if (i % 5 == 0) {
                txtWidth = paint.measureText(defaultXLabel[temp]) / 3;
                canvas.drawText(defaultXLabel[temp], mPoint.x + XNumScale * (i - 1) - txtWidth, mPoint.y
                        + textPadding,
                        paint);
                temp++;
            }
        }

        //画指示线
        if (showIndicateIndex != -1 && xTuch <= width - padRight && xTuch >= padLeft) {
            // Drawn only while a bar is under the touch and the touch lies between the left and
            // right padding; it runs from the top padding down to the axis.
            canvas.drawLine(xTuch, padTop, xTuch, height - padBtm, pIndicate);
        }

        //循环画柱状图
        if (monthHeartList.size() > 0) {
            for (int i = 0; i < monthHeartList.size(); i++) {
                DayHeartLevel dayHeartLevel = monthHeartList.get(i);
                List<HeartLevel> heartLevelList = dayHeartLevel.getHeartLevelList();
                // A selected day's bar is 3 px wider. Days with a zero count time draw nothing,
                // even when their level entries hold time.
                columnarWidth = dayHeartLevel.isSelect() ? (defaultColumnarWidth + 3) : defaultColumnarWidth;
                //该柱状图有值
                if (dayHeartLevel.getCountTime() != 0) {
                    //每次循环都要重置各段高度
                    level2Length = 0;
                    level3Length = 0;
                    level4Length = 0;
                    level5Length = 0;
                    // The segment heights were just reset for this day, so a day lacking a level
                    // does not stack on the previous day's segment.
                    if (heartLevelList.size() != 0) {
                        // Each segment's bottom is the sum of lower levels' heights from this
                        // pass, so stacking is right only when levels 2 to 5 come in ascending
                        // order. Level 1 and zero-time entries are not drawn. Example: with
                        // YNumScale 1/60 px per second, 3600 s at level 2 fills 0 to 60 px above
                        // the axis and 1800 s at level 3 fills 60 to 90 px.
                        for (int j = 0; j < heartLevelList.size(); j++) {
                            HeartLevel heartLevel = heartLevelList.get(j);
                            int uiHeartLevel = heartLevel.getHeartLevel();
                            int useTime = heartLevel.getTime();
                            if (useTime == 0) {
                                continue;
                            }
                            if (uiHeartLevel == 2) {
                                this.paint.setColor(rs.getColor(R.color.heart2));
                                level2Length = YNumScale * useTime;
                                canvas.drawRect(mPoint.x + XNumScale * i, mPoint.y - level2Length, mPoint.x + XNumScale * i
                                        + columnarWidth, mPoint.y, this.paint);

                            } else if (uiHeartLevel == 3) {
                                this.paint.setColor(rs.getColor(R.color.heart3));
                                level3Length = YNumScale * useTime;
                                canvas.drawRect(mPoint.x + XNumScale * i, mPoint.y - (level3Length + level2Length), mPoint.x
                                        + XNumScale * i + columnarWidth, mPoint.y - level2Length, this.paint);

                            } else if (uiHeartLevel == 4) {
                                this.paint.setColor(rs.getColor(R.color.heart4));
                                level4Length = YNumScale * useTime;
                                canvas.drawRect(mPoint.x + XNumScale * i, mPoint.y
                                        - (level2Length + level3Length + level4Length), mPoint.x + XNumScale * i
                                        + columnarWidth, mPoint.y - (level3Length + level2Length), this.paint);

                            } else if (uiHeartLevel == 5) {
                                this.paint.setColor(rs.getColor(R.color.heart5));
                                level5Length = YNumScale * useTime;
                                canvas.drawRect(mPoint.x + XNumScale * i, mPoint.y
                                        - (level2Length + level3Length + level4Length + level5Length), mPoint.x + XNumScale * i
                                        + columnarWidth, mPoint.y - (level2Length + level3Length + level4Length), this.paint);

                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Scans days with a nonzero count time and stops at the first whose bar span strictly contains
     * xTuch, storing its index. Each such day that misses sets -1, so the result is -1 when none
     * matches; if no day has a count time, the previous index stays.
     */
    private void setpIndicate() {
        for (int i = 0; i < monthHeartList.size(); i++) {
            if ((monthHeartList.get(i).getCountTime()) != 0) {
                if (xTuch > mPoint.x + i * XNumScale
                        && xTuch < mPoint.x + i * XNumScale + columnarWidth) {
                    showIndicateIndex = i;
                    return;
                } else {
                    showIndicateIndex = -1;
                }
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below keeps the later move, up and cancel events of the gesture coming to
        // this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The popup is placed with raw screen coordinates, while hit testing uses
                // view-relative ones.
                xTuch = event.getX();
                float yTuch = event.getY();
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                //确定指示线所在的柱
                setpIndicate();
                //显示数据
                showPopupRange(xTuch, yTuch, x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Clearing the index first is required, since popupDimiss dismisses only when it
                // is -1.
                showIndicateIndex = -1;
                //没有指示当前指示线的时候取消popupwindows
                popupDimiss();
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // Moving updates only the indicator; no popup is opened here.
                xTuch = event.getX();
                //确定指示线所在的柱
                setpIndicate();
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                showIndicateIndex = -1;
                //没有指示当前指示线的时候取消popupwindows
                popupDimiss();
                invalidate();
                break;
        }
        return true;
    }

    /**
     * 触摸点落在有数据的柱上时弹出该天的详情
     */
    private void showPopupRange(float Xpoint, float Ypoint, int x, int y) {
        //判断触摸点是不是在显示数据中
        for (int i = 0; i < monthHeartList.size(); i++) {
            // Example: with YNumScale 1/60 and a count time of 7200 s, a touch counts from the
            // axis up to (7200 + 3600) / 60 = 180 px above it.
            DayHeartLevel dayHeartLevel = monthHeartList.get(i);
            // Requires a count time above zero, a touch inside the bar's x span, and a y between
            // the axis and one hour above the bar top. Marking the day selected widens its bar
            // until the popup's dismiss listener clears it.
            if (Xpoint > mPoint.x + XNumScale * i && Xpoint < mPoint.x + XNumScale * i + columnarWidth && Ypoint > mPoint.y - (monthHeartList.get(i).getCountTime() + 3600) * YNumScale && Ypoint < mPoint.y && dayHeartLevel.getCountTime() > 0) {
                showPopupWindow(i, this, x, y);
                dayHeartLevel.setSelect(true);
            }
        }
        postInvalidate();
    }

    /**
     * Inflates the popup layout, fills its text with the day's level summary and shows it
     * focusable at a fixed size taken from dimensions.
     */
    private void showPopupWindow(int day, View view, int x, int y) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.heart_popup, null);
        TextView txt = (TextView) contentView.findViewById(R.id.alert_content);
        txt.setText(showContent(day));
        popupWindow = new PopupWindow(contentView, rs.getDimensionPixelSize(R.dimen.popup_width),
                rs.getDimensionPixelSize(R.dimen.popup_height), true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
        // Dismissal from any cause clears the selection on every day, so the widened bar returns
        // to its default width.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                for (DayHeartLevel dayHeartLevel : monthHeartList) {
                    dayHeartLevel.setSelect(false);
                }
                postInvalidate();
            }
        });
        // Centres the popup horizontally on the raw touch x; its y comes from a dimension, not
        // from the touch.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x - popupWindow.getWidth() / 2, (int) rs.getDimension(R.dimen.popup_location));
    }

    /**
     * Dismisses only when no bar is indicated; both callers set the index to -1 just before.
     */
    private void popupDimiss() {
        if (showIndicateIndex == -1) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Builds the popup text: the first two '-' separated fields of the day's date, then one line
     * per level 2 to 5 with nonzero time, labelled by heart_type entries 1 to 4. Each local name
     * runs one below the level it holds, so Level1time holds level 2; if a level appears twice,
     * the later entry wins.
     */
    private String showContent(int index) {
        StringBuffer buffer = new StringBuffer();
        int Level1time = 0;
        int Level2time = 0;
        int Level3time = 0;
        int level4time = 0;
        DayHeartLevel dayHeartLevel = monthHeartList.get(index);
        List<HeartLevel> heartLevelList = dayHeartLevel.getHeartLevelList();
        for (int i = 0; i < heartLevelList.size(); i++) {
            HeartLevel heartLevel = heartLevelList.get(i);
            if (heartLevel.getHeartLevel() == 2) {
                Level1time = heartLevel.getTime();
            }
            if (heartLevel.getHeartLevel() == 3) {
                Level2time = heartLevel.getTime();
            }
            if (heartLevel.getHeartLevel() == 4) {
                Level3time = heartLevel.getTime();
            }
            if (heartLevel.getHeartLevel() == 5) {
                level4time = heartLevel.getTime();
            }
        }
        // Example: a date of the form a-b-c gives the first line a-b.
        String[] chars = dayHeartLevel.getDate().split("-");
        buffer.append(chars[0] + "-" + chars[1]);
        buffer.append(Level1time == 0 ? "" : "\n" + rs.getStringArray(R.array.heart_type)[1] + TimeUtil.secndToString3(context, Level1time));
        buffer.append(Level2time == 0 ? "" : "\n" + rs.getStringArray(R.array.heart_type)[2] + TimeUtil.secndToString3(context, Level2time));
        buffer.append(Level3time == 0 ? "" : "\n" + rs.getStringArray(R.array.heart_type)[3] + TimeUtil.secndToString3(context, Level3time));
        buffer.append(level4time == 0 ? "" : "\n" + rs.getStringArray(R.array.heart_type)[4] + TimeUtil.secndToString3(context, level4time));
        return buffer.toString();
    }

    /**
     * The measured size comes from super.onMeasure; width and height are read from the specs only
     * to lay out the plot, and init runs on every measure pass so the geometry follows size
     * changes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = measureWidth(widthMeasureSpec);
        height = measureHeight(heightMeasureSpec);
        init();
        setColumnarHeight(dayMaxTime);
    }

    /**
     * Takes the spec size for EXACTLY and AT_MOST; an UNSPECIFIED spec gives 100 px.
     */
    private int measureWidth(int widthMeasureSpec) {
        int result = 100;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }
        return result;
    }

    /**
     * Same rule as measureWidth, also 100 px for UNSPECIFIED.
     */
    private int measureHeight(int heightMeasureSpec) {
        int result = 100;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }
        return result;
    }
}
