/*
 * Draws a stacked column chart of time spent in five heart-rate zones, one column per x index,
 * with a y axis in whole hours and a draggable indicator that shows the date and per-zone
 * durations of the selected column. onMeasure stores the view size, onLayout turns it into the
 * origin (XPoint, YPoint) and axis lengths, and setData turns the data into a y ceiling (maxTime)
 * and scales (YScale in pixels per second, XScale in pixels per column). onDraw then paints the
 * title, grid, labels and bars, and finally the indicator with its info boxes. Touch events move
 * xTuch and let clickAction pick selectIndex, which the next draw reads. No bars or boxes appear
 * until setData has run, and onLayout calls setData again when the layout changes.
 */
package com.renvedor.hiband_v3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.ActivityCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.model.HeartLevelInfo;
import com.renvedor.hiband_v3.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DynamicWeekMonthView extends View {
    /**
     * y 轴标题
     */
    private String yTitle = "time";
    /**
     * 拖动点击出来的x坐标
     */
    private float xTuch = -1;

    /**
     * 首次布局时初始化指示位置
     */
    private boolean isfirstIndicate = true;
    /**
     * 画布对象
     */
    private Canvas canvas;

    /**
     * y轴开始位置
     */
    private float padTop = 50;
    /**
     * 底部边距
     */
    private int padBot;
    /**
     * 左边距
     */
    private int padLeft;
    /**
     * 原点x坐标
     */
    private float XPoint;
    /**
     * 原点y坐标
     */
    private float YPoint;

    /**
     * x轴线长度
     */
    private float XLength = 180;
    /**
     * y轴轴线长度
     */
    private float YLength = 720;
    /**
     * 保存数据的map
     */
    private Map<Integer, HeartLevelInfo> dataMap;
    /**
     * 矩形框
     */
    private Paint boxPaint, boxTxtPaint;
    /**
     * onLayout seeds this from the bounds of "00:00:00"; each canvasBox run replaces it with the
     * widest zone text, and onTouchEvent reuses it as the half-width of its first-move window.
     */
    private int boxRectWidth;

    /**
     * 指示条
     */
    private Paint pIndicate;
    /**
     * 指示灯的颜色
     */
    private int colorIndicate;
    /**
     * Compared with the touch x in onTouchEvent to decide whether the parent may intercept; it
     * starts at 0 and is set to -1 when a gesture ends.
     */
    private float IndicatePosition;

    /**
     * 画线的轴
     */
    private Paint pInaxle, pGrid;
    /**
     * 画布画笔对象
     */
    private Paint paint;
    /**
     * X轴坐标值画笔对象
     */
    private Paint labelPaint;

    /**
     * 数学函数的直线画笔对象
     */
    private Paint scalePaint;
    /**
     * y轴刻度 纵向短虚线
     */
    private Paint dashPaint;
    /**
     * 字符串的字体大小
     */
    private int xytextsize = spToPx(14);
    /**
     * 各心率区间的颜色
     */
    private int[] colors = new int[5];
    private List<Paint> paintList;
    /**
     * date 文字大小
     */
    private int lableSize;
    /**
     * duration 文字大小
     */
    private int lableSize1;
    /**
     * 坐标文字的宽高
     */
    float textWdith, textHeight;
    TextPaint textPaint;
    /**
     * Only the size is read here: it sets the number of column slots through XScale = XLength /
     * (size - 1).
     */
    private List<Integer> xValue;
    /**
     * Whole-hour labels from "0" up to maxTime / 3600, rebuilt by each setData call; canvasLine
     * parses them back to integers.
     */
    private List<String> YLabel = new ArrayList<>();
    /**
     * x轴步距
     */
    private float XScale;
    /**
     * y轴步距
     */
    private float YScale;
    /**
     * 定制控件的高宽
     */
    private int width, height;
    private int rawX = 0, rawY = 0, lastX = 0, lastY = 0;
    private Context context;
    /**
     * Label text keyed by column index; a column without a key gets neither a label nor a bar.
     */
    private Map<Integer, String> xLabels;
    private float coordinateX;
    /**
     * y轴最大数值
     */
    private long maxTime;
    /**
     * 当前选中的索引
     */
    private int selectIndex = 3;
    /**
     * Twice XScale, set in setData; it is both the bar stroke width and the width of each column's
     * touch window in clickAction.
     */
    private float columnarWidth;
    private Paint rectPaint;
    /**
     * Zone texts for the info box, top line first: index 0 holds the extreme-sport time and index
     * 4 the meditation time, matching the bar's top-to-bottom order. An empty entry means that
     * zone had zero seconds and is skipped.
     */
    private String[] levels = new String[5];
    /**
     * Vertical bounds of the date box and of the zone box below it, recomputed on each canvasBox
     * run.
     */
    private float dateTop = 0, dateBottom = 0;
    private float bpmTop;
    private float bpmBottom;
    private Path dashPath;
    private int oldDay;

    public DynamicWeekMonthView(Context context) {
        super(context);
        this.context = context;
        init();
        initData();
    }

    public DynamicWeekMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        initData();
    }

    private void init() {
        // Replaces the sp-based value from the field initializer with the dimension resource.
        xytextsize = getContext().getResources().getDimensionPixelSize(R.dimen.steps_text);

        boxPaint = new Paint();
        boxPaint.setAntiAlias(true);
        boxPaint.setStyle(Paint.Style.FILL);
        boxPaint.setColor(ActivityCompat.getColor(context, R.color.colorStyle));
        boxPaint.setStrokeWidth(2);

        boxTxtPaint = new Paint();
        boxTxtPaint.setAntiAlias(true);
        boxTxtPaint.setStyle(Paint.Style.FILL);
        boxTxtPaint.setColor(ActivityCompat.getColor(context, R.color.realWhite));
        boxTxtPaint.setStrokeWidth(2);
        boxTxtPaint.setTextSize(dpToPx(10));

        pIndicate = new Paint();
        colorIndicate = Color.parseColor("#0f9b7c");
        pIndicate = new Paint();
        pIndicate.setColor(colorIndicate);
        pIndicate.setStyle(Paint.Style.FILL);
        pIndicate.setStrokeWidth(2);
        pIndicate.setAntiAlias(true);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // 设置抗锯齿
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextSize(xytextsize);

        scalePaint = new Paint();
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setAntiAlias(true);
        scalePaint.setStrokeWidth(dpToPx(2));
        scalePaint.setColor(ActivityCompat.getColor(context, R.color.colorFF));

        pInaxle = new Paint();
        pInaxle.setColor(Color.GRAY);
        pGrid = new Paint();
        pGrid.setColor(ActivityCompat.getColor(getContext(), R.color.fontgray));

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(1f);
        dashPaint.setColor(ActivityCompat.getColor(context, R.color.colorFF));
        // Dashes of 5 px on and 5 px off, with the pattern shifted by 1 px.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        dashPaint.setPathEffect(effects);
        dashPaint.setAlpha(100);

        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(Color.RED);
        rectPaint.setStrokeWidth(1f);

        textPaint = new TextPaint();
        textPaint.setARGB(255, 0, 0, 0);
        textPaint.setTextSize(xytextsize);
        textPaint.setColor(ActivityCompat.getColor(context, R.color.white));
        textPaint.setAntiAlias(true);
    }

    private void initData() {
        yTitle = getResources().getString(R.string.time);

        // Index order is the bar order from the base: colors[0] paints meditation at the bottom
        // and colors[4] the extreme-sport top.
        colors[0] = ActivityCompat.getColor(context, R.color.heart1);
        colors[1] = ActivityCompat.getColor(context, R.color.heart2);
        colors[2] = ActivityCompat.getColor(context, R.color.heart3);
        colors[3] = ActivityCompat.getColor(context, R.color.heart4);
        colors[4] = ActivityCompat.getColor(context, R.color.heart5);
        paintList = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(colors[i]);
            mPaint.setStrokeWidth(2);
            paintList.add(mPaint);
        }

        lableSize = getContext().getResources().getDimensionPixelSize(R.dimen.font_S);
        lableSize1 = getContext().getResources().getDimensionPixelSize(R.dimen.steps_text);
        padLeft = getContext().getResources().getDimensionPixelSize(R.dimen.txtPadding);
        padRight = getContext().getResources().getDimensionPixelSize(R.dimen.padding_right);
        padBot = dpToPx(8);
        // Default y ceiling of 5 h in seconds, used until setData picks a bracket.
        maxTime = 5 * 60 * 60;
    }

    /**
     * 获取字符的占用空间大小
     *
     * @param text 文本
     * @param area 画笔
     * @return Rect
     */
    private Rect getTextBounds(String text, Paint area) {

        // Null or empty text yields null instead of an empty Rect, so callers that read width() or
        // height() must pass non-empty text; canvasBox checks the level strings with
        // TextUtils.isEmpty before measuring them.
        Rect bounds = new Rect();
        // 不为空，则重新计算长度
        if (text != null && !text.isEmpty()) {
            area.getTextBounds(text, 0, text.length(), bounds);
        } else {
            bounds = null;
        }
        return bounds;

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bounds of "000" set the room left of the y axis and the text height used to place
        // labels.
        textWdith = (float) getTextBounds("000", labelPaint).width();
        textHeight = (float) getTextBounds("000", labelPaint).height();
        padTop = 50;
        // Example: padLeft 30, textWdith 40 and 4 dp = 11 px at density 2.75 give XPoint = 81.
        XPoint = padLeft + textWdith + (float) dpToPx(4);
        // height comes from onMeasure, which runs before layout; the strip below the axis, padBot
        // plus one text height, holds the x labels.
        YPoint = height - padBot - textHeight;
        // The x axis ends padRight short of the right edge; the y axis spans from padTop (50 px)
        // down to YPoint.
        XLength = width - XPoint - padRight;
        YLength = YPoint - padTop;
        Rect boxRect = getTextBounds("00:00:00", boxTxtPaint);
        boxRectWidth = boxRect.width();
        // Only the first layout sets the indicator half a sample box right of the origin. Later
        // layouts keep the touched position, unless a new size rescales the data below, which
        // puts it on the selected column.
        if (isfirstIndicate) {
            isfirstIndicate = false;
            xTuch = XPoint + boxRectWidth / 2;
        }
        // Data set before this layout was scaled to the old lengths: scale it to these.
        if (changed && dataMap != null) {
            setData(dataMap, xLabels, xValue);
        }
    }

    /**
     * 设置数据
     *
     * @param dataMap 各时段的心率区间数据
     * @param xLabels x轴标签
     * @param xValue  x轴各时段
     */
    public void setData(Map<Integer, HeartLevelInfo> dataMap, Map<Integer, String> xLabels, List<Integer> xValue) {
        // dataMap must be non-null because its size is read below; xLabels must be non-null
        // whenever xValue is, since canvasColumnar reads it without a check.
        this.xLabels = xLabels;
        this.dataMap = dataMap;
        this.xValue = xValue;

        // An empty map leaves countTime at 0, which lands in the 5 h bracket.
        long countTime = dataMap.size() == 1 ? dataMap.values().iterator().next().getCountTime() : 0;
        // Values are copied into a list so the loop below can compare neighbours by index.
        List<HeartLevelInfo> info = new ArrayList<>();
        Set<Integer> set = dataMap.keySet();
        for (Integer in : set) {
            info.add(dataMap.get(in));
        }
        // Only the largest count time is kept, so the unspecified key order of the map does not
        // matter. With a single entry the loop body never runs, so countTime starts as its count
        // time.
        for (int i = 1; i < info.size(); i++) {
            if (info.get(i).getCountTime() > info.get(i - 1).getCountTime()) {
                if (countTime < info.get(i).getCountTime()) {
                    countTime = info.get(i).getCountTime();
                }
            } else {
                if (countTime < info.get(i - 1).getCountTime()) {
                    countTime = info.get(i - 1).getCountTime();
                }
            }
        }
        // maxTime is only ever set to one of these brackets, 5 h (18000 s) at or below 5 h.
        // Example: 9.5 h = 34200 s is above 8 h, so maxTime = 39600 s and the labels run "0" to
        // "11".
        if (countTime > 20 * 3600) {
            maxTime = 24 * 3600;
        } else if (countTime > 17 * 3600) {
            maxTime = 20 * 3600;
        } else if (countTime > 14 * 3600) {
            maxTime = 17 * 3600;
        } else if (countTime > 11 * 3600) {
            maxTime = 14 * 3600;
        } else if (countTime > 8 * 3600) {
            maxTime = 11 * 3600;
        } else if (countTime > 5 * 3600) {
            maxTime = 8 * 3600;
        } else {
            maxTime = 5 * 3600;
        }

        YLabel.clear();
        // YLength comes from onLayout. If this runs before the first layout, the field default of
        // 720 is used until onLayout calls this again. Units are pixels per second, because the y
        // labels are whole hours multiplied by 3600.
        YScale = YLength / maxTime;
        for (int i = 0; i <= maxTime / 3600; i++) {
            YLabel.add(String.valueOf(i));
        }

        if (xValue != null) {
            // Columns sit at XPoint + i * XScale, so the first is on the y axis and the last at
            // the right end of the x axis. Example: XLength 900 with 31 slots gives XScale 30.
            XScale = XLength / (xValue.size() - 1);
            columnarWidth = XScale * 2f;
            // Bars are drawn as lines, so this stroke width is the bar width.
            rectPaint.setStrokeWidth(columnarWidth);
        }
        // Moves the indicator onto the selected column under the new scale.
        xTuch = XPoint + selectIndex * XScale;
        // postInvalidate queues a redraw and may be called off the UI thread.
        postInvalidate();
    }

    /**
     * Copies the keys to an array and sorts them in natural Integer order, so element 0 is the
     * smallest key. A null map gives null; an empty map has no element 0, so the access throws.
     */
    public static Object getMinKey(Map<Integer, String> map) {
        if (map == null) {
            return null;
        }
        Set<Integer> set = map.keySet();
        Object[] obj = set.toArray();
        Arrays.sort(obj);
        return obj[0];
    }

    /**
     * 绘制竖着的字体
     *
     * @param canvas 传canvas
     * @param text   文本
     * @param x      x轴起始点坐标
     * @param y      y轴起始点坐标
     * @param paint  画笔
     * @param angle  旋转角度
     */
    private void drawVerticalText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
        // Rotates about the text's own anchor and rotates back afterwards, so later drawing on the
        // shared canvas is not turned; with -90 the text reads bottom to top.
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Kept so the helpers can draw without a parameter. The order matters: the indicator and
        // boxes drawn last sit on top of the grid and bars.
        this.canvas = canvas;
        canvasTitle();
        canvasTxt();
        canvasLine();
        canvasColumnar();
        canvasBox();
    }

    /**
     * y轴标题绘制
     */
    private void canvasTitle() {
        // Rotated -90° about a point halfway down the plot height, just right of padLeft.
        drawVerticalText(canvas, yTitle, padLeft + textWdith / 5, (YPoint - padTop) / 2 + textWdith / 2, labelPaint, -90);
    }

    /**
     * 绘制y轴刻度线、刻度文字和x轴线
     */
    private void canvasLine() {
        //画x,y轴上的数字
        scalePaint.setStrokeWidth(dpToPx(2));
        //y轴刻度

        for (int i = 0; i < YLabel.size(); i++) {
            // Only even hours get a grid line and a label. Label i stands for i hours, drawn i *
            // 3600 s * YScale above the origin. Example: YScale = 600 / 28800 puts hour 2 at 150
            // px above YPoint.
            if ((Integer.parseInt(YLabel.get(i)) % 2) == 0) {
                canvas.drawLine(XPoint, YPoint - YScale * i * 3600, XPoint + XLength, YPoint - YScale * i * 3600, pGrid);
                int textYwidth = getTextBounds(YLabel.get(i), labelPaint).width();
                // Right-aligned 6 dp left of the axis and shifted down by half a text height so
                // the text centres on its line.
                canvas.drawText(YLabel.get(i), XPoint - textYwidth - dpToPx(6), YPoint - YScale * i * 3600 + textHeight / 2, labelPaint);
            }
        }
        //x轴线
        canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, pInaxle);
    }

    private void canvasColumnar() {
        if (xValue != null) {
            for (int i = 0; i < xValue.size(); i++) {
                paint.setTextSize(lableSize1);
                paint.setColor(Color.WHITE);
                // Columns without a label entry are skipped entirely, bar included.
                if (xLabels.containsKey(i)) {
                    int textXwidth = getTextBounds(xLabels.get(i), labelPaint).width();
                    // With more than seven labels, labels containing ':' are dropped and only
                    // numeric labels divisible by 5 are drawn; every other label in this branch
                    // must parse as an integer.
                    if (xLabels.size() > 7) {
                        scalePaint.setStrokeWidth(dpToPx(1));
                        if (!xLabels.get(i).contains(":")) {
                            if ((Integer.parseInt(xLabels.get(i)) % 5) == 0) {
                                scalePaint.setStrokeWidth(dpToPx(2));
                                // The text is centred under its column, one text height plus 4 dp
                                // below the axis.
                                canvas.drawText(xLabels.get(i), XPoint + i * XScale - textXwidth / 2, YPoint + textHeight + dpToPx(4), labelPaint);
                            }
                        }
                    } else {
                        scalePaint.setStrokeWidth(dpToPx(2));
                        canvas.drawText(xLabels.get(i), XPoint + i * XScale - textXwidth / 2, YPoint + textHeight + dpToPx(4), labelPaint);
                    }

                    HeartLevelInfo heartLevelInfo = dataMap.get(i);
                    //按心率区间分段画柱
                    if (heartLevelInfo == null) {
                        continue;
                    }
                    if (heartLevelInfo.getCountTime() <= 0) {
                        continue;
                    }
                    // The three lower segments stack up from the axis in meditation, warm-up,
                    // fat-burning order; each y is YPoint minus seconds times YScale.
                    rectPaint.setColor(colors[0]);
                    canvas.drawLine(XPoint + i * XScale, YPoint, XPoint + i * XScale, YPoint - heartLevelInfo.getMeditation() * YScale, rectPaint);
                    rectPaint.setColor(colors[1]);
                    canvas.drawLine(XPoint + i * XScale, YPoint - heartLevelInfo.getMeditation() * YScale, XPoint + i * XScale, YPoint - (heartLevelInfo.getMeditation() + heartLevelInfo.getWarmUp()) * YScale, rectPaint);
                    rectPaint.setColor(colors[2]);
                    canvas.drawLine(XPoint + i * XScale, YPoint - (heartLevelInfo.getMeditation() + heartLevelInfo.getWarmUp()) * YScale, XPoint + i * XScale, YPoint - (heartLevelInfo.getMeditation() + heartLevelInfo.getWarmUp() + heartLevelInfo.getFatBurning()) * YScale, rectPaint);
                    // The upper two segments are measured down from the count time, so they meet
                    // the lower three only when the five zone times add up to it. Example: 600,
                    // 1200, 900, 300 and 0 s with a count of 3000 s give 0–600, 600–1800,
                    // 1800–2700, 2700–3000 and an empty top segment.
                    rectPaint.setColor(colors[3]);
                    canvas.drawLine(XPoint + i * XScale, YPoint - (heartLevelInfo.getCountTime() - heartLevelInfo.getExtremeSport() - heartLevelInfo.getHeartExercise()) * YScale, XPoint + i * XScale, YPoint - (heartLevelInfo.getCountTime() - heartLevelInfo.getExtremeSport()) * YScale, rectPaint);
                    rectPaint.setColor(colors[4]);
                    canvas.drawLine(XPoint + i * XScale, YPoint - (heartLevelInfo.getCountTime() - heartLevelInfo.getExtremeSport()) * YScale, XPoint + i * XScale, YPoint - heartLevelInfo.getCountTime() * YScale, rectPaint);
                }
            }
        }

    }


    /**
     * 绘制点击方框的文字内容
     */
    private void canvasBox() {
        // The 4 dp gap between the indicator and the zone box, bridged by a short connector line.
        int line = dpToPx(4);
        // Nothing is drawn, not even the indicator, until data is set and the selected index has
        // an entry.
        if (xValue != null && xValue.size() > 0 && dataMap != null && dataMap.containsKey(selectIndex)) {

            // The indicator runs from the axis to the top of the view, behind the boxes drawn
            // next.
            canvas.drawLine(xTuch, YPoint, xTuch, 0, pIndicate);

            HeartLevelInfo info = dataMap.get(selectIndex);
            // Refreshes levels for the selected entry before they are measured.
            getBoxTxt(info);
            int pad = dpToPx(4);
            String date = TimeUtil.format(info.getDate(), "yy-MM-dd");
            int dateWidth = getTextBounds(date, boxTxtPaint).width();
            int dateHeight = getTextBounds(date, boxTxtPaint).height();
            Map<Integer, Rect> rectList = new HashMap<>();
            int levelCountHight = 0;
            int maxWidth = 0;
            // Compares each adjacent pair of level widths and keeps the larger of the pair when it
            // exceeds maxWidth; empty levels count as 0.
            for (int i = 1; i < levels.length; i++) {
                int width1 = 0;
                int width2 = 0;
                if (!TextUtils.isEmpty(levels[i - 1])) {
                    width1 = getTextBounds(levels[i - 1], boxTxtPaint).width();
                }
                if (!TextUtils.isEmpty(levels[i])) {
                    width2 = getTextBounds(levels[i], boxTxtPaint).width();
                }

                if (width2 > width1) {
                    if (width2 > maxWidth) {
                        maxWidth = width2;
                    }
                } else if (width2 < width1) {
                    if (width1 > maxWidth) {
                        maxWidth = width1;
                    }
                }

            }
            // Overwrites the field, so the first-move window in onTouchEvent follows this width
            // too.
            boxRectWidth = maxWidth;
            // Only non-empty levels are measured; their total height sizes the zone box and their
            // bounds place each line.
            for (int i = 0; i < levels.length; i++) {
                if (!TextUtils.isEmpty(levels[i])) {
                    levelCountHight += getTextBounds(levels[i], boxTxtPaint).height();
                    rectList.put(i, getTextBounds(levels[i], boxTxtPaint));
                }
            }
            // The date box sits at the top of the view; the zone box starts 8 dp below it and is
            // padded by pad above and below.
            dateTop = 0;
            dateBottom = dateTop + (dateHeight + pad * 2);
            bpmTop = dateBottom + dpToPx(8);
            bpmBottom = bpmTop + levelCountHight + pad * 2;
            // Three placements. Near the left end, the date box starts at the indicator and the
            // zone box sits to its right. If the zone box would cross the right end of the x axis,
            // both boxes go to the left. Otherwise the date box is centred on the indicator and
            // the zone box goes right. Example: XPoint 81 and dateWidth 100 select the first case
            // for any xTuch below 131.
            if (xTuch < XPoint + dateWidth / 2) {
                canvas.drawRoundRect(new RectF(xTuch, dateTop, xTuch + dateWidth + pad * 2, dateBottom), 5, 5, boxPaint);
                canvas.drawText(date, xTuch + pad, dateTop + dateHeight + pad, boxTxtPaint);
                // The zone box and its connector appear only when at least one zone has time.
                if (levelCountHight > 0) {
                    canvas.drawRoundRect(new RectF(xTuch + line, bpmTop, xTuch + line + boxRectWidth + pad * 2, bpmBottom), 5, 5, boxPaint);

                    int tempHight = 0;
                    for (int i = 0; i < levels.length; i++) {
                        if (rectList.containsKey(i)) {
                            // Each baseline sits one line height below the lines already drawn, so
                            // the box lists the top zone first.
                            canvas.drawText(levels[i], xTuch + line + pad, bpmTop + rectList.get(i).height() + tempHight + pad, boxTxtPaint);
                            tempHight += rectList.get(i).height();
                        }
                    }
                    // The connector runs at the zone box's vertical middle, from the indicator to
                    // the box edge.
                    canvas.drawLine(xTuch, bpmTop + (bpmBottom - bpmTop) / 2, xTuch + line, bpmTop + (bpmBottom - bpmTop) / 2, pIndicate);
                }
            } else if (xTuch + boxRectWidth + line * 2 > XPoint + XLength) {
                // Mirror of the left case: both boxes end at the indicator.
                canvas.drawRoundRect(new RectF(xTuch - pad * 2 - dateWidth, dateTop, xTuch, dateBottom), 5, 5, boxPaint);
                canvas.drawText(date, xTuch - dateWidth - pad, dateTop + dateHeight + pad, boxTxtPaint);
                if (levelCountHight > 0) {
                    canvas.drawRoundRect(new RectF(xTuch - line - boxRectWidth - pad * 2, bpmTop, xTuch - line, bpmBottom), 5, 5, boxPaint);
                    int tempHight = 0;
                    for (int i = 0; i < levels.length; i++) {
                        if (rectList.containsKey(i)) {
                            canvas.drawText(levels[i], xTuch - line - pad - boxRectWidth, bpmTop + rectList.get(i).height() + tempHight + pad, boxTxtPaint);
                            tempHight += rectList.get(i).height();
                        }
                    }
                    canvas.drawLine(xTuch, bpmTop + (bpmBottom - bpmTop) / 2, xTuch - line, bpmTop + (bpmBottom - bpmTop) / 2, pIndicate);
                }
            } else {
                // The date box is centred on the indicator, and the zone box goes to the right as
                // in the first case.
                canvas.drawRoundRect(new RectF(xTuch - pad - dateWidth / 2, dateTop, xTuch + dateWidth / 2 + pad, dateBottom), 5, 5, boxPaint);
                canvas.drawText(date, xTuch - dateWidth / 2, dateTop + dateHeight + pad, boxTxtPaint);
                if (levelCountHight > 0) {
                    canvas.drawRoundRect(new RectF(xTuch + line, bpmTop, xTuch + line + boxRectWidth + pad * 2, bpmBottom), 5, 5, boxPaint);
                    int tempHight = 0;
                    for (int i = 0; i < levels.length; i++) {
                        if (rectList.containsKey(i)) {
                            canvas.drawText(levels[i], xTuch + line + pad, bpmTop + rectList.get(i).height() + tempHight + pad, boxTxtPaint);
                            tempHight += rectList.get(i).height();
                        }
                    }
                    canvas.drawLine(xTuch, bpmTop + (bpmBottom - bpmTop) / 2, xTuch + line, bpmTop + (bpmBottom - bpmTop) / 2, pIndicate);
                }
            }
        }
    }

    private void getBoxTxt(HeartLevelInfo heartLevelInfo) {
        int medTime = heartLevelInfo.getMeditation();
        int warmTime = heartLevelInfo.getWarmUp();
        int fatTime = heartLevelInfo.getFatBurning();
        int heartTime = heartLevelInfo.getHeartExercise();
        int extremeTime = heartLevelInfo.getExtremeSport();
        // Filled in reverse zone order so the box lists the extreme-sport line first; a zero
        // duration yields an empty string, which canvasBox skips.
        levels[4] = (medTime == 0) ? "" : (getContext().getResources().getStringArray(R.array.heart_type)[0] + ":" + TimeUtil.secndToString3(context, medTime));
        levels[3] = (warmTime == 0) ? "" : (getContext().getResources().getStringArray(R.array.heart_type)[1] + ":" + TimeUtil.secndToString3(context, warmTime));
        levels[2] = (fatTime == 0) ? "" : (getContext().getResources().getStringArray(R.array.heart_type)[2] + ":" + TimeUtil.secndToString3(context, fatTime));
        levels[1] = (heartTime == 0) ? "" : (getContext().getResources().getStringArray(R.array.heart_type)[3] + ":" + TimeUtil.secndToString3(context, heartTime));
        levels[0] = (extremeTime == 0) ? "" : (getContext().getResources().getStringArray(R.array.heart_type)[4] + ":" + TimeUtil.secndToString3(context, extremeTime));
    }

    /**
     * True after the first ACTION_MOVE of a gesture, so the intercept decision is made once per
     * drag; ACTION_UP and ACTION_CANCEL reset it.
     */
    boolean isFirstmoving = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Clamped to the span of the x axis.
                xTuch = event.getX();

                if (xTuch >= XPoint + XLength) {
                    xTuch = XPoint + XLength;
                } else if (xTuch <= XPoint) {
                    xTuch = XPoint;
                }

                if (xTuch < IndicatePosition - 100 && xTuch < IndicatePosition + 100) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                clickAction();
                break;
            case MotionEvent.ACTION_MOVE:
                // Every drag event asks the parent not to take the gesture; on the first move the
                // check below may allow interception again.
                getParent().requestDisallowInterceptTouchEvent(true);
                xTuch = event.getX();

                if (xTuch > XPoint + XLength) {
                    xTuch = XPoint + XLength;
                } else if (xTuch < XPoint + XScale) {
                    xTuch = XPoint + XScale;
                }

                if (!isFirstmoving) {
                    if (xTuch > IndicatePosition - boxRectWidth && xTuch < IndicatePosition + boxRectWidth) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    isFirstmoving = true;
                    Log.e("Tuch2--ismoving", "" + isFirstmoving);
                }
                // xTuch keeps the finger x; only selectIndex snaps to a column.
                clickAction();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isFirstmoving = false;
                // The indicator stays where it was; only the reference for the next gesture's
                // intercept check is reset.
                IndicatePosition = -1;
                invalidate();
                break;

            default:
                break;

        }
        // Returning true for every event, ACTION_DOWN included, makes the view receive the rest of
        // the gesture.
        return true;
    }

    private void clickAction() {
        // 数据尚未设置时只刷新
        if (xValue == null || dataMap == null) {
            invalidate();
            return;
        }
        // Scans columns in ascending order and stops at the first that has data and whose window
        // holds xTuch; the window reaches XScale on either side, since columnarWidth is 2 *
        // XScale. Neighbouring windows overlap, so the lower index wins. Example: XPoint 60,
        // XScale 30 and xTuch 100 miss column 0 (30–90) and select column 1 (60–120), although
        // column 2 (90–150) also holds it. If nothing matches, the previous selection stays.
        for (int i = 0; i < xValue.size(); i++) {
            Log.e("xTuch", "" + xTuch);
            Log.e("xTuch--i", "" + i);
            if (dataMap.containsKey(i)) {
                Log.e("xTuch-xLabels-i", "" + i);
                Log.e("xTuch-value-1", "" + (XPoint + XScale * i - columnarWidth / 2));
                Log.e("xTuch-value-2", "" + (XPoint + XScale * i + columnarWidth / 2));
                if (xTuch > XPoint + XScale * i - columnarWidth / 2 && xTuch < XPoint + XScale * i + columnarWidth / 2) {
                    selectIndex = i;
                    Log.e("xTuch-value-selectIndex", "" + selectIndex);
                    break;
                }
            }
        }
        invalidate();
    }

    private void canvasTxt() {
        // Only configures paint; nothing is drawn here, and canvasColumnar sets the text size and
        // color of paint again.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(lableSize);

        paint.setAlpha(10);
        paint.setColor(Color.WHITE);
    }

    private int padRight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored for onLayout, which derives the origin and axis lengths from them.
        width = measureWidth(widthMeasureSpec);
        height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Determines // 确定视图的高度
     * the height of this view
     *
     * @param measureSpec A measureSpec packed into an int  //需要被构造进一个int类型的度量
     * @return The height of the view, honoring constraints //得出视图的高度
     * from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // AT_MOST ignores the offered size and uses 360 px, EXACTLY uses the offered size, and
        // UNSPECIFIED falls back to 500 px.
        if (specMode == MeasureSpec.AT_MOST) {
            result = 360;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int //需要被构造进一个int类型的度量
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            // Under AT_MOST the width is the current x axis length: the 180 px default before the
            // first layout, and after that the value onLayout derived.
            result = (int) (XLength);
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * 转dp
     *
     * @param dp dp
     * @return int
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero. Example: 3 dp at density 1.5 is 4.5, and adding 0.5 then
        // truncating gives 5 px.
        return (int) (dp * density + (dp >= 0 ? 0.5f : -0.5f));


    }

    /**
     * 转sp
     *
     * @param sp sp
     * @return int
     */
    private int spToPx(int sp) {
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Same rounding with the font scale, so text sizes follow the user's font-size setting.
        return (int) (sp * scaledDensity + (sp >= 0 ? 0.5f : -0.5f));
    }

}
