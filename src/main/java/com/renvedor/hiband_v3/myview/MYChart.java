/*
 * Draws a line chart as a custom View: a five-band grid, Y-axis labels scaled to the data, every
 * third X label, an optional goal line, a smoothed curve over a gradient fill, and a touch
 * indicator. setValues stores the arrays and requests layout. onMeasure records the size and calls
 * initData, which computes the axis maximum, the point positions and both paths. onDraw only
 * renders those cached results. onTouch maps the finger's x to the nearest point and invalidates.
 * initData reads goal, so setGoal must be called before the next measure to take effect.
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

public class MYChart extends View implements View.OnTouchListener {
	public static String Tag = "MYChart7";

	private int width;
	private int height;
	/**
	 * Last touch x, clamped to the plot area; -1 until the first touch.
	 */
	private float xTuch = -1;

	private String Xvalues[];
	private float Yvalues[];
	private Shader mShader;

	/**
	 * Pixel y of the goal line, set by initData with the same mapping as the data points.
	 */
	private float Dgoal;
	private float goal;
	private float max;
	private float min;
	
	private int maxIndex;
	/**
	 * Index of the point under the finger; -1 hides the indicator text and dashed line.
	 */
	private int showIndicateIndex = -1;
	
	private int color_line;
	private int color_inaxle;
	private int color_lable;
	private int color_circle;
	private int color_circle_wh;
	private int color_goal;
	private int[] color_inbg;

	int lable_txt_size;
	int padLeft;
	int padTop;
	int padBot;
	int padRight;
	
	private Paint pLine;
	private Paint pLine_dash;
	private Paint PBg;          //画背景
	private Path path_line;
	private Path path_linebg;   //连线背景
	private Paint pInaxle;      
	private Paint pLable;
	private Paint pCircle;
	private Paint pCircleWh;
	private Paint pGoal;
	private PointF[] YPoints;
	/**
	 * Horizontal pixel spacing between consecutive points; onTouch also uses it as the width of
	 * each point's hit band.
	 */
	private float ix;
	

	public MYChart(Context context) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		setOnTouchListener(this);
        this.context = context;
		
		color_inaxle = Color.parseColor("#90F0F1F1"); // 坐标网格
		color_lable = Color.GRAY; // 坐标字
		color_line = Color.parseColor("#5dc9e6"); // 线
		color_circle = Color.parseColor("#5dc9e6"); // 圆
		color_circle_wh = Color.WHITE;//白色
		color_goal =  Color.parseColor("#3ca73b");//填目标颜色

		color_inbg = new int[] {Color.parseColor("#5dc9e6"), Color.parseColor("#0fffffff") };
		lable_txt_size = context.getResources().getDimensionPixelSize(R.dimen.steps_text);

		padTop = 40;
		padBot = 2 * lable_txt_size;
		padRight = 30;

		pLine = new Paint();
		pLine_dash = new Paint();
		PBg = new Paint();
		path_line = new Path();
		path_linebg = new Path();
		pInaxle = new Paint();
		pLable = new Paint();
		pCircle = new Paint();
		pCircleWh = new Paint();
		pGoal = new Paint();
		padLeft = 50;

		pLine.setColor(color_line);
		pLine.setStyle(Paint.Style.STROKE);
		pLine.setStrokeWidth(4);
		pLine.setAntiAlias(true);//抗锯齿
		
		pLine_dash.setColor(color_line);
		pLine_dash.setStyle(Paint.Style.FILL);
		pLine_dash.setStrokeWidth(2);
		pLine_dash.setTextSize(lable_txt_size);
		pLine_dash.setAntiAlias(true);//抗锯齿
		PathEffect effects = new DashPathEffect(new float[] { 16, 16 }, 1);
		pLine_dash.setPathEffect(effects);

		PBg.setAntiAlias(true);
		pInaxle.setColor(color_inaxle);
		pInaxle.setStrokeWidth(2);

		pLable.setColor(color_lable);
		pLable.setTextSize(lable_txt_size);
		pLable.setAntiAlias(true);//抗锯齿
		pLable.setTypeface(Typeface.SANS_SERIF);
		pLable.setFakeBoldText(true);
		
		pCircle.setColor(color_circle);
		pCircle.setStyle(Paint.Style.FILL);
		pCircle.setStrokeWidth(2);
		pCircle.setAntiAlias(true);//抗锯齿
		
		pCircleWh.setColor(color_circle_wh);
		pCircleWh.setStyle(Paint.Style.FILL);
		pCircleWh.setStrokeWidth(2);
		pCircleWh.setAntiAlias(true);//抗锯齿
		
		pGoal.setColor(color_goal);
		pGoal.setStyle(Paint.Style.STROKE);
		pGoal.setStrokeWidth(6);
		
		// Replaces the earlier padLeft with 1.2 times the width of "0000", leaving room for
		// four-digit Y labels drawn at x = 0.
		padLeft = (int) (pLable.measureText("0000") * 6 / 5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (Xvalues == null || Yvalues == null)
			return;
		
		int YaxleNum = 5;        //y轴间隔
		int[] Yaxle = new int[YaxleNum];
		// Plot height split into five bands, e.g. height 500, padTop 40, padBot 60 gives 400 / 5 =
		// 80 px per band.
		float iy = (height - padTop - padBot) / (float) YaxleNum; //y的间隔
		
		//画坐标轴
		for (int i = 0; i <= YaxleNum; i++) { 
			canvas.drawLine(padLeft - 15, padTop + i * iy, width - padRight + 15,
					           padTop + i * iy, pInaxle);
		}
		for (int i = 0; i < Xvalues.length; i++) {
			canvas.drawLine(padLeft + i *ix, 15, padLeft + i *ix,
					height - padBot, pInaxle);
		}
        //计算Y轴lable 并在Y轴写上lable
		for (int i = 0; i < YaxleNum; i++) {
			// Label values are max*(i+1)/5; with max 5000 they are 1000..5000. The zero line gets
			// no label.
			Yaxle[i] = MyNumberFormat.toInt((max / YaxleNum) * (i + 1));
		}
		for (int i = 0; i < YaxleNum; i++) {
			// Reverses the array so the top grid line shows the largest value.
			canvas.drawText("" + Yaxle[(YaxleNum-1) - i], 0,
					padTop + i * iy + lable_txt_size/2, pLable);
		}
		//在X轴上写上 lable
		for (int i = 0; i < Xvalues.length; i++) {
			float txt_h = 0;
			txt_h = pLable.measureText(Xvalues[i]) / 2;
			// Only indices 0, 3, 6, … get a label, centred horizontally under their point.
			if (i % 3 == 0) {
				canvas.drawText(
						"" + Xvalues[i],
						YPoints[i].x - txt_h,
						height - padBot + 4* lable_txt_size/3 , pLable);
			}
		}

		// 达标画一条线
		if (goal != 0)
			canvas.drawLine(padLeft - 15, Dgoal, width - padRight + 15, Dgoal,
					pGoal);

		// The fill is drawn before the curve so the line stays visible on top of the gradient.
		canvas.drawPath(path_linebg, PBg);
		canvas.drawPath(path_line, pLine);
		// Only the first point gets a marker: a white disc of radius 9 under a line-coloured dot
		// of radius 5.
		canvas.drawCircle(YPoints[0].x, YPoints[0].y, 9, pCircleWh);
		canvas.drawCircle(YPoints[0].x, YPoints[0].y, 5, pCircle);
		
		if (showIndicateIndex != -1) {
			String txt = Xvalues[showIndicateIndex] + "("
					+ MyNumberFormat.toInt(Yvalues[showIndicateIndex]) +")";
			float txt_h = 0;
			txt_h = pLable.measureText(txt);

			//提示文字将原点放在左边还是右边
			if(YPoints[showIndicateIndex].x - 4 * txt_h /3 > padLeft)
				canvas.drawText(txt,YPoints[showIndicateIndex].x - 4 * txt_h /3,padTop + lable_txt_size,pLable );
			else
				canvas.drawText(txt,YPoints[showIndicateIndex].x + txt_h/3 ,padTop + lable_txt_size,pLable );
			
			// The dashed line follows the raw clamped touch x, not the snapped point, and spans
			// all five bands.
			canvas.drawLine(xTuch , padTop , xTuch , padTop + 5*iy , pLine_dash);
		}
	}

	Context context;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = measureWidth(widthMeasureSpec);
		height = measureHeight(heightMeasureSpec);
		
		// Recomputed on every measure, so a size change rescales the points.
		if (Xvalues == null || Yvalues == null)
			return;
		 initData();

	}

	public void setValues(String[] Xvalues, float[] Yvalues) {
		this.Xvalues = Xvalues;
		this.Yvalues = Yvalues;
		requestLayout(); // 请求重新布局 然后回调onmeaseure、oylayout、ondraw方法
	}

	/**
	 * Does not request layout, so the new goal shows only after the next onMeasure.
	 */
	public void setGoal(float goal) {
		this.goal = goal;
	}

	void initData() {
		mShader = new LinearGradient(0, 0, 0, height, color_inbg, null,
				Shader.TileMode.CLAMP);
		PBg.setShader(mShader);

		max = Yvalues[0];
		min = Yvalues[0];
		
		for (int i = 0; i < Yvalues.length; i++) {
			// The <= keeps the last index among equal maxima.
			if (max <= Yvalues[i]) {
				maxIndex = i;
				max = Yvalues[i];
			}
			if (min > Yvalues[i])
				min = Yvalues[i];
		}

		// Lifts the axis above the goal, e.g. goal 8000 with data max 6000 gives 8800 before
		// rounding.
		if (goal != 0 && max < goal)  // 把目标画上去  除去设置y坐标的最大值
			max = (float) (goal * 1.1);
		// All-zero data would make max 0 and the scale below a division by zero.
		if (max == 0)
			max = 1000;   // 避免为零除数
		
		max = MyNumberFormat.tobigInt(max); // Y轴 分成5份三个零，四个零
		
		YPoints = new PointF[Yvalues.length];

		// Pixels per unit: 400 px over max 5000 gives 0.08, so a value of 2500 sits 200 px above
		// the bottom padding.
		float scal = (height - padTop - padBot) / max;
		// The first point lands at padLeft and the last at width − padRight.
		ix = (float)(width - padLeft - padRight) 
				                     / (Xvalues.length-1);
		
		for (int i = 0; i < Yvalues.length; i++) {
			float x = padLeft + i * ix;
			YPoints[i] = new PointF(x,(int) (height - Yvalues[i] * scal - padBot));
		}
		Dgoal = (int)(height - goal * scal - padBot);

		path_line.reset();
		path_line = new Path();
		// 贝塞尔曲线下面一点一点走
		for (int i = 0; i < YPoints.length; i++) {
			if (i == 0) {
				path_line.moveTo(YPoints[i].x, YPoints[i].y);
			} else {
				// Both control points sit at the horizontal midpoint, at the start and end y. This
				// gives a flat tangent at every data point, so the curve never overshoots between
				// two points.
				float sx = (YPoints[i - 1].x + YPoints[i].x) / 2;
				path_line.cubicTo(sx, YPoints[i - 1].y, sx, YPoints[i].y,
						YPoints[i].x, YPoints[i].y);
			}
		}
		// 连线背景：沿曲线并封闭到X轴的填充区域
		path_linebg.reset();
		float ex = 0;
		for (int i = 0; i < YPoints.length; i++) {
			if (i == 0) {
				// The fill starts on the baseline under the first point, climbs to it, then traces
				// the same curve as path_line.
				path_linebg.moveTo(YPoints[i].x, height - padBot);
				path_linebg.lineTo(YPoints[i].x, YPoints[i].y);
			} else {
				float sx = (YPoints[i - 1].x + YPoints[i].x) / 2;
				path_linebg.cubicTo(sx, YPoints[i - 1].y, sx, YPoints[i].y,
						YPoints[i].x, YPoints[i].y);
				ex = YPoints[i].x;
			}
		}
		// Drops from the last point back to the baseline; close() then returns along the baseline
		// to the start.
		path_linebg.lineTo(ex, height - padBot);

		path_linebg.close();
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// An UNSPECIFIED spec yields 500 px; AT_MOST and EXACTLY both take the full offered size.
		int result = 500;
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int result = 500;
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 
		// Returns true even without data, so the view consumes the whole gesture.
		if (Xvalues == null || Yvalues == null) return true;
		
		synchronized(this) {
	     switch (event.getAction()){ 
	     case MotionEvent.ACTION_DOWN:  
					xTuch = event.getX();
					// Clamps x to [padLeft, width − padRight].
					if (xTuch > width - padRight) {
						xTuch = width - padRight;
					} else if (xTuch <= padLeft) {
						Log.e("wqs",""+padLeft + "====="+width);
						xTuch = padLeft;
					}
					// Picks the first point whose band (x ± ix/2) strictly contains the touch.
					// With ix 50 and points at 48 and 98, a touch at 70 selects index 0. A touch
					// exactly on a band edge matches nothing and leaves −1.
					for(int i = 0; i < YPoints.length ; i++){
						if(xTuch < YPoints[i].x + ix/2 && xTuch > YPoints[i].x - ix/2){
							showIndicateIndex = i; //点的坐标
							break;
						}else{
							showIndicateIndex = -1;
						}
					}
					invalidate();
	    	 break;
	     case MotionEvent.ACTION_MOVE:  
				xTuch += event.getX() - xTuch;
				// MOVE repeats DOWN's clamp and hit test, so the indicator tracks the finger.
				xTuch = event.getX();
				if (xTuch > width - padRight) {
					xTuch = width - padRight;
				} else if (xTuch <= padLeft) {
					Log.e("wqs",""+padLeft + "====="+width);
					xTuch = padLeft;
				}
				
				for(int i = 0; i < YPoints.length ; i++){
					if(xTuch < YPoints[i].x + ix/2 && xTuch > YPoints[i].x - ix/2){
						showIndicateIndex = i;
						break;
					}else{
						showIndicateIndex = -1;
					}
				}
				invalidate();
	    	break;
	     case MotionEvent.ACTION_UP:  
	     case MotionEvent.ACTION_CANCEL:  
				// Lifting or cancelling hides the indicator; xTuch keeps its last value.
				showIndicateIndex = -1;
				invalidate();
	    	 break;
	     }
		}
		return true;
	}  
}
