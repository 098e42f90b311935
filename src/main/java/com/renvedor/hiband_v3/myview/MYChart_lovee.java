/*
 * Draws a one-day chart of per-minute rate readings as a custom view, with two series over
 * gridlines, value labels and 00:00/12:00/24:00 time labels. The timed detail readings are placed
 * by seconds of day, and the second array is spread evenly across the width. setValues stores both
 * series and requests layout. onMeasure fixes the size and calls initData, which finds the value
 * range, turns readings into pixel points and builds both paths. onDraw only renders that
 * precomputed state, and touches highlight the nearest detail reading until the finger lifts.
 */
package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.model.Smartband_loveitem;
import com.renvedor.hiband_v3.utils.MyNumberFormat;
import com.renvedor.hiband_v3.utils.ScreenUtils;
import com.renvedor.hiband_v3.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MYChart_lovee extends View implements View.OnTouchListener {
	public static String Tag = "MYChart7";
	/**
	 * Used only to size itemWidth, the touch hit width: the plot width split into 239 equal gaps.
	 */
	private int itemAllCount = 240;

	private Paint pLine_detail;
	private Paint pLine_half;
	private Paint pLine_dash;
	private Paint pInaxle;
	private Paint pLable;
	private Paint pCircle;
	private int color_inaxle;
	private int color_lable;
	private int color_dash;
	private int[] color_inbg_detail;
	private int[] color_inbg_half;
	private int lable_txt_size;
	private int padLeft;
	private int padRight;
	private int padTop;
	private int padBot;
	private Path path_detail;
	private Path path_half;
	private List<Smartband_loveitem> data_detail;
	private int[] data_half;
	private float max;
	private float min;
	private float itemWidth;
	/**
	 * xTuch is the finger's x, clamped into the plot; showIndicateIndex indexes data_detail and
	 * YPoints_detail for the highlighted reading, or is -1 for none.
	 */
	private float xTuch = -1;
	private int showIndicateIndex = -1;
	/**
	 * Screen points that run parallel to data_detail and data_half and are rebuilt by initData.
	 * They stay null until the first measure, which onDraw and onTouch treat as not laid out yet.
	 */
	private PointF[] YPoints_detail;
	private PointF[] YPoints_half;
	private int width;
	private int height;

	public MYChart_lovee(Context context) {
		super(context);
		init();
	}

	public MYChart_lovee(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MYChart_lovee(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null == YPoints_detail) {
			return;
		}
		int wlineCount = 2;
		// With height 400 and both paddings 30, intervalY is 170, so gridlines sit at y 30 and 200
		// and the axis at 370.
		int intervalY = (height - padTop - padBot) / wlineCount;
		canvas.drawLine(padLeft, height - padBot, width - padRight, height - padBot, pInaxle);
		for (int i = 0; i < wlineCount; i++) {
			canvas.drawLine(padLeft, i * intervalY + padTop, width - padRight, i * intervalY + padTop, pInaxle);
		}

		// Holds wlineCount + 1 labels, so changing wlineCount needs this size changed too.
		int[] lables = new int[3];
		for (int i = 0; i <= wlineCount; i++) {
			// Labels run from min through the midpoint to max.
			lables[i] = MyNumberFormat.toInt((max - min) / wlineCount * i + min);
		}

		for (int i = 0; i <= wlineCount; i++) {
			// Reversed so the top gridline shows max; half the text size added to the baseline
			// roughly centres each label on its line.
			canvas.drawText(lables[wlineCount - i] + "", 0, i * intervalY + padTop + lable_txt_size / 2, pLable);
		}

		String timLabel = "";
		float timeWidth;

		timLabel = "00:00";
		// The width of "00:00" is reused to place the other two labels, which have the same
		// character count.
		timeWidth = pLable.measureText(timLabel);
		canvas.drawText(timLabel, padLeft, height - padBot + lable_txt_size * 4 / 3, pLable);
		timLabel = "12:00";
		canvas.drawText(timLabel, (width - timeWidth) / 2, height - padBot + lable_txt_size * 4 / 3, pLable);
		timLabel = "24:00";
		canvas.drawText(timLabel, width - timeWidth - padRight, height - padBot + lable_txt_size * 4 / 3, pLable);
		canvas.drawPath(path_detail, pLine_detail);
		canvas.drawPath(path_half, pLine_half);

		// Only values above 1 get a dot, matching the gap rule used for path_half.
		for (int i = 0; i < data_half.length; i++) {
			if (data_half[i] > 1) {
				canvas.drawCircle(YPoints_half[i].x, YPoints_half[i].y, 3, pCircle);
			}
		}
		if (showIndicateIndex != -1) {
			canvas.drawLine(xTuch, padTop, xTuch, height - padBot, pLine_dash);
			String txt = TimeUtil.secondToString(data_detail.get(showIndicateIndex).getSeconds()) + "("
					+ data_detail.get(showIndicateIndex).getLove() + "次/分)";
			float txtWidth = pLable.measureText(txt);

			// The reading text goes left of the dashed line, offset by 4/3 of its width, when that
			// clears padLeft; otherwise it goes to the right of the line.
			if (YPoints_detail[showIndicateIndex].x - txtWidth * 4 / 3 > padLeft) {
				canvas.drawText(txt, YPoints_detail[showIndicateIndex].x - txtWidth * 4 / 3, padTop + lable_txt_size,
						pLable);
			} else {
				canvas.drawText(txt, YPoints_detail[showIndicateIndex].x + txtWidth / 3, padTop + lable_txt_size,
						pLable);
			}

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = measureWidth(widthMeasureSpec);
		height = measureHeight(heightMeasureSpec);
		// Replaces the measured height with a quarter of the screen height, whatever the parent
		// allows.
		height = ScreenUtils.getScreenHeight(getContext()) / 4;
		setMeasuredDimension(width, height);
		// Points depend on width and height, so they are recomputed after every measure.
		initData();
	}

	public void setValues(List<Smartband_loveitem> data_detail, int[] data_half) {
		this.data_detail = data_detail;
		this.data_half = data_half;
		// requestLayout rather than invalidate, so onMeasure runs and initData rebuilds the points
		// from the new data.
		requestLayout();
	}

	private void init() {
		setOnTouchListener(this);
		color_inaxle = Color.GRAY;
		color_lable = Color.GRAY;
		color_dash = Color.parseColor("#0f9b7c");
		color_inbg_detail = new int[] { Color.parseColor("#FF0000"), Color.parseColor("#9effef") };
		color_inbg_half = new int[] { Color.parseColor("#e1dd6b"), Color.parseColor("#9effef") };
		lable_txt_size = this.getContext().getResources().getDimensionPixelSize(R.dimen.steps_text);
		padTop = lable_txt_size * 3 / 2;
		padBot = padTop;
		padRight = 3 * lable_txt_size / 2;
		padLeft = padRight;
		pLine_detail = new Paint();
		pLine_half = new Paint();
		pLine_dash = new Paint();
		pInaxle = new Paint();
		pLable = new Paint();
		pCircle = new Paint();
		pLine_detail.setStyle(Paint.Style.STROKE);
		pLine_detail.setStrokeWidth(ScreenUtils.dip2px(getContext(), 1.5f));
		pLine_detail.setAntiAlias(true);
		pLine_half.setStyle(Paint.Style.STROKE);
		pLine_half.setStrokeWidth(4);
		pLine_half.setAntiAlias(true);
		pLine_dash.setColor(color_dash);
		pLine_dash.setStyle(Paint.Style.FILL);
		pLine_dash.setStrokeWidth(2);
		pLine_dash.setTextSize(lable_txt_size);
		pLine_dash.setAntiAlias(true);
		// Dashes of 16 px separated by gaps of 16 px.
		PathEffect effects = new DashPathEffect(new float[] { 16, 16 }, 1);
		pLine_dash.setPathEffect(effects);
		pInaxle.setColor(color_inaxle);
		pLable.setColor(color_lable);
		pLable.setTextSize(lable_txt_size);
		pLable.setAntiAlias(true);
		pCircle.setColor(Color.parseColor("#6CC4BB"));
		pCircle.setAntiAlias(true);
		path_detail = new Path();
		path_half = new Path();
		data_detail = new ArrayList<Smartband_loveitem>();
		data_half = new int[0];
	}

	void initData() {

		// Vertical gradients spanning the full view height, so the line colour follows its y
		// position.
		Shader shader_line_detail = new LinearGradient(0, 0, 0, height, color_inbg_detail, null, Shader.TileMode.CLAMP);
		Shader shader_line_half = new LinearGradient(0, 0, 0, height, color_inbg_half, null, Shader.TileMode.CLAMP);
		pLine_detail.setShader(shader_line_detail);
		pLine_half.setShader(shader_line_half);

		max = 0;
		min = max;
		if (null != data_detail) {
			for (Smartband_loveitem item : data_detail) {
				if (max < item.getLove()) {
					max = item.getLove();
				}
				// min tracks the smallest positive reading, but while it is 0 any reading replaces
				// it. For loves 0, 70, 65, min goes 0, 70, 65 and max ends at 70.
				if (0 == min || (item.getLove() > 0 && min > item.getLove())) {
					min = item.getLove();
				}
			}
		} else {
			data_detail = new ArrayList<Smartband_loveitem>();
		}
		if (null != data_half) {
			for (int item : data_half) {
				if (max < item) {
					max = item;
				}
				// Half values above 1 can only lower a min that is already nonzero, since min >
				// item fails while min is 0.
				if (item > 1 && min > item) {
					min = item;
				}
			}
		} else {
			data_half = new int[0];
		}
		// Without any positive value the axis falls back to a 50..100 range.
		if (max == 0) {
			max = 100;
			min = 50;
		}
		// Leaves a margin of 5 below the lowest reading.
		if (min > 5) {
			min -= 5;
		}
		max = MyNumberFormat.tobigInt(max);
		YPoints_detail = new PointF[data_detail.size()];
		// Pixels per value unit between the bottom axis and padTop.
		float scal = (height - padTop - padBot) / (max - min);// 比例
		itemWidth = (float) (width - padLeft - padRight) / (itemAllCount - 1);
		// 计算下层坐标点
		for (int i = 0; i < data_detail.size(); i++) {
			Smartband_loveitem item = data_detail.get(i);
			// Seconds of day map linearly across the plot, so 43200 lands at its centre.
			float x = item.getSeconds() / (float) 86400 * (width - padLeft - padRight) + padLeft;
			// The y axis is inverted: min sits on the bottom axis and max at padTop.
			YPoints_detail[i] = new PointF(x, (int) (height - (item.getLove() - min) * scal - padBot));
		}
		// 计算上层坐标点
		YPoints_half = new PointF[data_half.length];
		itemWidth = (float) (width - padLeft - padRight) / (itemAllCount - 1);
		for (int i = 0; i < data_half.length; i++) {
			// Uses i / length, so the last element lands one step short of the right edge.
			float x = (float) i / data_half.length * (width - padLeft - padRight) + padLeft;
			YPoints_half[i] = new PointF(x, (int) (height - (data_half[i] - min) * scal - padBot));
		}
		// 画下层曲线
		path_detail.reset();
		PointF last = null;
		for (int i = 0; i < YPoints_detail.length; i++) {
			if (data_detail.get(i).getLove() == 0)// 在时间段内无数据则归0
			{
				last = null;
			} else {
				// A jump of more than 6 minutes from the previous sample starts a new segment.
				// Item i-1 was plotted here because last is non-null.
				if (null != last && data_detail.get(i).getSeconds() - data_detail.get(i - 1).getSeconds() > 6 * 60) {
					last = null;
				}
				if (null == last) {
					path_detail.moveTo(YPoints_detail[i].x, YPoints_detail[i].y);
				} else {
					path_detail.lineTo(YPoints_detail[i].x, YPoints_detail[i].y);
				}
				last = YPoints_detail[i];
			}
		}
		// 画上层曲线
		path_half.reset();
		last = null;
		for (int i = 0; i < YPoints_half.length; i++) {
			// Values of 1 or less break the upper line, just as zero readings break the lower one.
			if (data_half[i] <= 1)// 无数据则归1
			{
				last = null;
			} else {
				if (null == last) {
					path_half.moveTo(YPoints_half[i].x, YPoints_half[i].y);
				} else {
					path_half.lineTo(YPoints_half[i].x, YPoints_half[i].y);
				}
				last = YPoints_half[i];
			}
		}
		invalidate();
	}

	private int measureHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int val = MeasureSpec.getSize(measureSpec);
		// 500 is kept for UNSPECIFIED mode.
		int result = 500;
		if (mode == MeasureSpec.AT_MOST) {
			result = val;
		} else if (mode == MeasureSpec.EXACTLY) {
			result = val;
		}
		return result;
	}

	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int val = MeasureSpec.getSize(measureSpec);
		int result = 500;
		if (mode == MeasureSpec.AT_MOST) {
			result = val;
		} else if (mode == MeasureSpec.EXACTLY) {
			result = val;
		}
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (null == YPoints_detail) {
			return true;
		}
		// Locks on the view itself while the touch state is updated.
		synchronized (MYChart_lovee.this) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xTuch = event.getX();
				// Keeps the indicator inside the plot area.
				if (xTuch > width - padRight) {
					xTuch = width - padRight;
				} else if (xTuch <= padLeft) {
					Log.e("wqs", padLeft + "=====" + width);
					xTuch = padLeft;
				}
				// Picks the first point within half an itemWidth of the finger. Each miss resets
				// the index, so it ends at -1 when nothing is hit.
				for (int i = 0; i < YPoints_detail.length; i++) {
					if (xTuch < (YPoints_detail[i].x + itemWidth / 2)
							&& xTuch > (YPoints_detail[i].x - itemWidth / 2)) {
						showIndicateIndex = i;
						break;
					} else {
						showIndicateIndex = -1;
					}
				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// The net effect of this line and the next is that xTuch becomes the event x.
				xTuch += event.getX() - xTuch;
				xTuch = event.getX();
				if (xTuch > width - padRight) {
					xTuch = width - padRight;
				} else if (xTuch <= padLeft) {
					Log.e("wqs", padLeft + "=====" + width);
					xTuch = padLeft;
				}
				for (int i = 0; i < YPoints_detail.length; i++) {

					if (xTuch < (YPoints_detail[i].x + itemWidth / 2)
							&& xTuch > (YPoints_detail[i].x - itemWidth / 2)) {
						showIndicateIndex = i;
						break;
					} else {
						showIndicateIndex = -1;
					}
				}
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Lifting or cancelling the touch hides the indicator.
				showIndicateIndex = -1;
				invalidate();
				break;
			}

		}

		// Consuming every event keeps MOVE and UP events coming after DOWN.
		return true;
	}
}
