/*
 * Draws a two-series line chart of a "max" and an "avg" integer array over shared x labels, and
 * lets a touch select a point and show its values. setValues stores the arrays and requests
 * layout. onMeasure fixes the size and calls initData, which derives the shared y range, the point
 * coordinates and both paths. onDraw renders them, and onTouch maps the finger's x to a point
 * index and redraws. A value of zero counts as missing: it is left out of the minimum, gets no dot
 * and breaks its line.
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
import com.renvedor.hiband_v3.utils.MyNumberFormat;
import com.renvedor.hiband_v3.utils.ScreenUtils;

public class MYChart_lovedays extends View implements View.OnTouchListener {
	private Paint pLine_avg, pLine_max, pInaxle, pLable, pCircle;
	private PointF YPoints_max[], YPoints_avg[];
	private int[] data_max, data_avg;
	private String[] data_x;
	private float min, max, xTuch = -1;
	private Path path_max, path_avg;
	private int padLeft, padTop, padRight, padBot, width, height;
	public static String Tag = "MYChart7";
	private int color_inaxle, color_lable, lable_txt_size, color_dash;
	private int[] color_inbg_max, color_inbg_avg;
	private Paint pLine_dash;
	/**
	 * -1 means no point is selected and no indicator is drawn; otherwise it indexes the data
	 * arrays.
	 */
	private int showIndicateIndex = -1;
	/**
	 * Horizontal spacing between adjacent points, also used as the hit width when matching a touch
	 * to a point.
	 */
	private float itemWidth;

	public MYChart_lovedays(Context context) {
		super(context);
		init();
	}

	public MYChart_lovedays(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MYChart_lovedays(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (YPoints_max != null) {
			// 画坐标系，y轴分2等分
			int yDistance = (height - padTop - padBot) / 2;
			canvas.drawLine(padLeft, height - padBot, width - padRight, height - padBot, pInaxle);
			for (int i = 0; i < 2; i++) {
				canvas.drawLine(padLeft, i * yDistance + padTop, width - padRight, i * yDistance + padTop, pInaxle);
			}
			// 画标签
			int[] lables = new int[3];
			for (int i = 0; i <= 2; i++) {
				// Labels run from min to max in two equal steps, e.g. min 40 and max 100 give 40,
				// 70, 100.
				lables[i] = MyNumberFormat.toInt((max - min) / 2 * i + min);
			}
			for (int i = 0; i <= 2; i++) {
				// Reversed so the largest label sits on the top line; half the text size is added
				// to the baseline to centre the text on its grid line.
				canvas.drawText(lables[2 - i] + "", 0, i * yDistance + padTop + lable_txt_size / 2, pLable);
			}
			// 画曲线
			canvas.drawPath(path_max, pLine_max);
			canvas.drawPath(path_avg, pLine_avg);
			// 画Y轴点以及底部标签
			for (int i = 0; i < data_max.length; i++) {
				if (data_max[i] > 0)
					canvas.drawCircle(YPoints_max[i].x, YPoints_max[i].y, 6, pCircle);
				if (data_avg[i] > 0) {
					canvas.drawCircle(YPoints_avg[i].x, YPoints_avg[i].y, 6, pCircle);
				}

				// With 28 or more points only indices 4, 9, 14 and so on get a label; each label
				// is centred on its point's x.
				if (data_max.length >= 28) {// 月统计
					if ((i + 1) % 5 == 0) {
						float x_width = pLable.measureText(data_x[i]) / 2.0f;
						canvas.drawText(data_x[i], YPoints_max[i].x - x_width, height - padBot + 4 * lable_txt_size / 3, pLable);
					}
				} else {
					float x_width = pLable.measureText(data_x[i]) / 2.0f;
					canvas.drawText(data_x[i], YPoints_max[i].x - x_width, height - padBot + 4 * lable_txt_size / 3, pLable);
				}
			}
			// 画选中标记
			if (showIndicateIndex != -1) {
				// The dashed line follows the raw touch x, not the snapped point.
				canvas.drawLine(xTuch, padTop, xTuch, height - padBot, pLine_dash);
				// Shows the max value with the avg value in brackets, e.g. "120(80)".
				String txt = data_max[showIndicateIndex] + "(" + data_avg[showIndicateIndex] + ")";
				float width = pLable.measureText(txt);
				// The text goes left of the point by 4/3 of its width when that stays right of
				// padLeft, otherwise right of the point by a third of its width.
				if (YPoints_max[showIndicateIndex].x - 4 * width / 3f > padLeft)
					canvas.drawText(txt, YPoints_max[showIndicateIndex].x - 4 * width / 3f, padTop + lable_txt_size, pLable);
				else
					canvas.drawText(txt, YPoints_max[showIndicateIndex].x + width / 3f, padTop + lable_txt_size, pLable);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = measureWidth(widthMeasureSpec);
		height = measureHeight(heightMeasureSpec);
		// The spec-derived height is overwritten, so the view is always a quarter of the screen
		// height tall.
		height = ScreenUtils.getScreenHeight(getContext()) / 4;
		setMeasuredDimension(width, height);
		// Points depend on width and height, so they are rebuilt on every measure; setValues
		// relies on requestLayout to reach this.
		initData();
	}

	/**
	 * The arrays are indexed together by data_max's index in onDraw and onTouch, so data_avg and
	 * data_x need at least data_max.length entries.
	 */
	public void setValues(int[] data_max, int[] data_avg, String[] data_x) {
		this.data_max = data_max;
		this.data_avg = data_avg;
		this.data_x = data_x;
		requestLayout();
	}

	private void init() {
		this.setOnTouchListener(this);
		color_inaxle = Color.GRAY;
		color_lable = Color.GRAY;
		color_dash = Color.parseColor("#0f9b7c");
		color_inbg_max = new int[] { Color.parseColor("#FF0000"), Color.parseColor("#9effef") };
		color_inbg_avg = new int[] { Color.parseColor("#e1dd6b"), Color.parseColor("#9effef") };
		lable_txt_size = getResources().getDimensionPixelSize(R.dimen.steps_text);
		// Padding on every side is 1.5 times the label text size, e.g. 30 px text gives 45 px.
		padTop = padBot = 3 * lable_txt_size / 2;
		padLeft = padRight = 3 * lable_txt_size / 2;

		pLine_max = new Paint();
		pLine_avg = new Paint();
		pLine_dash = new Paint();
		pInaxle = new Paint();
		pLable = new Paint();
		pCircle = new Paint();

		pLine_max.setStyle(Paint.Style.STROKE);
		pLine_max.setStrokeWidth(ScreenUtils.dip2px(getContext(), 1.5f));
		pLine_max.setAntiAlias(true);

		pLine_avg.setStyle(Paint.Style.STROKE);
		pLine_avg.setStrokeWidth(ScreenUtils.dip2px(getContext(), 2f));
		pLine_avg.setAntiAlias(true);

		pLine_dash.setColor(color_dash);
		pLine_dash.setStrokeWidth(1);
		PathEffect effects = new DashPathEffect(new float[] { 16, 16 }, 1);// 设置虚线的间隔和点的长度
		pLine_dash.setPathEffect(effects);

		pInaxle.setColor(color_inaxle);
		pLable.setColor(color_lable);
		pLable.setTextSize(lable_txt_size);
		pLable.setAntiAlias(true);
		pCircle.setColor(Color.parseColor("#FF0000"));
		pCircle.setAntiAlias(true);

		path_max = new Path();
		path_avg = new Path();
	}

	void initData() {
		// Until setValues has run, YPoints_max stays null, so onDraw draws nothing and onTouch
		// ignores input.
		if (data_avg != null) {

			// Vertical gradients spanning the full view height, each from the first to the second
			// colour of its array.
			Shader shader_line_detail = new LinearGradient(0, 0, 0, height, color_inbg_max, null, Shader.TileMode.CLAMP);
			Shader shader_line_half = new LinearGradient(0, 0, 0, height, color_inbg_avg, null, Shader.TileMode.CLAMP);
			pLine_max.setShader(shader_line_detail);
			pLine_avg.setShader(shader_line_half);

			min = max = data_max[0];
			for (int item : data_max) {
				if (max < item) {
					max = item;
				}
				// Zeros are skipped while searching for the minimum. For {0, 30, 50}, min starts
				// at 0, the first 0 leaves it 0, 30 replaces it because min is 0, and 50 does not.
				if (min == 0 || (item > 0 && min > item)) {
					min = item;
				}
			}

			for (int item : data_avg) {
				if (max < item) {
					max = item;
				}
				if (item > 0 && min > item) {
					min = item;
				}
			}

			// An all-zero data set falls back to a 50 to 100 axis.
			if (max == 0) {
				max = 100;
				min = 50;
			}
			// Lowering min by 5 lifts the lowest nonzero point above the bottom axis.
			if (min > 5) {
				min -= 5;
			}

			// max passes through MyNumberFormat.tobigInt before the scale is derived, so the top
			// label and the scale both use the adjusted value.
			max = MyNumberFormat.tobigInt(max);
			YPoints_max = new PointF[data_max.length];
			// Pixels per data unit, e.g. a 200 px plot with min 25 and max 125 gives 2, so a value
			// of 75 sits 100 px above the bottom axis.
			float scal = (height - padTop - padBot) / (max - min);
			itemWidth = (float) (width - padLeft - padRight) / (YPoints_max.length - 1);

			for (int i = 0; i < data_max.length; i++) {
				// Points are spread evenly, with index 0 at padLeft and the last index at width -
				// padRight.
				float x = (float) i / (data_max.length - 1) * (width - padLeft - padRight) + padLeft;
				float y = height - (data_max[i] - min) * scal - padBot;
				YPoints_max[i] = new PointF(x, y);
			}

			YPoints_avg = new PointF[data_avg.length];
			for (int i = 0; i < data_avg.length; i++) {
				float x = (float) i / (data_avg.length - 1) * (width - padLeft - padRight) + padLeft;
				float y = height - (data_avg[i] - min) * scal - padBot;
				YPoints_avg[i] = new PointF(x, y);
			}

			// Reset so a repeated measure does not append to the old path. A zero clears
			// pointFPre, so the next nonzero value starts a new segment with moveTo.
			path_max.reset();
			PointF pointFPre = null;
			for (int i = 0; i < YPoints_max.length; i++) {
				if(data_max[i] == 0){
					pointFPre = null;
					continue;
				}
				if (pointFPre == null) {
					path_max.moveTo(YPoints_max[i].x, YPoints_max[i].y);
				} else {
					path_max.lineTo(YPoints_max[i].x, YPoints_max[i].y);
				}
				pointFPre = YPoints_max[i];
			}

			path_avg.reset();
			pointFPre = null;
			for (int i = 0; i < YPoints_avg.length; i++) {
				if(data_avg[i] == 0){
					pointFPre = null;
					continue;
				}
				if (pointFPre == null)
					path_avg.moveTo(YPoints_avg[i].x, YPoints_avg[i].y);
				else {
					path_avg.lineTo(YPoints_avg[i].x, YPoints_avg[i].y);
				}
				pointFPre = YPoints_avg[i];
			}
			invalidate();
		}
	}

	private int measureHeight(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = 500;
		}
		return result;
	}

	private int measureWidth(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = 500;
		}
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Before data exists, the touch is consumed without any effect.
		if (YPoints_max == null)
			return true;
		synchronized (MYChart_lovedays.this) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xTuch = event.getX();
				// Clamps the touch into the plot area so the indicator line stays between the
				// axes.
				if (xTuch > width - padRight)
					xTuch = width - padRight;
				else if (xTuch <= padLeft) {
					Log.e("wqs", padLeft + "=====" + width);
					xTuch = padLeft;
				}
				// Picks the first point whose x lies within half an item width of the touch; if no
				// point matches, the index ends at -1.
				for (int i = 0; i < YPoints_max.length; i++) {
					if (xTuch < YPoints_max[i].x + itemWidth / 2 && xTuch > YPoints_max[i].x - itemWidth / 2) {
						showIndicateIndex = i;
						break;
					} else
						showIndicateIndex = -1;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// Together with the next line this leaves xTuch equal to the current touch x.
				xTuch += event.getX() - xTuch;
				xTuch = event.getX();

				if (xTuch > width - padRight)
					xTuch = width - padRight;
				else if (xTuch <= padLeft) {
					Log.e("wqs", padLeft + "=====" + width);
					xTuch = padLeft;
				}
				for (int i = 0; i < YPoints_max.length; i++) {
					if (xTuch < YPoints_max[i].x + itemWidth / 2 && xTuch > YPoints_max[i].x - itemWidth / 2) {
						showIndicateIndex = i;
						break;
					} else
						showIndicateIndex = -1;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling the touch hides the indicator.
			case MotionEvent.ACTION_UP:
				showIndicateIndex = -1;
				invalidate();
				break;
			}
		}

		// Returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}
}
