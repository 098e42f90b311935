package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.utils.TimeUtil;

/**
 * Sleep per day for a week or a month: one bar of total sleep per day with its deep part drawn
 * over the bottom of it. A touch shows the day's date with its total and deep sleep.
 */
public class MYHistogram_sleepdays extends View implements View.OnTouchListener {
	private Paint pInaxle, pLable, pBar_total, pBar_deep, pLine_dash, pBox, boxTxtPaint;
	private String[] data_x, dates;
	private int[] data_total, data_deep;
	private float max, xTuch = -1;
	private float[] xPoints;
	private float itemWidth, barWidth;
	private int padLeft, padTop, padRight, padBot, width, height;
	public static String Tag = "MYHistogram_sleepdays";
	private int lable_txt_size;
	private int showIndicateIndex = -1;

	public MYHistogram_sleepdays(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (xPoints == null)
			return;
		// 坐标系，y轴分2等分，标签以小时计
		int yDistance = (height - padTop - padBot) / 2;
		canvas.drawLine(padLeft, height - padBot, width - padRight, height - padBot, pInaxle);
		for (int i = 0; i < 2; i++) {
			canvas.drawLine(padLeft, i * yDistance + padTop, width - padRight, i * yDistance + padTop, pInaxle);
		}
		for (int i = 0; i <= 2; i++) {
			String lable = (int) (max / 60 / 2 * (2 - i)) + "h";
			canvas.drawText(lable, 0, i * yDistance + padTop + lable_txt_size / 2, pLable);
		}
		// Bars: total from the axis up, deep over its lower part.
		float scal = (height - padTop - padBot) / max;
		for (int i = 0; i < xPoints.length; i++) {
			float left = xPoints[i] - barWidth / 2;
			float right = xPoints[i] + barWidth / 2;
			if (data_total[i] > 0)
				canvas.drawRect(left, height - padBot - data_total[i] * scal, right, height - padBot, pBar_total);
			if (data_deep[i] > 0)
				canvas.drawRect(left, height - padBot - data_deep[i] * scal, right, height - padBot, pBar_deep);

			// A month only labels every fifth day so the labels do not overlap.
			if (xPoints.length < 28 || (i + 1) % 5 == 0) {
				float x_width = pLable.measureText(data_x[i]) / 2.0f;
				canvas.drawText(data_x[i], xPoints[i] - x_width, height - padBot + 4 * lable_txt_size / 3, pLable);
			}
		}
		// 选中标记
		if (showIndicateIndex != -1) {
			canvas.drawLine(xTuch, padTop, xTuch, height - padBot, pLine_dash);
			String txt = TimeUtil.format(dates[showIndicateIndex], "yyyyMMdd", "MM.dd") + "("
					+ TimeUtil.secndToString4(getContext(), data_total[showIndicateIndex]) + "/"
					+ TimeUtil.secndToString4(getContext(), data_deep[showIndicateIndex]) + ")";
			float txtWidth = boxTxtPaint.measureText(txt);
			int pad = lable_txt_size / 3;
			// The box sits left of the line unless it would cross padLeft.
			float left = xTuch - txtWidth - 2 * pad;
			if (left < padLeft)
				left = xTuch;
			canvas.drawRoundRect(new RectF(left, 0, left + txtWidth + 2 * pad, lable_txt_size + 2 * pad), 4, 4, pBox);
			canvas.drawText(txt, left + pad, lable_txt_size + pad - boxTxtPaint.descent() / 2, boxTxtPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = measureSize(widthMeasureSpec);
		height = measureSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		initData();
	}

	/**
	 * @param data_x     底部标签, one per day
	 * @param dates      the days as yyyyMMdd, shown by the touch indicator
	 * @param data_total total sleep per day in minutes
	 * @param data_deep  deep sleep per day in minutes
	 */
	public void setValues(String[] data_x, String[] dates, int[] data_total, int[] data_deep) {
		this.data_x = data_x;
		this.dates = dates;
		this.data_total = data_total;
		this.data_deep = data_deep;
		showIndicateIndex = -1;
		// Bars are rebuilt in initData, which runs from onMeasure.
		requestLayout();
		invalidate();
	}

	private void init() {
		this.setOnTouchListener(this);
		lable_txt_size = getResources().getDimensionPixelSize(R.dimen.steps_text);
		padTop = padBot = 3 * lable_txt_size / 2;
		padLeft = padRight = 3 * lable_txt_size / 2;

		pInaxle = new Paint();
		pInaxle.setColor(Color.GRAY);
		pLable = new Paint();
		pLable.setColor(Color.GRAY);
		pLable.setTextSize(lable_txt_size);
		pLable.setAntiAlias(true);

		// The sleep colours of MYHistogram_sleepday: light for the total, dark for deep.
		pBar_total = new Paint();
		pBar_total.setAntiAlias(true);
		pBar_total.setColor(Color.parseColor("#5dc9e6"));
		pBar_deep = new Paint();
		pBar_deep.setAntiAlias(true);
		pBar_deep.setColor(Color.parseColor("#2DA5DA"));

		pLine_dash = new Paint();
		pLine_dash.setColor(Color.parseColor("#3ca73b"));
		pLine_dash.setStrokeWidth(2);
		PathEffect effects = new DashPathEffect(new float[] { 16, 16 }, 1);
		pLine_dash.setPathEffect(effects);

		pBox = new Paint();
		pBox.setColor(Color.parseColor("#FF8E00"));
		pBox.setAntiAlias(true);
		boxTxtPaint = new Paint();
		boxTxtPaint.setColor(Color.WHITE);
		boxTxtPaint.setTextSize(lable_txt_size);
		boxTxtPaint.setAntiAlias(true);
	}

	void initData() {
		if (data_total == null)
			return;
		max = 0;
		for (int item : data_total) {
			if (max < item)
				max = item;
		}
		// Rounded up to whole 2 hours so both grid lines fall on whole hours; 8 h when empty.
		max = max == 0 ? 8 * 60 : (float) Math.ceil(max / 120) * 120;
		xPoints = new float[data_total.length];
		itemWidth = (float) (width - padLeft - padRight) / data_total.length;
		barWidth = itemWidth * 3 / 5;
		for (int i = 0; i < data_total.length; i++) {
			xPoints[i] = padLeft + itemWidth * i + itemWidth / 2;
		}
	}

	private int measureSize(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		return 500;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (xPoints == null)
			return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Keeps a scrolling parent from taking the drag, then picks the day like a press.
			getParent().requestDisallowInterceptTouchEvent(true);
		case MotionEvent.ACTION_DOWN:
			xTuch = event.getX();
			if (xTuch > width - padRight)
				xTuch = width - padRight;
			else if (xTuch < padLeft)
				xTuch = padLeft;
			showIndicateIndex = -1;
			for (int i = 0; i < xPoints.length; i++) {
				if (xTuch < xPoints[i] + itemWidth / 2 && xTuch >= xPoints[i] - itemWidth / 2) {
					showIndicateIndex = i;
					break;
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			showIndicateIndex = -1;
			invalidate();
			break;
		}
		return true;
	}
}
