package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical scroll-wheel picker of strings. The selected item sits in the middle row, larger than its
 * grey neighbours and in a blue that reads on both the light popups and the dark screens. Dragging
 * moves the selection one item per row height; when the finger lifts the wheel settles on the
 * nearest item and onSelect reports it. setData never reports, so it is safe to call from inside
 * onSelect.
 */
public class PickerView extends View {

    /** Rows shown at once; the middle one is the selection. */
    private static final int VISIBLE_ROWS = 5;
    /** Pixels the wheel moves back per settle step. */
    private static final float SETTLE_STEP = 10;
    private static final long SETTLE_DELAY = 10;

    private List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected;
    private Paint mPaint;
    private float mItemHeight;
    private float mMaxTextSize;
    private float mMinTextSize;
    private int mColorSelected = Color.parseColor("#0288D1");
    private int mColorNormal = Color.parseColor("#999999");
    /** Offset of the wheel from rest, positive when the items are pulled down. */
    private float mMoveLen;
    private float mLastDownY;
    private boolean mSettling;
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Replaces the items and selects the middle one.
     */
    public void setData(List<String> datas) {
        setData(datas, null);
    }

    /**
     * Replaces the items and selects {@code selected}. Without an exact match the item with the
     * nearest numeric value is taken, so "4" selects "04" and a value past either end selects that
     * end; a value that is not a number selects the middle item.
     */
    public void setData(List<String> datas, String selected) {
        mDataList = new ArrayList<String>(datas);
        stopSettle();
        mMoveLen = 0;
        mCurrentSelected = findIndex(selected);
        invalidate();
    }

    public String getSelectedValue() {
        if (mDataList.isEmpty()) {
            return null;
        }
        return mDataList.get(mCurrentSelected);
    }

    /**
     * Reports the current selection to the listener as if the wheel had just settled on it.
     */
    public void performSelect() {
        if (mSelectListener != null && !mDataList.isEmpty()) {
            mSelectListener.onSelect(getSelectedValue());
        }
    }

    private int findIndex(String selected) {
        if (mDataList.isEmpty()) {
            return 0;
        }
        if (selected != null) {
            int exact = mDataList.indexOf(selected);
            if (exact != -1) {
                return exact;
            }
            Double value = toNumber(selected);
            if (value != null) {
                int nearest = -1;
                double best = 0;
                for (int i = 0; i < mDataList.size(); i++) {
                    Double item = toNumber(mDataList.get(i));
                    if (item == null) {
                        continue;
                    }
                    double distance = Math.abs(item - value);
                    if (nearest == -1 || distance < best) {
                        nearest = i;
                        best = distance;
                    }
                }
                if (nearest != -1) {
                    return nearest;
                }
            }
        }
        return mDataList.size() / 2;
    }

    private static Double toNumber(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemHeight = Math.max(1, (float) h / VISIBLE_ROWS);
        mMaxTextSize = mItemHeight * 0.6f;
        mMinTextSize = mMaxTextSize / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // One extra row on each side, so a row sliding in during a drag is already drawn.
        int reach = VISIBLE_ROWS / 2 + 1;
        for (int i = -reach; i <= reach; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = centerY + mMoveLen + i * mItemHeight;
            // 1 at the centre line, falling to 0 at the top and bottom edges.
            float scale = Math.max(0, 1 - Math.abs(y - centerY) / centerY);
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setColor(i == 0 ? mColorSelected : mColorNormal);
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float baseline = y - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mDataList.get(index), x, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSettle();
                // Keeps a scrolling parent from taking the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // Pulled down by more than half a row: the item above becomes the selection.
                while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= mItemHeight;
                }
                while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += mItemHeight;
                }
                // The first and last items cannot be pulled past half a row.
                mMoveLen = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSettling = true;
                post(mSettleTask);
                break;
        }
        return true;
    }

    private void stopSettle() {
        mSettling = false;
        removeCallbacks(mSettleTask);
    }

    /**
     * Moves the wheel back to rest a step at a time, then reports the selection. The listener is
     * called last, after the state is final, so it may call setData on this picker.
     */
    private final Runnable mSettleTask = new Runnable() {
        @Override
        public void run() {
            if (!mSettling) {
                return;
            }
            if (Math.abs(mMoveLen) > SETTLE_STEP) {
                mMoveLen -= Math.signum(mMoveLen) * SETTLE_STEP;
                invalidate();
                postDelayed(this, SETTLE_DELAY);
                return;
            }
            mMoveLen = 0;
            mSettling = false;
            invalidate();
            performSelect();
        }
    };
}
