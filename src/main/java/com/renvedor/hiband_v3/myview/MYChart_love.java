/*
 * Draws a day-long heart-rate chart as a custom View with two curves: detail readings placed by
 * their second of the day, and an int array spread evenly across the same width. onMeasure stores
 * the size and calls initData, which finds the value range, turns every sample into a screen point
 * and builds both paths. onDraw then strokes the axes, labels, both paths and a dot for each half
 * value above 1. setValues swaps in new data and requests layout so the points are rebuilt on the
 * next measure. Touch picks the detail point nearest the finger, and onDraw shows a dashed line
 * with its time and rate until the finger lifts.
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

/**
 * 心率曲线View，支持触摸显示当前时间点的数值
 */
public class MYChart_love extends View implements View.OnTouchListener {
	public static String Tag = "MYChart7";
	// 数据 pix
	private int[] data_half;
	private List<Smartband_loveitem> data_detail;
	/**
	 * Sets itemWidth, the touch hit window, as plot width divided by (itemAllCount-1); with 240
	 * each window is 1/239 of the plot width.
	 */
	private int itemAllCount = 240;  // 默认时间长度
	private PointF[] YPoints_half;
	/**
	 * Parallel to data_detail by index; stays null until the first initData, which onDraw and
	 * onTouch treat as "not measured yet".
	 */
	private PointF[] YPoints_detail;
	// 线，背景，文字颜色
	private int color_inaxle, color_inbg_detail[], color_dash, color_inbg_half[], color_lable;
	// 数据区域边距 左右上下
	private int padTop, padLeft, padBot, padRight;
	// 宽高，最大最小值，移动点之间的宽度
	private int width, height;
	private float max, min;
	private float itemWidth;
	// 画笔 刻度线，刻度字体，数据线，虚线，圆点
	private Paint pInaxle, pLable, pLine_detail, pLine_dash, pLine_half, pCircle;
	// Path
	private Path path_detail, path_half;
	// 单位刻度文本大小
	private int lable_txt_size;
	// 触摸点x
	private float xTuch = -1;
	// 点击哪一个位置标注
	private int showIndicateIndex=-1;
	
	public MYChart_love(Context context){
		super(context);
		init();
	}
	
	public MYChart_love(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MYChart_love(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(YPoints_detail==null){
			return;
		}
		// 纵向分割段数
		int cut=2;
		// 刻度长度
		int dh = (height - padTop - padBot) / cut;
		// 画底边线
		canvas.drawLine(padLeft, height - padBot, width - padRight, height- padBot, pInaxle);
		for (int i = 0; i < cut; i++) {
			// 画 刻度线
			canvas.drawLine(padLeft, i * dh + padTop, width - padRight, i* dh + padTop, pInaxle);
		}
		// Holds cut+1 labels, so the array size has to follow cut.
		int ys[] = new int[3];
		for (int i = 0; i <= cut; i++) {
			// ys[0] is min, ys[cut] is max and the middle entry is halfway; e.g. min 50 and max
			// 120 give 50, about 85 and 120.
			ys[i] = MyNumberFormat.toInt((max-min) / cut * i+ min);
		}
		// 文字标点值
		for (int i = 0; i <= cut; i++) {
			// Labels run top to bottom, so ys is read in reverse; half the text size added to the
			// baseline roughly centres each label on its grid line.
			canvas.drawText("" + ys[cut-i],0,  i * dh + padTop + lable_txt_size / 2, pLable);
		}
		// X轴时间坐标
		String time = "00:00";
		// This local width hides the field, so the view width below has to be read as this.width.
		float width = pLable.measureText(time);
		canvas.drawText(time, padLeft,  height - padBot+ lable_txt_size * 4 / 3, pLable);
		time = "12:00";
		canvas.drawText(time, (this.width - width) / 2,  height - padBot + lable_txt_size * 4 / 3,
				pLable);
		time = "24:00";
		canvas.drawText(time, this.width - width - padRight,
				height - padBot + lable_txt_size * 4 / 3, pLable);

		// 画详细曲线
		canvas.drawPath(path_detail, pLine_detail);
		// 画快进曲线
		canvas.drawPath(path_half, pLine_half);
		// Values 0 and 1 are gap markers in data_half, so only values above 1 get a dot.
		for (int i = 0; i < data_half.length; i++) {
			if (data_half[i] > 1) {
				canvas.drawCircle(YPoints_half[i].x, YPoints_half[i].y, 3, pCircle);
			}
		}

		// 画虚线
		if (showIndicateIndex !=-1) {
			// The dashed line follows the raw finger x, not the x of the chosen point.
			canvas.drawLine(xTuch, padTop, xTuch, height - padBot, pLine_dash);
			// 计算当前值
			String txt=TimeUtil.secondToString(data_detail.get(showIndicateIndex).getSeconds())+"("+data_detail.get(showIndicateIndex).getLove()+"次/分)";
			width = pLable.measureText(txt);
			// Puts the text to the left of the point, 4/3 of its width away, unless that would
			// cross padLeft; then it goes 1/3 of its width to the right.
			if (YPoints_detail[showIndicateIndex].x-4*width/3>padLeft) {
				canvas.drawText(txt, YPoints_detail[showIndicateIndex].x-4*width/3,
						(padTop+lable_txt_size), pLable);
			}else {
				canvas.drawText(txt, YPoints_detail[showIndicateIndex].x+1*width/3,
						(padTop+lable_txt_size), pLable);
			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = measureWidth(widthMeasureSpec);
		height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// initData needs the new width and height, so it has to run after they are set.
		initData();
	}

	public void setValues(List<Smartband_loveitem> data_detail,int[] data_half) {
		this.data_detail =data_detail;
		this.data_half=data_half;
		// A point held under the finger belongs to the old list.
		showIndicateIndex=-1;
		// Points are built from onMeasure through initData, so a layout pass is requested, not
		// just a redraw.
		requestLayout();
	}

	private void init() {
		setOnTouchListener(this);
		color_inaxle =Color.GRAY;
		color_lable =Color.GRAY;
		color_dash = Color.parseColor("#0f9b7c");
		// 线，背景，文字颜色
		color_inbg_detail = new int[] { Color.parseColor("#FF0000"),Color.parseColor("#9effef") };
		color_inbg_half = new int[] { Color.parseColor("#e1dd6b"),Color.parseColor("#9effef") };
		lable_txt_size = getContext().getResources().getDimensionPixelSize(R.dimen.steps_text);
		// 刻度边距
		padBot=padTop = lable_txt_size * 3 / 2;
		// Margins follow the text size; 20px text gives 30px on each side.
		padLeft=padRight = lable_txt_size * 3 / 2;
		pLine_detail = new Paint();
		pLine_half = new Paint();
		pLine_dash = new Paint();
		pInaxle = new Paint();
		pLable = new Paint();
		pCircle = new Paint();
		// 画线
		pLine_detail.setStyle(Paint.Style.STROKE);
		pLine_detail.setStrokeWidth(ScreenUtils.dip2px(getContext(), 1.5f));
		pLine_detail.setAntiAlias(true);
		pLine_half.setStyle(Paint.Style.STROKE);
		pLine_half.setStrokeWidth(4);
		pLine_half.setAntiAlias(true);
		// 画文字虚线PathEffect
		pLine_dash.setColor(color_dash);
		pLine_dash.setStyle(Paint.Style.FILL);
		pLine_dash.setStrokeWidth(2);
		pLine_dash.setTextSize(lable_txt_size);
		pLine_dash.setAntiAlias(true);
		// Dash pattern of 16px on and 16px off.
		PathEffect effects = new DashPathEffect(new float[] { 16, 16 }, 1);
		pLine_dash.setPathEffect(effects);
		// 刻度画笔
		pInaxle.setColor(color_inaxle);
		pLable.setColor(color_lable);
		pLable.setTextSize(lable_txt_size);
		pLable.setAntiAlias(true);
		pCircle.setColor(Color.parseColor("#6CC4BB"));
		pCircle.setAntiAlias(true);
		path_detail=new Path();// 画详细曲线Path
		path_half=new Path();//画快进曲线Path
		data_detail=new ArrayList<Smartband_loveitem>();
		data_half=new int[0];
	}

	// 初始化数据
	void initData() {
		// The gradients span the whole view height, so a line's colour depends on its height,
		// shading from the first colour at the top to the second at the bottom.
		LinearGradient shader_line_detail = new LinearGradient(0, 0, 0, height,color_inbg_detail, null, Shader.TileMode.CLAMP);
		LinearGradient shader_line_half = new LinearGradient(0, 0, 0, height,color_inbg_half, null, Shader.TileMode.CLAMP);
		pLine_detail.setShader(shader_line_detail);
		pLine_half.setShader(shader_line_half);
		max = 0;
		// A min of 0 stands for "not yet set" in both loops below.
		min = max;
//		小于0的值忽略
		if (data_detail!=null) {
			//计算最大值和最小值
			for (Smartband_loveitem item : data_detail) {
				if (max < item.getLove()) {
					max = item.getLove();
				}
				// The first reading seeds min; after that only positive readings can lower it.
				if (min ==0||(item.getLove()>0 && min > item.getLove())) {
					min = item.getLove();
				}
			}
		}else {
			data_detail=new ArrayList<Smartband_loveitem>();
		}
		//		判断快进模式有没有比详细之外的线大
		if (data_half!=null) {
			for (int integer : data_half) {
				if (max < integer) {
					max = integer;
				}
				// In data_half, 0 and 1 mark gaps, so only values above 1 can set min; the first
				// such value seeds it when no detail reading has.
				if (integer>1&&(min==0||min > integer)) {
					min = integer;
				}
			}
		}else {
			data_half=new int[0];
		}
		// With no readings at all, a 50–100 range keeps the scale finite.
		if (max == 0) {
			max = 100;
			min= 50;
		}
		// Lowering min by 5 lifts the lowest reading off the base line and gives a flat series
		// some range.
		if (min>5) {
			min -= 5;
		}
		max=MyNumberFormat.tobigInt(max);
		YPoints_detail = new PointF[data_detail.size()];
		// Pixels per unit: a 200px plot with min 50 and max 120 gives about 2.86, so a reading of
		// 85 sits about 100px above the base line.
		float scal=(height - padTop - padBot) / (max - min);
		itemWidth=(float) (width - padLeft - padRight) /(itemAllCount-1);
		for (int i = 0; i < data_detail.size(); i++) {
			Smartband_loveitem detailbean=data_detail.get(i);
			//			每一个时间点对应的x坐标
			float x=detailbean.getSeconds()/86400.0F*(width - padLeft - padRight)+padLeft;
			YPoints_detail[i] = new PointF(x,(int) (height -(detailbean.getLove() - min)*scal- padBot));
		}
		YPoints_half = new PointF[data_half.length];
		itemWidth=(float) (width - padLeft - padRight)/(itemAllCount-1);
		for (int i = 0; i < data_half.length; i++) {
			// Index over length, so the last sample sits one step short of the right edge; with 48
			// samples, index 24 is in the middle.
			float x=(float)i/data_half.length*(width - padLeft - padRight) +padLeft;
			YPoints_half[i] = new PointF(x,(int) (height -(data_half[i]- min)*scal- padBot));
		}
//		画详细线
		path_detail.reset();
		PointF point_old=null;
		// A zero reading, or a jump of more than six minutes from the previous reading, starts a
		// new segment with moveTo instead of joining with lineTo.
		for (int i = 0; i < YPoints_detail.length; i++) { 
			if (data_detail.get(i).getLove()==0) {
				point_old=null;//值为0不画到path里面
				continue;
			}
			// 与上一个点间隔超过6分钟时断开
			if (point_old!=null&&(data_detail.get(i).getSeconds()-data_detail.get(i-1).getSeconds()>6*60)) {
				point_old=null;
			}
			if (point_old==null) {
				path_detail.moveTo(YPoints_detail[i].x, YPoints_detail[i].y);
			}else {
				path_detail.lineTo(YPoints_detail[i].x, YPoints_detail[i].y);
			}
			point_old=YPoints_detail[i];
		}
//		画快进线
		path_half.reset();
		point_old=null;
		for (int i = 0; i < YPoints_half.length; i++) {
			// Both 0 and 1 break the half line, as for the dots in onDraw.
			if (data_half[i]==0) {
				point_old=null;//0的时候
				continue;
			}
			if (data_half[i]==1) {
				point_old=null;
				continue;
			}
			if (point_old==null) {
				path_half.moveTo(YPoints_half[i].x, YPoints_half[i].y);
			}else {
				path_half.lineTo(YPoints_half[i].x, YPoints_half[i].y);
			}
			point_old=YPoints_half[i];
		}
		invalidate();
	}

	private int measureHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int val = MeasureSpec.getSize(measureSpec);
		// UNSPECIFIED keeps the 500px default; EXACTLY and AT_MOST take the full size offered.
		int height = 500;
		switch (mode) {
		case MeasureSpec.EXACTLY:
			height = val;
			break;
		case MeasureSpec.AT_MOST:
			height = val;
			break;
		}
		return height;
	}

	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int val = MeasureSpec.getSize(measureSpec);
		int width = 500;
		switch (mode) {
		case MeasureSpec.EXACTLY:
			width = val;
			break;
		case MeasureSpec.AT_MOST:
			width = val;
			break;
		}
		return width;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The touch is consumed even before the first measure, but nothing is marked.
		if (YPoints_detail==null) {
			return true;
		}
		synchronized (this) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xTuch= event.getX();
				// Clamps the finger to the plot so the dashed line stays inside it.
				if (xTuch>width - padRight) {
					xTuch=width - padRight;
				}else if (xTuch<=padLeft) {
					Log.e("wqs", padLeft+"====="+width);
					xTuch=padLeft;
				}
				// Takes the first point within half an itemWidth of the finger; if every point
				// misses, the index ends at -1.
				for (int i = 0; i < YPoints_detail.length; i++) {
					if (xTuch<(YPoints_detail[i].x+itemWidth/2) && xTuch>(YPoints_detail[i].x-itemWidth/2)) {
						showIndicateIndex =i;
						break;
					}else {
						showIndicateIndex=-1;
					}
				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				xTuch+=event.getX()-xTuch;
				// A move repeats the down logic at the new x, so the mark follows the finger.
				xTuch=event.getX();
				if (xTuch>width - padRight) {
					xTuch=width - padRight;
				}else if (xTuch<=padLeft) {
					Log.e("wqs", padLeft+"====="+width);
					xTuch=padLeft;
				}
				for (int i = 0; i < YPoints_detail.length; i++) {
					if (xTuch<(YPoints_detail[i].x+itemWidth/2) && xTuch>(YPoints_detail[i].x-itemWidth/2)) {
						showIndicateIndex =i;
						break;
					}else {
						showIndicateIndex=-1;
					}
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting or cancelling the touch hides the mark.
				showIndicateIndex=-1;
				invalidate();
				break;
			}
		}
		return true;
	}
	
}
