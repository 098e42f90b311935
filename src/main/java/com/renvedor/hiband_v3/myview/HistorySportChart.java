/*
 * Draws a line chart of one value per x label: a smoothed curve over a gradient fill, a grid, y
 * labels in fifths of the top value, an optional goal line, a marker on the highest point, and a
 * label and dashed line that follow the finger. setValues stores the arrays and calls
 * requestLayout. onMeasure then fixes the size and runs initData, which derives max, the scale,
 * the point positions and both paths. onDraw only paints that state. Touch events update xTuch and
 * showIndicateIndex and trigger a redraw.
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
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.utils.MyNumberFormat;
import com.renvedor.hiband_v3.utils.ScreenUtils;

public class HistorySportChart extends View implements View.OnTouchListener{
	public static String Tag="MYChart7";
	/**
	 * Horizontal pixel spacing between consecutive points. initData sets it to the plot width
	 * divided by one less than the label count, and the touch handler uses half of it as each
	 * point's hit range.
	 */
	private float ix;
	private int width, height;
	int padRight,padTop,padBot,padLeft,lable_txt_size;
	private Shader mShader;
	/**
	 * Values and labels are set together by setValues. onDraw reads YPoints at every x label
	 * index, so Xvalues must be no longer than Yvalues.
	 */
	private float[] Yvalues;
	private String[] Xvalues;
	private PointF[] YPoints;
	private Path path_line,path_linebg;
	private Paint pLine,pLine_dash, PBg,pInaxle, pLable,pHighText,pCircle,pCircleWh,pGoal;
	private int color_high_text,color_lable,color_circle;
	private int color_circle_wh;
	private int color_inaxle,color_goal,color_line;
	private int[] color_inbg;
	private float max, min;
	/**
	 * Index of the largest value. Because initData compares with <=, ties go to the last such
	 * index, e.g. {3,8,8,2} gives 2.
	 */
	private int maxIndex;
	/**
	 * Dgoal is the goal converted by initData to a pixel y, using the same scale as the points.
	 */
	private float goal,Dgoal;
	private float xTuch=-1;
	/**
	 * -1 means no indicator; any other value is the index of the point under the finger.
	 */
	private int showIndicateIndex = -1;
	Context context;
	
	public HistorySportChart(Context context) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		setOnTouchListener(this);
		this.context=context;
		color_inaxle=Color.parseColor("#F0F1F1");
		color_lable=Color.parseColor("#919191");
		color_high_text=Color.parseColor("#5dc9e6");
		color_line=Color.parseColor("#5dc9e6");
		color_circle=Color.parseColor("#5dc9e6"); 
		color_circle_wh=Color.WHITE;
		color_goal=Color.parseColor("#3ca73b"); 
		color_inbg=new int[]{Color.parseColor("#5dc9e6"),Color.parseColor("#0fffffff")};
		lable_txt_size=context.getResources().getDimensionPixelSize(R.dimen.steps_text);//字体
		padTop=40;
		// A bottom padding of two text heights leaves room for the x labels, whose baseline sits
		// four-thirds of a text height below the plot.
		padBot=lable_txt_size*2;
		padRight=30;
		pLine = new Paint();
		pLine_dash = new Paint();
		PBg = new Paint();
		path_line = new Path();
		path_linebg = new Path();
		pInaxle = new Paint();
		pLable = new Paint();
		pHighText = new Paint();
		pCircle = new Paint();
		pCircleWh = new Paint();
		pGoal = new Paint();
		padLeft=50;
	
		pLine.setColor(color_line);
		pLine.setStyle(Paint.Style.STROKE);
		pLine.setStrokeWidth(4);
		pLine.setAntiAlias(true);
		
		pLine_dash.setColor(color_line);
		pLine_dash.setStyle(Paint.Style.FILL);
		pLine_dash.setStrokeWidth(2);
		pLine_dash.setTextSize(lable_txt_size);
		pLine_dash.setAntiAlias(true);
		
		PathEffect effects = new DashPathEffect(new float[] { 16,16}, 1);
		pLine_dash.setPathEffect(effects);
		PBg.setAntiAlias(true);
		
		pInaxle.setColor(color_inaxle);
		pInaxle.setStrokeWidth(2);
		
		pLable.setColor(color_lable);
		pLable.setTextSize(lable_txt_size);
		pLable.setAntiAlias(true);
		pLable.setTypeface(Typeface.SANS_SERIF);
		pLable.setFakeBoldText(true);
		
		pHighText.setColor(color_high_text);
		pHighText.setTextSize(lable_txt_size);
		pHighText.setAntiAlias(true);
		pHighText.setTypeface(Typeface.SANS_SERIF);
		pHighText.setFakeBoldText(true);
		
		pCircle.setColor(color_circle);
		pCircle.setStyle(Paint.Style.FILL);
		pCircle.setStrokeWidth(2);
		pCircle.setAntiAlias(true);
		
		pCircleWh.setColor(color_circle_wh);
		pCircleWh.setStyle(Paint.Style.FILL);
		pCircleWh.setStrokeWidth(2);
		pCircleWh.setAntiAlias(true);
		
		pGoal.setColor(color_goal);
		pGoal.setStyle(Paint.Style.STROKE);
		pGoal.setStrokeWidth(6);
		
		// The left padding is replaced by 1.2 times the width of a four-digit label, so the y
		// labels drawn at x 0 fit to the left of the grid.
		padLeft =(int) (pLable.measureText("0000")*6/5);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (Xvalues == null || Yvalues == null) {
			return;
		}
		int yCount = 5;
		// The plot height is split into five rows, and six horizontal grid lines are drawn, from
		// padTop down to the plot bottom.
		float iy = (float) (height - padTop-padBot) / yCount;
		int i;
		for (i = 0; i <= yCount; i++) {
			canvas.drawLine(padLeft-15, padTop + i * iy, width - padRight+15,padTop + i * iy, pInaxle);
		}
		for (i = 0; i < Xvalues.length; i++) {
			float x = i * ix;
			canvas.drawLine(padLeft + x, 15, padLeft + x, height -padBot, pInaxle);// 画竖线
		}
		// Labels are fifths of max, e.g. max 1000 gives 200, 400, 600, 800 and 1000. The next loop
		// draws them top down, so 1000 sits on the top line and the bottom line gets none.
		int[] yText = new int[yCount];
		for (i = 0; i < yCount; i++) {
			yText[i] =MyNumberFormat.toInt(max / yCount * (i+1));
		}
		// 画y轴
		for (i = 0; i < yCount; i++) {
			canvas.drawText("" + yText[yCount - 1 - i], 0, padTop + i * iy+lable_txt_size/2, pLable);
		}
		for (i = 0; i < Xvalues.length; i++) {
			float xl=pLable.measureText(Xvalues[i])/2;
			// Only every third x label is drawn (indices 0, 3, 6 and so on), each centred on its
			// point.
			if(i%3==0)
				canvas.drawText("" + Xvalues[i],YPoints[i].x - xl,height-padBot+lable_txt_size*4/3,pLable);
		}
		// 画 目标线
		if(goal!=0)
		canvas.drawLine(padLeft-15, Dgoal, width - padRight+15, Dgoal, pGoal);
		// The fill is drawn before the line so the curve stays on top. The first point gets a
		// white ring under a coloured dot.
		canvas.drawPath(path_linebg, PBg);
		canvas.drawPath(path_line,  pLine);
		canvas.drawCircle(YPoints[0].x, YPoints[0].y, 9, pCircleWh);
		canvas.drawCircle(YPoints[0].x, YPoints[0].y, 5, pCircle);
		
		// 最高
		int va=MyNumberFormat.toInt(Yvalues[maxIndex]);
		// The highest value is written at y 30, above the plot, and marked only when its integer
		// form is positive.
		if(va>0){
			canvas.drawText("" + va , YPoints[maxIndex].x,30, pHighText);
			canvas.drawCircle(YPoints[maxIndex].x, YPoints[maxIndex].y, 9, pCircleWh);
			canvas.drawCircle(YPoints[maxIndex].x, YPoints[maxIndex].y, 5, pCircle);
		}
		//滑动
		if (showIndicateIndex != -1) {
			String txt = Xvalues[showIndicateIndex] + "(" +MyNumberFormat.toInt(Yvalues[showIndicateIndex])+ ")";
			float width = pLable.measureText(txt);
			// The label goes to the left of the point, offset by four-thirds of its width, when
			// that keeps it right of padLeft. Otherwise it starts a third of its width to the
			// right.
			if (YPoints[showIndicateIndex].x - width*4/3 > padLeft)
				canvas.drawText(txt, YPoints[showIndicateIndex].x - width * 4/3,padTop+ lable_txt_size, pLable);
			else
				canvas.drawText(txt, YPoints[showIndicateIndex].x + width/3,padTop+ lable_txt_size, pLable);
			// The dashed line follows the clamped finger x, not the x of the chosen point.
			canvas.drawLine(xTuch, padTop, xTuch, padTop + iy * yCount,pLine_dash);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = measureWidth(widthMeasureSpec);
		height = measureHeight(heightMeasureSpec);
		// The height taken from the measure spec is replaced by a third of the screen height, so
		// the parent's height constraint has no effect here.
		height=ScreenUtils.getScreenHeight(context)/3;
		setMeasuredDimension(width, height);
		// Geometry depends on width and height, so it is rebuilt here. This is the step that
		// setValues reaches through requestLayout.
		if (Xvalues != null && Yvalues != null)
			initData();
	}

	public void setValues(String[] xvalues, float[] yvalues) {
		Xvalues = xvalues;
		Yvalues = yvalues;
		requestLayout();
	}

	/**
	 * No relayout is requested, so a new goal changes max, Dgoal and the goal line only after the
	 * next onMeasure.
	 */
	public void setGoal(float goal) {
		this.goal = goal;
	}

	void initData() {

		// A vertical gradient runs from the top of the view to its bottom, starting with the first
		// colour at the top; it fills the area under the curve.
		mShader = new LinearGradient(0, 0, 0, height, color_inbg, null,
				Shader.TileMode.CLAMP);
		PBg.setShader(mShader);
		max = Yvalues[0];
		min = Yvalues[0];
		for (int i = 0; i < Yvalues.length; i++) {
			if (max <= Yvalues[i]) {
				maxIndex = i;
				max = Yvalues[i];
			}
			if (min > Yvalues[i])
				min = Yvalues[i];
		}
		// A goal above the data raises max to 110% of the goal, so the goal line stays below the
		// top, e.g. goal 10000 with a data max of 8000 gives 11000 before MyNumberFormat.tobigInt.
		if(goal!=0&&max<goal)
			max=(float) (goal*1.1);
		// An all-zero series would leave max at 0 and make it the scale divisor, so max falls back
		// to 1000.
		if(max==0)max=1000;
		max=MyNumberFormat.tobigInt(max);
		
		YPoints = new PointF[Yvalues.length];
		// Pixels per unit. A value v maps to y = height - padBot - v*scal, truncated to int, so 0
		// sits on the bottom line and max on padTop.
		float scal = (height - padTop-padBot)/max;
		ix = (float) (width - padLeft- padRight) / (Xvalues.length - 1);
		for (int i = 0; i < Yvalues.length; i++) {
			float x = i * ix + padLeft;
			YPoints[i] = new PointF(x, (int) (height - Yvalues[i] * scal -padBot));
		}
		 Dgoal=(int)(height- goal * scal -padBot);
		path_line .reset();
		path_line=new Path();
		for (int i = 0; i < YPoints.length; i++) {
			if (i == 0) {
				path_line.moveTo(YPoints[i].x, YPoints[i].y);
			} else {
				// Both control points share the midpoint x, so each segment leaves and enters its
				// points horizontally, giving an S-shaped join between neighbours.
				float con = (YPoints[i - 1].x + YPoints[i].x) / 2;
				path_line.cubicTo(con, YPoints[i - 1].y, con, YPoints[i].y,YPoints[i].x, YPoints[i].y);
			}
		}
		
		float cache = 0.0f;
		path_linebg .reset();
		for (int i = 0; i < YPoints.length; i++) {
			if (i == 0) {
				// The fill path starts on the bottom line under the first point and follows the
				// same curve. It then drops to the bottom line under the last x, held in cache,
				// and closes.
				path_linebg.moveTo(YPoints[i].x, height - padBot);
				path_linebg.lineTo(YPoints[i].x, YPoints[i].y);
			} else {
				float con = (YPoints[i - 1].x + YPoints[i].x) / 2;
				path_linebg.cubicTo(con, YPoints[i - 1].y, con,
						YPoints[i].y, YPoints[i].x, YPoints[i].y);
				cache = YPoints[i].x;
			}
		}
		path_linebg.lineTo(cache, height -padBot);
		path_linebg.close();
		
	}

	/**
	 * Both AT_MOST and EXACTLY take the spec size; UNSPECIFIED gives 500.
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

	/**
	 * 触屏监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (Xvalues != null && Yvalues != null)
			synchronized (this) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xTuch = event.getX();
					// The finger x is clamped to the plot's horizontal range, from padLeft to
					// width-padRight.
					if(xTuch>width-padRight)xTuch=width-padRight;
					else if(xTuch<=padLeft){
						Log.e("wqs", padLeft+"====="+width);
						xTuch=padLeft;
					}
					// A point is chosen when the finger lies strictly within half a spacing of its
					// x. For example, with padLeft 80 and ix 100, x 235 falls in 230 to 330 and
					// picks index 2. No match leaves -1.
					for (int i = 0; i < YPoints.length; i++) {
						if (xTuch < YPoints[i].x + ix / 2
								&& xTuch > YPoints[i].x - ix / 2){
							showIndicateIndex = i;
							break;
						}else
							showIndicateIndex = -1;
					}
					invalidate();
					break;
				// Lifting or cancelling the touch hides the indicator.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					showIndicateIndex = -1;
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					xTuch+=  event.getX() - xTuch;
					// Move handling repeats the down handling with the new finger x.
					xTuch=event.getX();
					if(xTuch>width-padRight)xTuch=width-padRight;
					else if(xTuch<=padLeft){
						Log.e("wqs", padLeft+"====="+width);
						xTuch=padLeft;
					}
					for (int i = 0; i < YPoints.length; i++) {
						if (xTuch < YPoints[i].x + ix / 2
								&& xTuch > YPoints[i].x - ix / 2){
							showIndicateIndex = i;
							break;
						}else
							showIndicateIndex = -1;
					}
					invalidate();
					break;
				default:
					break;
				}
			}
		// Returning true claims the gesture, so move and up events keep arriving.
		return true;
	}

}
