/*
 * Draws a week of heart-level data as stacked columns, one per day, over six horizontal grid lines
 * labelled with durations. setValues stores the days and finds the largest daily total; onMeasure
 * sizes the plot through init() and then setColumnarHeight picks a vertical scale so that total
 * fits, rebuilding the Y labels. onDraw and the touch code share the plot geometry: mPoint as the
 * bottom-left origin, XScale per day and YNumScale in pixels per second. A touch-down picks the
 * column under the finger, draws an indicator line and opens a popup with that day's level times;
 * up or cancel clears the indicator and closes the popup, whose dismiss listener clears every
 * day's selected flag. onMeasure must run before drawing or touch handling, because init() creates
 * the paints, labels and geometry they read.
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

import java.util.ArrayList;
import java.util.List;

public class WeekColumnarView extends View {
    private Context context;
    private Paint paint;
    // 定义XY轴底点坐标
    private Point mPoint;

    // 定义XY轴长度
    private float Xlength;
    private float Ylength;

    // 定义XY轴刻度尺寸
    private float XScale;
    private float YNumScale;

    // 定义XY坐标数值
    private String[] XLabel;
    private String[] YLabel;
    /**
     * Raw values from R.array.times; each Y label i is timeDatas[i] multiplied by YLabelScale and
     * formatted as a duration.
     */
    private int[] timeDatas;
    /**
     * Multiplier from 1 to 4 applied to the Y axis; grid line i sits at YNumScale * i * 3600 *
     * YLabelScale pixels above the origin.
     */
    private int YLabelScale = 1;

    private Canvas canvas;
    // 定义画布边界
    private float width;
    private float height;

    private float textPadding;

    // 定义画布内边界，依照内边界绘制坐标
    private float padLeft;
    private float padRight;
    private float padTop;
    private float padBtm;

    private Paint popupPaint;
    private PopupWindow popupWindow;
    private float lastX, lastY;

    private int color_indicate;
    /**
     * X position of the current touch in view coordinates; -1 until the first touch.
     */
    private float xTuch = -1;
    /**
     * Index of the day column under the touch, or -1 when no column is hit and no indicator line
     * is drawn.
     */
    private int showIndicateIndex = -1;

    private List<DayHeartLevel> weekHeartList;

    /**
     * Width used for the column currently being drawn; onDraw resets it to defaultWidth for each
     * day and adds 10 px for a selected day.
     */
    private int columnarWidth = 60;
    private Resources rs;

    private int defaultWidth = 60;
    private Paint pIndicate;

    /**
     * Pixel heights of the level 2 to 5 segments of the column being drawn; each higher segment is
     * stacked on the sum of the lower ones.
     */
    private float level2Length = 0;
    private float level3Length = 0;
    private float level4Length = 0;
    private float level5Length = 0;

    /**
     * Largest daily total in seconds among days of at least five hours, or 0 when no day reaches
     * five hours; it selects the Y scale.
     */
    private long dayMaxTime = 0L;

    public WeekColumnarView(Context context) {
        super(context);
        this.context = context;
        rs = context.getResources();
        if (!isInEditMode()) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Fills the chart with seven empty days so drawing and popups have entries before
        // setValues is called.
        initData();

    }

    public WeekColumnarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rs = context.getResources();
        if (!isInEditMode()) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        initData();
    }

    /**
     * 初始化数据
     *
     * @param heartlist 一周每天的心率区间数据
     */
    public void setValues(List<DayHeartLevel> heartlist) {
        weekHeartList = heartlist;
        dayMaxTime = 0L;
        for (int i = 0; i < weekHeartList.size(); i++) {
            // Days below five hours (18000 s) are ignored because the 1x scale already fits them;
            // a week of only short days leaves dayMaxTime at 0.
            if (weekHeartList.get(i).getCountTime() >= 3600 * 5) {
                if (weekHeartList.get(i).getCountTime() > dayMaxTime) {
                    dayMaxTime = weekHeartList.get(i).getCountTime();
                }
            }
        }
        // Before the first measure there is no axis yet: onMeasure applies the scale then.
        if (timeDatas != null) {
            setColumnarHeight(dayMaxTime);
        }

    }

    // 设置柱状图高度
    public void setColumnarHeight(long Duration) {

        // The axis top is 5 hours times the scale factor, so each branch picks the smallest factor
        // whose top is at least the total: over 15 h gives 4 (top 20 h), over 10 h gives 3 (15 h),
        // over 5 h gives 2 (10 h), otherwise 1 (5 h). Example: a maximum of 11 h (39600 s) picks
        // 3, and with Ylength 540 px YNumScale is 540 / 54000 = 0.01 px per second.
        if (Duration > 3600 * 15) {

            TimeUtil.secndToString3(context, Duration);
            // Ylength is only known after onMeasure has run init(), and init() resets YNumScale to
            // the 5-hour scale and rebuilds the labels, so onMeasure runs this again after it.
            YNumScale = Ylength / (5 * 3600 * 4);
            YLabelScale = 4;
            // Index 0 is the origin label and keeps the text init() gave it.
            for (int i = 1; i < timeDatas.length; i++) {
                YLabel[i] = TimeUtil.secndToString3(context,
                        timeDatas[i] * 4);
            }
        } else if (Duration > 3600 * 10) {

            YNumScale = Ylength / (5 * 3600 * 3);

            YLabelScale = 3;
            for (int i = 1; i < timeDatas.length; i++) {

                YLabel[i] = TimeUtil.secndToString3(context,
                        timeDatas[i] * 3);
            }
        } else if (Duration > 3600 * 5) {
            for (int i = 1; i < timeDatas.length; i++) {
                YLabel[i] = TimeUtil.secndToString3(context,
                        timeDatas[i] * 2);
            }
            YLabelScale = 2;
            YNumScale = Ylength / (5 * 3600 * 2);
        } else {

            // With factor k, YNumScale = Ylength / (18000 * k), so grid line i lands at Ylength *
            // i / 5 for every k and the five gaps always fill the axis.
            YNumScale = Ylength / (5 * 3600);

            YLabelScale = 1;
            for (int i = 1; i < timeDatas.length; i++) {
                YLabel[i] = TimeUtil.secndToString3(context, timeDatas[i]);
            }
        }

        // postInvalidate rather than invalidate, so this can be called from a thread other than
        // the UI thread.
        WeekColumnarView.this.postInvalidate();
    }

    /**
     * Rebuilds paints, labels and plot geometry from the current width and height; onMeasure calls
     * it on every measure pass, after which the Y scale is back at 1x until setColumnarHeight
     * runs.
     */
    private void init() {
        textPadding = context.getResources().getDimensionPixelSize(
                R.dimen.txtPadding);
        defaultWidth = context.getResources().getDimensionPixelSize(
                R.dimen.padding_left);
        popupPaint = new Paint();
        popupPaint.setColor(Color.GRAY);
        popupPaint.setStyle(Paint.Style.FILL);

        pIndicate = new Paint();
        color_indicate = Color.parseColor("#3ca73b");
        pIndicate = new Paint();
        pIndicate.setColor(color_indicate);
        pIndicate.setStyle(Paint.Style.FILL);
        pIndicate.setStrokeWidth(2);// 设置画笔粗细
        pIndicate.setAntiAlias(true);// 设置画笔的锯齿效果，true是去除

        // 初始化坐标
        YLabel = new String[6];

        XLabel = rs.getStringArray(R.array.weeks);

        timeDatas = rs.getIntArray(R.array.times);
        // Each entry of R.array.times is written into YLabel, so that array must hold at most six
        // values.
        for (int i = 0; i < timeDatas.length; i++) {
            YLabel[i] = TimeUtil.secndToString3(context, timeDatas[i]);
        }

        // 初始化画布
        canvas = new Canvas();
        // 初始化画笔
        paint = new Paint();
        paint.setColor(Color.GRAY); // 设置灰色
        paint.setTextSize(context.getResources().getDimensionPixelSize(
                R.dimen.font_SX));
        mPoint = new Point();

        padLeft = context.getResources().getDimensionPixelSize(
                R.dimen.padding_left);
        padTop = 60;
        padRight = 40;
        padBtm = 60;

        // 初始化XY轴起点
        mPoint.x = (int) padLeft;
        mPoint.y = (int) (height - padBtm);

        // 初始化刻度尺寸
        Xlength = width - padLeft - padRight;
        Ylength = height - padBtm - padTop;

        // Each day gets an equal slot of the plot width, and its column is drawn at the slot's
        // left edge. Example: Xlength 700 px with seven labels gives XScale 100, so day 2's column
        // starts 200 px right of the origin.
        XScale = Xlength / (XLabel.length);
        YNumScale = Ylength / (5 * 3600);

    }

    private void initData() {
        weekHeartList = new ArrayList<DayHeartLevel>();
        // Each placeholder day has a total of 0, so onDraw draws no bars for it and the touch code
        // ignores it.
        for (int i = 0; i < 7; i++) {
            DayHeartLevel dayheartleveltemp = new DayHeartLevel();
            dayheartleveltemp.setCountTime(0);
            List<HeartLevel> t = new ArrayList<HeartLevel>();
            // Levels are added in ascending order from 1 to 5, the order onDraw's stacking depends
            // on.
            for (int l = 1; l <= 5; l++) {
                HeartLevel HeartLeveltemp = new HeartLevel();
                HeartLeveltemp.setTime(0);
                HeartLeveltemp.setHeartLevel(l);
                t.add(HeartLeveltemp);
            }

            dayheartleveltemp.setHeartLevelList(t);
            weekHeartList.add(dayheartleveltemp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制Y轴
        for (int i = 0; i < YLabel.length; i++) {

            paint.setColor(Color.GRAY); // 设置灰色
            // 横向刻度线
            canvas.drawLine(mPoint.x, mPoint.y - YNumScale * i * 3600
                            * YLabelScale, mPoint.x + Xlength, mPoint.y - YNumScale * i
                            * 3600 * YLabelScale, paint);
            // 纵坐标文字

            canvas.drawText(YLabel[i], mPoint.x - 2 * textPadding, mPoint.y
                    - YNumScale * i * 3600 * YLabelScale, paint);

        }


        for (int i = 0; i < XLabel.length; i++) {
            float textwidth = paint.measureText(XLabel[i]) / 2;
            paint.setColor(Color.GRAY); // 设置灰色
            // textwidth is already half the text width, so the label is centred under the column
            // rather than the whole slot.
            canvas.drawText(XLabel[i], mPoint.x + XScale * i + columnarWidth / 2
                            - textwidth, mPoint.y + textPadding, paint);

        }


        // The indicator is drawn only while a column is hit and the touch lies inside the
        // horizontal plot range; it runs from the top padding down to the axis.
        if (showIndicateIndex != -1 && xTuch <= width - padRight && xTuch >= padLeft) {
            canvas.drawLine(xTuch, padTop, xTuch, height - padBtm, pIndicate);
        }


        for (int i = 0; i < weekHeartList.size(); i++) {
            DayHeartLevel dayheartleveltemp = weekHeartList.get(i);

            List<HeartLevel> t = dayheartleveltemp.getHeartLevelList();
            columnarWidth = defaultWidth;

            if (dayheartleveltemp.isSelect()) {
                columnarWidth = defaultWidth + 10;
            }
            // Segment heights are reset per day so one day's stack never starts on another day's
            // segments.
            level2Length = 0;
            level3Length = 0;
            level4Length = 0;
            level5Length = 0;
            if (dayheartleveltemp.getCountTime() != 0 && t.size() != 0) {

                // Each segment's bottom is the sum of the lower levels' heights computed earlier
                // in this loop, so the list must come in ascending level order; a skipped
                // zero-time level adds 0, and level 1 is never drawn. Example: level 2 at 3600 s
                // and level 3 at 1800 s with YNumScale 0.01 give a 36 px base segment and a level
                // 3 segment from 36 to 54 px above the axis.
                for (int j = 0; j < t.size(); j++) {
                    HeartLevel hl = t.get(j);
                    int level = hl.getHeartLevel();
                    int time = hl.getTime();
                    if (time == 0) {
                        continue;
                    }


                    if (level == 2) {
                        paint.setColor(rs.getColor(R.color.heart2));
                        level2Length = (time) * YNumScale;
                        canvas.drawRect(mPoint.x + XScale * i, mPoint.y
                                        - level2Length, mPoint.x
                                        + XScale
                                        * i + columnarWidth, mPoint.y,
                                paint);
                    } else if (level == 3) {
                        paint.setColor(rs.getColor(R.color.heart3));
                        level3Length = (time) * YNumScale;
                        canvas.drawRect(mPoint.x + XScale * i, mPoint.y
                                        - (level3Length + level2Length), mPoint.x
                                        + XScale
                                        * i + columnarWidth, mPoint.y
                                        - level2Length, paint);
                    } else if (level == 4) {
                        paint.setColor(rs.getColor(R.color.heart4));
                        level4Length = (time) * YNumScale;
                        canvas.drawRect(mPoint.x + XScale * i, mPoint.y
                                        - (level2Length + level3Length + level4Length),
                                mPoint.x + XScale * i + columnarWidth, mPoint.y
                                        - (level3Length + level2Length), paint);
                    } else if (level == 5) {
                        paint.setColor(rs.getColor(R.color.heart5));
                        level5Length = (time) * YNumScale;
                        canvas.drawRect(mPoint.x + XScale * i, mPoint.y
                                        - (level2Length + level3Length + level4Length + level5Length),
                                mPoint.x + XScale * i + columnarWidth, mPoint.y
                                        - (level2Length + level3Length + level4Length),
                                paint);
                    }
                }
            }
        }
    }

    // 计算游标所在的柱形
    private void setpIndicate() {

        // Only days with a non-zero total are tested: a hit sets the index and returns, and each
        // tested miss sets it to -1. If every day's total is 0 the previous value is kept.
        for (int i = 0; i < weekHeartList.size(); i++) {
            if (weekHeartList.get(i).getCountTime() != 0) {

                if (xTuch > mPoint.x + i * XScale
                        && xTuch < mPoint.x + i * XScale + columnarWidth) {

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

        // The hit test, indicator and popup all use view-relative x and y; only the popup's
        // placement uses raw screen coordinates.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:


                final float x = event.getX();
                float y = event.getY();
                xTuch = x;
                int mRawX = (int) event.getRawX();
                int mRawY = (int) event.getRawY();
                setpIndicate();
                showPopupRange(x, y, mRawX, mRawY);

                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                xTuch = event.getX();
                // Dragging moves the indicator between columns but does not open or change a
                // popup.
                setpIndicate();
                this.invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // The index must be -1 before popupDimiss, which closes the popup only in that
                // state.
                showIndicateIndex = -1;
                this.invalidate();
                popupDimiss();
                break;

            case MotionEvent.ACTION_CANCEL:
                showIndicateIndex = -1;
                popupDimiss();
                this.invalidate();
                break;

        }
        // Returning true for every event keeps this view receiving the move, up and cancel events
        // of the gesture.
        return true;
    }

    private void showPopupRange(float x, float y, int mRawX, int mRawY) {
        // weekHeartList.get(i) is reached for each label index whose column contains x, so the
        // list needs at least as many days as R.array.weeks has labels.
        for (int i = 0; i < XLabel.length; i++) {

            // The tappable area covers the column from the axis up to one hour above the day's
            // total. Example: a 2 h total (7200 s) with YNumScale 0.01 accepts taps up to (7200 +
            // 3600) * 0.01 = 108 px above the axis.
            if (x > mPoint.x + XScale * i
                    && x < mPoint.x + XScale * i + columnarWidth
                    && y > mPoint.y - (weekHeartList.get(i).getCountTime()
                    + 1 * 3600) * YNumScale
                    && y < mPoint.y
                    && weekHeartList.get(i).getCountTime() > 0) {

                // Marking the day selected makes onDraw widen its column until the popup's dismiss
                // listener clears the flag.
                weekHeartList.get(i).setSelect(true);
                showPopupWindow(i, this, mRawX, mRawY);

            }
        }
    }

    private void showPopupWindow(int week, View parent, int mRawX, int mRawY) {

        View contentView = LayoutInflater.from(context).inflate(
                R.layout.heart_popup, null);
        TextView txt = (TextView) contentView.findViewById(R.id.alert_content);
        txt.setText(showContent(week));
        // The last constructor argument makes the popup focusable.
        popupWindow = new PopupWindow(contentView,

                rs.getDimensionPixelSize(R.dimen.popup_width),
                rs.getDimensionPixelSize(R.dimen.popup_height), true);

        popupWindow.setTouchable(true);
        popupWindow
                .setBackgroundDrawable(new BitmapDrawable(null, ""));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // All days are cleared, not only the one that opened the popup, and the redraw
                // returns the widened column to its normal width.
                for (DayHeartLevel dayHeartLevel : weekHeartList) {
                    dayHeartLevel.setSelect(false);
                }
                WeekColumnarView.this.postInvalidate();
            }
        });
        // 弹窗水平居中于触摸点
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
                mRawX - popupWindow.getWidth() / 2,
                (int) rs.getDimension(R.dimen.popup_location));

    }

    private void popupDimiss() {
        if (showIndicateIndex == -1 && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Builds the popup text: the day's date, the day name from R.array.weeks at the same index,
     * then one line for each of heart levels 2 to 5 that has a non-zero time.
     */
    private String showContent(int week) {
        StringBuffer sb = new StringBuffer();


        int Level1time = 0;
        int Level2time = 0;
        int Level3time = 0;
        int Level4time = 0;
        // Level1time to Level4time hold heart levels 2 to 5, matching entries 1 to 4 of
        // R.array.heart_type; if a level appears more than once the last time wins.
        DayHeartLevel dayheartleveltemp = weekHeartList.get(week);
        List<HeartLevel> t = dayheartleveltemp.getHeartLevelList();
        for (int i = 0; i < t.size(); i++) {
            HeartLevel hl = t.get(i);

            if (hl.getHeartLevel() == 2) {
                Level1time = hl.getTime();

            }
            if (hl.getHeartLevel() == 3) {
                Level2time = hl.getTime();

            }
            if (hl.getHeartLevel() == 4) {
                Level3time = hl.getTime();

            }
            if (hl.getHeartLevel() == 5) {

                Level4time = hl.getTime();

            }
        }
        sb.append(dayheartleveltemp.getDate());

        // An index outside 0 to 6 appends no day name.
        switch (week) {
            case 0:
                sb.append(rs.getStringArray(R.array.weeks)[0]);
                break;
            case 1:
                sb.append(rs.getStringArray(R.array.weeks)[1]);
                break;
            case 2:
                sb.append(rs.getStringArray(R.array.weeks)[2]);
                break;
            case 3:
                sb.append(rs.getStringArray(R.array.weeks)[3]);
                break;
            case 4:
                sb.append(rs.getStringArray(R.array.weeks)[4]);
                break;
            case 5:
                sb.append(rs.getStringArray(R.array.weeks)[5]);
                break;
            case 6:
                sb.append(rs.getStringArray(R.array.weeks)[6]);
                break;

            default:
                break;

        }

        // A level with zero time adds no line, so a day with time only at level 1 shows just its
        // date and name.
        sb.append(Level1time == 0 ? "" : "\n" + rs.getStringArray(R.array.heart_type)[1]
                + TimeUtil.secndToString3(context, Level1time));
        sb.append(Level2time == 0 ? "" : "\n" + rs.getStringArray(R.array.heart_type)[2]
                + TimeUtil.secndToString3(context, Level2time));
        sb.append(Level3time == 0 ? "" : "\n" + rs.getStringArray(R.array.heart_type)[3]
                + TimeUtil.secndToString3(context, Level3time));
        sb.append(Level4time == 0 ? "" : "\n" + rs.getStringArray(R.array.heart_type)[4]
                + TimeUtil.secndToString3(context, Level4time));


        return sb.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call records a measured size that is not replaced by the computed width and
        // height; those two only drive the plot geometry.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The values are kept as floats because the padding, axis lengths and scales computed from
        // them in init() are floats.
        width = measureWidth(widthMeasureSpec);
        height = measureHeight(heightMeasureSpec);
        // init() must run before setColumnarHeight, which reads the Ylength, timeDatas and YLabel
        // that init() creates.
        init();
        setColumnarHeight(dayMaxTime);
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // A wrap_content width takes all the space offered, just as an exact size does.
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                // We were told how big to be
                result = specSize;
                break;

            case MeasureSpec.AT_MOST:
                // The child can be as large as it wants up to the specified
                // size.
                result = specSize;
                break;

            case MeasureSpec.UNSPECIFIED:
                // No constraint given, use a default size.
                result = 100;
                break;

        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Height is measured the same way as width, so an unconstrained height also falls back to
        // 100 px.
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                // We were told how big to be
                result = specSize;
                break;

            case MeasureSpec.AT_MOST:
                // The child can be as large as it wants up to the specified
                // size.
                result = specSize;
                break;

            case MeasureSpec.UNSPECIFIED:
                // No constraint given, use a default size.
                result = 100;
                break;

        }


        return result;
    }

}
