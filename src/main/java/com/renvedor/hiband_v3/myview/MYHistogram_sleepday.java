/*
 * Draws a day's sleep record as a horizontal timeline of full-height colored bars, one per sleep
 * segment, and lets the user touch it to read a segment's time span and quality. setData stores
 * the list and requests layout. onMeasure then takes the size from the measure specs, and initData
 * turns each segment's start and end into x positions proportional to minutes since the first
 * segment starts, and also places the moon and sun icons. onDraw colors each bar by its quality
 * value and draws the axis, icons and start and end labels. When a segment is selected it also
 * draws a dashed indicator line with two rounded callout boxes. onTouch updates the touch x and
 * selected index that onDraw reads, then triggers a redraw.
 */
package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.model.Smartband_sleepCalitem;
import com.renvedor.hiband_v3.utils.TimeUtil;

import java.util.List;

/**
 * Acts as its own touch listener, so one instance owns both the geometry built during measure and
 * the selection read while drawing.
 */
public class MYHistogram_sleepday extends View implements View.OnTouchListener {

    public static String Tag = "MYHistogram_sleep";
    /**
     * Treated as ordered: index 0 supplies the left-edge time and the last item the right edge,
     * both for the axis labels and for the scaling in initData.
     */
    private List<Smartband_sleepCalitem> data;
    /**
     * Indexed by sleep quality value minus one, so quality 1, 2 and 3 map to the three labels in
     * the order the constructor fills them.
     */
    private String[] sleepTips;// 深睡 浅睡 清醒
    private Paint PBar;
    private Paint pInaxle;
    private Paint pIndicate;// 指示线

    private Paint pLable;
    private Paint boxTxtPaint;
    private Paint pBox;

    private int color_inaxle;
    private int color_indicate;
    private int color_lable;

    private int color_bar_deep;
    private int color_bar_light;
    private int color_bar_wake;
    private int color_bar_press_deep;
    private int color_bar_press_light;
    private int color_bar_press_wake;

    private int lable_txt_size;// 底部文字字体大小

    private int padTop;
    private int padBot;
    private int padLeft;
    private int padRight;
    private int width;
    private int height;
    /**
     * One entry per data item, built in initData: [i][0] holds the bar's left x and [i][1] its
     * right x, both with y at padTop. Stays null until data has been measured, which onTouch
     * checks.
     */
    private PointF YPoints[][];

    /**
     * Touch x in view pixels, clamped to the plot by onTouch, and -1 before the first touch. It is
     * drawn as the indicator line and anchors both callouts.
     */
    private float xTuch = -1;

    /**
     * Index of the selected segment, or -1 for none. It is set on down or move and reset on up or
     * cancel.
     */
    private int showIndicateIndex = -1;

    private Context context;

    public MYHistogram_sleepday(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        setOnTouchListener(this);
        this.context = context;
        lable_txt_size = context.getResources().getDimensionPixelSize(
                R.dimen.steps_text);
        color_indicate = Color.parseColor("#3ca73b");// 指示线颜色
        pIndicate = new Paint();
        pIndicate.setColor(color_indicate);
        pIndicate.setStyle(Paint.Style.FILL);
        pIndicate.setStrokeWidth(2);
        pIndicate.setAntiAlias(true);
        // Dashes of 16 px with 16 px gaps and phase 1, used for the vertical indicator and the
        // short connector lines.
        PathEffect effects = new DashPathEffect(new float[]{16, 16}, 1);
        pIndicate.setPathEffect(effects);
        // 指示标识的文字
        boxTxtPaint = new Paint();
        boxTxtPaint.setAntiAlias(true);
        boxTxtPaint.setColor(ActivityCompat.getColor(getContext(),
                R.color.realWhite));
        boxTxtPaint.setTextSize(dpToPx(10));
        pBox = new Paint();
        pBox.setColor(Color.parseColor("#FF8E00"));
        pBox.setStyle(Paint.Style.FILL);
        pBox.setAntiAlias(true);
        color_bar_deep = Color.parseColor("#2DA5DA");
        color_bar_light = Color.parseColor("#5dc9e6");
        color_bar_wake = Color.parseColor("#FCB8BD");
        // Same colors as the three above but with alpha 0x95, giving a translucent look for the
        // bar under the finger.
        color_bar_press_deep = Color.parseColor("#952DA5DA");
        color_bar_press_light = Color.parseColor("#955dc9e6");
        color_bar_press_wake = Color.parseColor("#95FCB8BD");
        PBar = new Paint();
        PBar.setAntiAlias(true);
        color_inaxle = Color.parseColor("#5dc9e6");// 坐标轴颜色
        pInaxle = new Paint();
        pInaxle.setColor(color_inaxle);
        color_lable = Color.GRAY;// 坐标轴文字颜色
        pLable = new Paint();
        pLable.setColor(color_lable);
        pLable.setTextSize(lable_txt_size);
        pLable.setAntiAlias(true);
        // All padding derives from the label size: with a 30 px size, top and bottom padding are
        // 45 px and left and right are 15 px.
        padTop = lable_txt_size * 3 / 2;
        padBot = padTop;
        padRight = lable_txt_size / 2;
        padLeft = padRight;

        //深睡 浅睡 清醒
        sleepTips = new String[3];
        sleepTips[0] = getResources().getString(R.string.deep);
        sleepTips[1] = getResources().getString(R.string.shallow);
        sleepTips[2] = getResources().getString(R.string.awake);

        // Decoded once here. Their destination rectangles are sized in initData because they
        // depend on the measured width and height.
        bitmap_moon = BitmapFactory.decodeResource(getContext()
                .getResources(), R.drawable.index_ic_time1);
        bitmap_sun = BitmapFactory.decodeResource(getContext()
                .getResources(), R.drawable.index_ic_time2);

        bitmap_moon_rec = new RectF();
        bitmap_sun_rec = new RectF();
    }

    /**
     * 刷新
     */
    public void setData(List<Smartband_sleepCalitem> data) {
        this.data = data;
        // requestLayout rather than invalidate, so onMeasure runs and initData rebuilds YPoints
        // for the new list before the next draw.
        requestLayout();
    }

    /**
     * 画表
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 画坐标
        int core_height_half = (height - padTop - padBot) / 2;
        canvas.drawLine(padLeft, height
                - padBot, width - padRight, height - padBot, pInaxle);

        // 底部辅助-日月
        canvas.drawBitmap(bitmap_moon, null, bitmap_moon_rec, PBar);//画月亮
        canvas.drawBitmap(bitmap_sun, null, bitmap_sun_rec, PBar);//画太阳

        // Fallback axis labels used when the list is empty or not set yet.
        String timeStart = "22:00";// 左端起始时间 默认-最晚22:00
        String timeEnd = "08:00";// 右端起始时间 默认-最早 08:00
        // Only with data are the defaults replaced by the first segment's start and the last
        // segment's end, reformatted from the full date-time pattern to hours and minutes.
        if (data != null && data.size() > 0) {// 有数据
            timeStart = TimeUtil.format(data.get(0).getTimeStart(), "yyyy-MM-dd HH:mm:ss", "HH:mm");
            timeEnd = TimeUtil.format(data.get(data.size() - 1).getTimeEnd(), "yyyy-MM-dd HH:mm:ss", "HH:mm");

            // 画竖条
            PointF point1, point2;
            // Loops over YPoints but reads data by the same index, so it relies on initData having
            // run for the current list.
            for (int i = 0; i < YPoints.length; i++) {
                // 先画色块
                if (data.get(i).getSleepQualityAvg() == 1) {
                    if (showIndicateIndex == i) {
                        PBar.setColor(color_bar_press_deep);
                    } else {
                        PBar.setColor(color_bar_deep);
                    }
                } else if (data.get(i).getSleepQualityAvg() == 2) {
                    if (showIndicateIndex == i) {
                        PBar.setColor(color_bar_press_light);
                    } else {
                        PBar.setColor(color_bar_light);
                    }
                } else {
                    if (showIndicateIndex == i) {
                        PBar.setColor(color_bar_press_wake);
                    } else {
                        PBar.setColor(color_bar_wake);
                    }
                }
                point1 = YPoints[i][0];
                point2 = YPoints[i][1];
                // Every bar spans from padTop down to the axis, so bar height carries no meaning;
                // only color and horizontal extent do.
                canvas.drawRect(point1.x, point1.y, point2.x, height - padBot,
                        PBar);
            }

            // The callout is drawn only for a selection that indexes into the current list.
            if (showIndicateIndex != -1 && showIndicateIndex < data.size()) {// 有效选中--画出指示线
                Smartband_sleepCalitem sleepLevelInfo = data.get(showIndicateIndex == -1 ? 0 : showIndicateIndex);
                String showXValue = TimeUtil.format(sleepLevelInfo.getTimeStart(),
                        "yyyy-MM-dd HH:mm:ss", "HH:mm")
                        + "-"
                        + TimeUtil.format(sleepLevelInfo.getTimeEnd(),
                        "yyyy-MM-dd HH:mm:ss",
                        "HH:mm");
                // Gap between the segment's end and start as computed by TimeUtil.compareMinutes.
                // It is formatted by TimeUtil.secndToString4 below and appended to the quality
                // label.
                int timeSlot = TimeUtil.compareMinutes(sleepLevelInfo.getTimeEnd(), sleepLevelInfo.getTimeStart());
                String showYvalue = sleepTips[sleepLevelInfo.getSleepQualityAvg() - 1];

                Rect boxRectX = getTextBounds(showXValue,
                        boxTxtPaint);
                int textWidth = boxRectX.width();
                int textHeight = boxRectX.height();
                int padding = dpToPx(4);
                showYvalue = showYvalue + ":"
                        + TimeUtil.secndToString4(context, timeSlot);
                Rect boxRectY = getTextBounds(showYvalue, boxTxtPaint);
                int valueWidth = boxRectY.width();
                int valueHeight = boxRectY.height();
                int lihHeight = dpToPx(4);// 指示线到数值框的横线长度
                int boxTxtPaddingLeftRight = dpToPx(4);
                // The callouts stack from the top of the view. The time box runs from 0 to its
                // text height plus 2 × 4 dp, then comes an 8 dp gap, then the quality box. The
                // connector line sits at the quality box's vertical middle.
                int xBoxTop = 0;
                int xBoxBottom = xBoxTop + textHeight + boxTxtPaddingLeftRight
                        * 2;
                int YBoxTop = xBoxBottom
                        + dpToPx(8);
                int YBoxBottom = YBoxTop + valueHeight + boxTxtPaddingLeftRight
                        * 2;
                int linepositon = YBoxTop
                        + ((YBoxBottom - YBoxTop) / 2);// 指示线
                canvas.drawLine(xTuch, 0, xTuch, height
                        - padBot, pIndicate);
                // Compares the room right of xTuch with the quality box width. Example: width 1000
                // with 15 px pads gives 970, so at xTuch 900 only 70 px remain, and a 120 px label
                // plus an 8 px connector flips both boxes to the left of the line.
                if ((width - padLeft - padRight) - xTuch < valueWidth
                        + lihHeight) {// 右侧文字框显示不全
                    // 在指示线左侧文字
                    RectF boxLineTopLeft = new RectF(xTuch - textWidth
                            - boxTxtPaddingLeftRight * 2, xBoxTop, xTuch, xBoxBottom);
                    canvas.drawRoundRect(boxLineTopLeft, 4, 4, pBox);
                    canvas.drawText(showXValue, xTuch
                            - textWidth - padding, xBoxBottom - padding,
                            boxTxtPaint);
                    canvas.drawLine(xTuch, linepositon, xTuch
                            - lihHeight, linepositon, pIndicate);
                    RectF boxLineTop = new RectF(xTuch - lihHeight
                            - boxTxtPaddingLeftRight * 2 - valueWidth, YBoxTop,
                            xTuch - lihHeight, YBoxBottom);
                    canvas.drawRoundRect(boxLineTop, 4, 4, pBox);
                    canvas.drawText(showYvalue, xTuch
                            - valueWidth - padding - lihHeight, YBoxBottom
                            - padding, boxTxtPaint);
                } else {
                    // If a time box centered on the line would start left of padLeft, it is
                    // anchored to the right of the line instead; otherwise it is centered on
                    // xTuch.
                    if (xTuch - textWidth / 2 < padLeft) {
                        // 时间框在指示线右侧
                        RectF boxLineTopLeft = new RectF(xTuch, xBoxTop,
                                xTuch + textWidth + boxTxtPaddingLeftRight * 2,
                                xBoxBottom);
                        canvas.drawRoundRect(boxLineTopLeft, 4, 4, pBox);
                        canvas.drawText(showXValue, xTuch
                                + padding, xBoxBottom - padding, boxTxtPaint);
                    } else {
                        // 时间框以指示线居中
                        RectF boxLineTopLeft = new RectF(xTuch - textWidth / 2 - padding, xBoxTop,
                                xTuch + textWidth / 2 + padding,
                                xBoxBottom);
                        canvas.drawRoundRect(boxLineTopLeft, 4, 4, pBox);
                        canvas.drawText(showXValue, xTuch
                                - textWidth / 2, xBoxBottom - padding, boxTxtPaint);
                    }
                    // 在指示线右侧文字框显示
                    canvas.drawLine(xTuch, linepositon, xTuch
                            + lihHeight, linepositon, pIndicate);
                    RectF boxLineTop = new RectF(xTuch + lihHeight, YBoxTop,
                            xTuch + padding * 2 + lihHeight + valueWidth,
                            YBoxBottom);
                    canvas.drawRoundRect(boxLineTop, 4, 4, pBox);
                    canvas.drawText(showYvalue, xTuch + padding + lihHeight,
                            YBoxBottom - padding, boxTxtPaint);
                }
            }
        }
        // 底部文字
        float txtWidth_end = pLable.measureText(timeEnd);
        // The start label is shifted one label size right so it sits after the moon icon. Both
        // labels share a baseline half the gap between padBot and the text size above the bottom,
        // e.g. (45 − 30) / 2 = 7.5 px.
        canvas.drawText(timeStart, padLeft + lable_txt_size, height
                - (padBot - lable_txt_size) / 2f, pLable);
        // Right-aligned by subtracting the measured text width from the inner right edge.
        canvas.drawText(timeEnd, width - padRight - txtWidth_end, height
                - (padBot - lable_txt_size) / 2f, pLable);
    }

    /**
     * Rounds half away from zero. At density 2.0, 10 dp gives 20.5, truncated to 20. At density
     * 1.5, 3 dp gives 4.5 + 0.5 = 5.
     */
    private int dpToPx(int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }

    /**
     * 得到字符串占的宽和高
     *
     * @param text  字符串
     * @param paint 画笔
     */
    private Rect getTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        // Null or empty text yields null rather than zero-sized bounds.
        if (text == null || text.isEmpty()) {
            rect = null;
        } else {
            paint.getTextBounds(text, 0, text.length(), rect);
        }
        return rect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets the measured dimensions. The width and height fields are read from
        // the specs separately and then used to rebuild the geometry.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = measureWidth(widthMeasureSpec);
        height = measureHeight(heightMeasureSpec);
        // Runs on every measure pass, so bar positions and icon rectangles follow both size and
        // data changes.
        initData();
    }

    /**
     * 根据数据 初始化点
     */
    void initData() {// 根据长宽、padding、数据生成 点
        if (data != null && data.size() > 0) {
            YPoints = new PointF[data.size()][2];
            int minutes_start, minutes_end;
            // Total span from the first segment's start to the last segment's end. It is the
            // divisor for every x, so the plot width maps onto exactly this span.
            int minutesTotle = TimeUtil.compareMinutes(
                    data.get(data.size() - 1).getTimeEnd(), data.get(0)
                            .getTimeStart());
            float x1, x2, y;
            for (int i = 0; i < data.size(); i++) {
                // 计算两点坐标
                minutes_start = TimeUtil.compareMinutes(data.get(i)
                        .getTimeStart(), data.get(0).getTimeStart());// 开始点相对于0点的分钟数
                minutes_end = TimeUtil.compareMinutes(
                        data.get(i).getTimeEnd(), data.get(0).getTimeStart());// 结束点相对于0点的分钟数
                // Linear map from minutes to x: with 970 px of plot and a 600-minute span, a
                // segment starting 120 minutes in gets x1 = 15 + 970 / 600 × 120 = 209.
                x1 = padLeft
                        + (float) (width - padLeft - padRight) / minutesTotle
                        * minutes_start;
                x2 = padLeft
                        + (float) (width - padLeft - padRight) / minutesTotle
                        * minutes_end;
                y = padTop;
                YPoints[i] = new PointF[]{new PointF(x1, y),
                        new PointF(x2, y)};
            }
        }

        // 调整在预览界面，绘制太阳和月亮的大小
        float txtWidth = lable_txt_size;
        bitmap_moon_rec.left = padLeft ;
        bitmap_moon_rec.top = height - padBot / 2f - txtWidth / 2;
        bitmap_moon_rec.right = padLeft + txtWidth;
        bitmap_moon_rec.bottom = height - padBot / 2f + txtWidth / 2;

        // The sun's right edge uses the width of a sample 00:00 string, so it ends where the
        // right-aligned end label starts when that label has the same width.
        float txtWidth_end = pLable.measureText("00:00");
        bitmap_sun_rec.left = width - padRight - txtWidth_end-txtWidth;
        bitmap_sun_rec.top = height - padBot / 2f - txtWidth / 2;
        bitmap_sun_rec.right = width - padRight - txtWidth_end;
        bitmap_sun_rec.bottom = height - padBot / 2f + txtWidth / 2;
    }

    private RectF bitmap_moon_rec, bitmap_sun_rec;
    private Bitmap bitmap_moon, bitmap_sun;

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // AT_MOST and EXACTLY both yield the spec size; only UNSPECIFIED falls back to 500 px.
        int result = 500;
        if (specMode == MeasureSpec.AT_MOST)// 相当于我们设置为wrap_content
            result = specSize;
        else if (specMode == MeasureSpec.EXACTLY)// 相当于我们设置为match_parent或者为一个具体的值
            result = specSize;
        return result;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);// 获取模式
        int specSize = MeasureSpec.getSize(measureSpec);
        // Same rule as measureHeight.
        int result = 500;
        if (specMode == MeasureSpec.AT_MOST)// 相当于我们设置为wrap_content
            result = specSize;
        else if (specMode == MeasureSpec.EXACTLY)// 相当于我们设置为match_parent或者为一个具体的值
            result = specSize;
        return result;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Before any data has been measured, touches are still consumed but otherwise ignored.
        if (YPoints == null)
            return true;
        int i;
        synchronized (this) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xTuch = event.getX();
                    // Clamps x into [padLeft, width − padRight] so the indicator stays inside the
                    // plot.
                    if (xTuch > width - padRight) {
                        xTuch = width - padRight;
                    } else if (xTuch <= padLeft) {
                        Log.e("wqs", padLeft + "=====" + width);
                        xTuch = padLeft;
                    }
                    // Selects the first bar whose interior strictly contains x. On a gap or an
                    // exact edge no bar matches, and the previous selection is kept.
                    for (i = 0; i < YPoints.length; i++) {
                        if (xTuch > YPoints[i][0].x
                                && xTuch < YPoints[i][1].x) {
                            showIndicateIndex = i;
                            break;
                        }
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting or cancelling clears the selection, so the callout disappears on the
                    // next draw.
                    showIndicateIndex = -1;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Keeps an enclosing parent from intercepting the drag while the user scrubs
                    // along the timeline.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    xTuch = event.getX();
                    if (xTuch > width - padRight) {
                        xTuch = width - padRight;
                    } else if (xTuch <= padLeft) {
                        Log.e("wqs", padLeft + "=====" + width);
                        xTuch = padLeft;
                    }
                    for (i = 0; i < YPoints.length; i++) {
                        if (xTuch > YPoints[i][0].x
                                && xTuch < YPoints[i][1].x) {
                            showIndicateIndex = i;
                            break;
                        }
                    }
                    invalidate();
                default:
                    break;
            }
            return true;
        }
    }

}
