/*
 * Draws a heart-rate chart over a one-hour window: five coloured zone bands with their names, a
 * time axis labelled every 15 minutes, and a curve with a translucent fill. addPoint and clearGrph
 * change the shared point list under the view lock and post a redraw, so callers need not be on
 * the UI thread. Every onDraw first runs init, which rebuilds paints and all geometry from the
 * measured size. It then draws bands, zone names, axis and curve, in that order. startGrph and
 * upgraGrPhXLabel set the start time that the axis labels count from.
 */
package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.model.PointValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LoveChartView extends View {

	/** 上下文 */
	private Context context;
	/**
	 * Points in chart units, appended by addPoint and drawn by canvasHeart.
	 */
	private List<PointValue> data;
	private Resources rs;
	/** 心率区间 */
	private int[] rectColor = { Color.GREEN };
	
	private Paint paint, pCurve, pCurveFill ;
	/** 心率区间名称 */
	private String[] txts;

	/** 画布 */
	private Canvas canvas;
	/** 视图高度 */
	private int height;
	/** 视图宽度 */
	private int width;
	/** 年龄 */
	private int age = 0;

	/** 字号 */
	private int lableSize;
	/** 小字 号 */
	private int lableSize1;
	/** 边距 */
	private int padLeft = 70, padRight = 40, padTop = 5, padBot = 50;
	/** 原点坐标 */
	private int XPoint = 0, YPoint = 260;
	/** X坐标对应的每格长度 */
	private float XLableScale = 8.0F;
	/** Y坐标对应的每格长度 */
	private float YScale = 70.0F;
	/** X坐标的长度 */
	private float XLength = 180.0F;
	/** Y坐标的长度 */
	private float YLength = 720.0F;
	/** Y标签的坐标值 */
	private float y1;
	/**
	 * y1 to y5 are the pixel heights of the five zone tops above the baseline, recomputed by init
	 * on every draw.
	 */
	private float y2;
	private float y3;
	private float y4;
	private float y5;
	private String[] YLabel = new String[6];
	/** X标签的坐标值 */
	private long[] XLabel = new long[5];
	/** 最大心率 */
	private int BMPLength;
	/** 每秒对应的X长度 */
	private float XScale;
	/** X轴坐标 */
	private int rawX = 0, lastX = 0;
	/** Y轴坐标 */
	private int rawY = 0, lastY = 0;
	/** 横坐标起始时间 */
	private long mStartTime;
	private int textPadding;
	/**  当前是第几个点 */
	private long count;
	private float xTuch=-1;
	private int showIndicateIndex = -1;
	private Paint pIndicate;
	private int colorIndicate;//滑动监听的指示线

	public LoveChartView(Context context) {
		super(context);
		this.context = context;
		// 取得资源
		rs = context.getResources();
		data = new ArrayList<PointValue>();
	}

	public LoveChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 取得资源
		rs = context.getResources();
		data = new ArrayList<PointValue>();
	}

	/**初始化各种参数*/
	private void init() {
		// init runs at the start of every onDraw, so paints, resource values and geometry are
		// rebuilt from the current width and height each frame.
		pIndicate = new Paint();
		colorIndicate=Color.parseColor("#5dc9e6");
		pIndicate =new Paint();
		pIndicate.setColor(colorIndicate);
		pIndicate.setStyle(Paint.Style.FILL);
		pIndicate.setStrokeWidth(2);
		pIndicate.setAntiAlias(true);
		
		PathEffect effects = new DashPathEffect(new float[] { 16,16,16}, 1);
		pIndicate.setPathEffect(effects);
		
		// 初始化画笔
		paint = new Paint();

		// 画坐标轴和文字
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);// 蓝色

		// 画曲线
		pCurve = new Paint();
		pCurve.setStyle(Paint.Style.STROKE);
		pCurve.setColor(Color.YELLOW);
		pCurve.setStrokeWidth(2);// 黄色
		// 画笔
		pCurveFill = new Paint();
		pCurveFill.setColor(Color.GRAY);
		pCurveFill.setStyle(Paint.Style.FILL);
		pCurveFill.setAlpha(100);
		
		txts = context.getResources().getStringArray(//
				R.array.heart_type);
		lableSize = context.getResources().getDimensionPixelSize(R.dimen.font_S);
		lableSize1 = context.getResources().getDimensionPixelSize(R.dimen.steps_text);
		textPadding = context.getResources().getDimensionPixelSize(R.dimen.txtPadding);
		padLeft=context.getResources().getDimensionPixelSize(R.dimen.padding_left);
		padRight=context.getResources().getDimensionPixelSize(R.dimen.padding_right);
		padBot=context.getResources().getDimensionPixelSize(R.dimen.padding_bom);
		XPoint = padLeft;
		// The origin is the bottom-left of the plot: XPoint is the left padding and YPoint is the
		// bottom line.
		YPoint = height - padBot;
		XLength = width - padLeft-padRight;
		YLength = height -padBot- padTop;
		
		BMPLength = 210;
		// With age 0 the y axis spans 180 bpm above a 40 bpm baseline, so YScale is pixels per
		// bpm, e.g. a YLength of 360 gives 2.
		YScale = YLength / (220 - age - 40);
		// 坐标初始化
		XLableScale = XLength / 16;
		// 3600 x units fill the axis. The labels below are 15 minutes apart over four intervals,
		// so the axis covers one hour from mStartTime.
		XScale = XLength / 3600;// 60 * 60
			// Zone tops are 40, 50, 70 and 85 percent of 210, and 210 itself, each less 40 to
			// match the stored values. For example, y1 = YScale * 44, labelled 84.
			y1 =(float) (YScale * (BMPLength * 0.4 - 40));
			y2 = (float) (YScale * (BMPLength * 0.5 - 40));
			y3 = (float) (YScale * (BMPLength * 0.7 - 40));
			y4 =(float) (YScale * (BMPLength * 0.85 - 40));
			y5 = YScale * (BMPLength - 40);
			YLabel[0] = "" + 32;
			YLabel[1] = "" + (int) (BMPLength * 0.4);
			YLabel[2] = "" + (int) (BMPLength * 0.5);
			YLabel[3] = "" + (int) (BMPLength * 0.7);
			YLabel[4] = "" + (int) (BMPLength * 0.85);
			YLabel[5] = "" + BMPLength;
		
		for (int i = 0; i < XLabel.length; i++) {
			// Label times in milliseconds: mStartTime plus 0, 15, 30, 45 and 60 minutes.
			XLabel[i] = mStartTime + i * 15 * 60 * 1000;
		}
	}
	/**新点*/
	public synchronized void addPoint(long count, int heartrate) {
		this.count=count;
		// The heart rate is stored minus 40 so that 40 bpm lands on the baseline, e.g. 100 bpm
		// becomes 60 and is drawn 60*YScale above YPoint.
		data.add(new PointValue( count,heartrate - 40));
		// postInvalidate lets points be added from a non-UI thread; the list is shared with
		// canvasHeart, so both hold the view's lock.
		this.postInvalidate();
	}
	
	/**获取横坐标永远是15分钟*/
	public void	startGrph(long startTime) {
		// This clears the points before setting the start, while upgraGrPhXLabel does the reverse;
		// both end with an empty list and the new start.
		clearGrph();
		mStartTime=startTime;
		this.postInvalidate();
	}
	
	/**更改横坐标*/
	public void	upgraGrPhXLabel(long startTime) {
		mStartTime=startTime;
		clearGrph();
		this.postInvalidate();
	}
	/**清空心率*/
	public synchronized void	clearGrph() {
		if(data!=null){
			data.clear();
			count=0;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The canvas is kept in a field because the draw helpers take no arguments. Call order
		// sets the layering, with the bands at the bottom and the curve on top.
		this.canvas = canvas;
		// 初始化各种参数
		init();
		/**画色块*/
		canvasRect();
		// 画色块和类型
		canvasTxt();
		/** 画线 */
		canvasLine();
		// 画心率
		canvasHeart();
	}

	/** 画坐标轴 */
	private void canvasLine() {
		paint.setTextSize(lableSize1);
		paint.setColor(Color.GRAY);
		// Y 先更关键几个
		canvas.drawText(YLabel[1], XPoint - textPadding, YPoint -y1,paint);
		canvas.drawText(YLabel[2], XPoint - textPadding, YPoint -y2,paint);
		canvas.drawText(YLabel[3], XPoint  - textPadding, YPoint -y3,paint);
		canvas.drawText(YLabel[4], XPoint - textPadding, YPoint -y4,paint);
		// The top label is drawn 10 px lower than the others.
		canvas.drawText(YLabel[5], XPoint - textPadding, YPoint -y5+10,paint);
		canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, paint);
		// X
		int temp = 0;
		// There are seventeen ticks spaced XLength/16 apart. Every fourth tick (i = 0, 4, 8, 12,
		// 16) is taller and labelled, which uses XLabel indices 0 to 4.
		for (int i = 0; i <= 16; i++) {
			paint.setTextSize(lableSize1);
			paint.setColor(Color.GRAY);
			if (i % 4 == 0) {
				canvas.drawLine(XPoint + i * XLableScale, YPoint, XPoint + i* XLableScale, YPoint - 15, paint);
				canvas.drawText(format(XLabel[temp]), XPoint + i * XLableScale,//
						YPoint + textPadding, paint);
				temp++;
			} else {
				canvas.drawLine(XPoint + i * XLableScale, YPoint, XPoint + i* XLableScale, YPoint - 10, paint);
			}
		}
	}

	/** 画心率图形 */
	private synchronized void canvasHeart() {
		// 心率图形
		 if (data.size() > 1) {
			 // A single point draws nothing. The curve starts at the first point, and the fill
			 // starts on the baseline below it, traces the points and returns to the baseline
			 // under the last one.
			 Path path = new Path();
			 Path pathbar = new Path();
			 path.moveTo(XPoint +data.get(0).getXPoint() * XScale, YPoint - data.get(0).getYPoint() * YScale);
			 pathbar.moveTo(XPoint +data.get(0).getXPoint() * XScale, YPoint);
			 for (int i = 0; i < data.size(); i++) {
				 path.lineTo(XPoint + data.get(i).getXPoint() * XScale, YPoint -data.get(i).getYPoint() * YScale);
				 pathbar.lineTo(XPoint +data.get(i).getXPoint() * XScale, YPoint - data.get(i).getYPoint() *YScale);
			}
			 pathbar.lineTo(XPoint + data.get(data.size() - 1).getXPoint() *XScale, YPoint);
			 canvas.drawPath(path, pCurve);
			 canvas.drawPath(pathbar, pCurveFill);
		}
	}

	/** 画类型框 */
	private void canvasRect() {
		// Bands stack up from the baseline: heart1 up to y1, then each colour from the previous
		// top to the next.
		paint.setStyle(Paint.Style.FILL);
     
		paint.setColor(rs.getColor(R.color.heart1));
		canvas.drawRect(XPoint , YPoint - y1,XPoint + XLength, YPoint,paint);
		paint.setColor(rs.getColor(R.color.heart2));
		canvas.drawRect(XPoint, YPoint - y2,XPoint + XLength, YPoint - y1,paint);
		paint.setColor(rs.getColor(R.color.heart3));
		canvas.drawRect(XPoint, YPoint - y3,XPoint + XLength, YPoint - y2,paint);
		paint.setColor(rs.getColor(R.color.heart4));
		canvas.drawRect(XPoint,  YPoint - y4,XPoint + XLength, YPoint - y3,paint);
		
		paint.setColor(rs.getColor(R.color.heart5));
		canvas.drawRect(XPoint, YPoint - y5,XPoint + XLength, YPoint - y4, paint);
	}

	private String format(long time) {
		String mDate = null;
		// A zero time gives the fixed text "00:00"; any other value is formatted as hours and
		// minutes in the default time zone.
		if (time == 0) {
			mDate = "00:00";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			mDate = sdf.format(time);
		}
		return mDate;
	}

	/** 居中画字符串 */
	private void canvasTxt() {
		// Each zone name is centred horizontally and placed 5 px below the vertical middle of its
		// band.
		Paint.FontMetricsInt fmetricsInt = paint.getFontMetricsInt();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize( lableSize);
		paint.setAlpha(10);
		paint.setColor(Color.WHITE);
		// 第一块
		final int yPos = (YPoint - fmetricsInt.bottom- fmetricsInt.top) / 2;
		// y1
		canvas.drawText(txts[0], XPoint + XLength / 2,
				YPoint - y1+ y1/2+5, paint);
		// y2
		canvas.drawText(txts[1], XPoint + XLength / 2,
				YPoint - y2+ (y2-y1)/2+5, paint);
		// y3
		canvas.drawText(txts[2], XPoint + XLength / 2,
				YPoint - y3+ (y3-y2)/2+5, paint);
		// y4
		canvas.drawText(txts[3], XPoint + XLength / 2,
				YPoint - y4+ (y4-y3)/2+5, paint);
		// y5
		canvas.drawText(txts[4], XPoint + XLength / 2,
				YPoint - y5+ (y5-y4)/2+5, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 设定View的大小
		width = measureWidth(widthMeasureSpec);
		height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int measureHeight(int measureSpec) {
		int result = 500;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// AT_MOST gives a fixed 360 px instead of the spec size.
		if (specMode == MeasureSpec.AT_MOST) {
			result = 360;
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
			// Under AT_MOST, the width is all the space offered.
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}
}
