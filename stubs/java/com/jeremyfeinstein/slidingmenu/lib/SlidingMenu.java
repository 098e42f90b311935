// Stand-in for the SlidingMenu library: a plain left side menu. It takes over the activity's
// content, and opening the menu slides that content aside to show the menu behind it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Menu on the left of the content (the only side this stand-in has). */
    public static final int LEFT = 0;
    /** attachToActivity style: the activity's content view slides, its window decor stays. */
    public static final int SLIDING_CONTENT = 1;

    private static final int ANIM_MS = 250;

    /** Holds the menu; shown under the content while the menu is open. */
    private final FrameLayout behind;
    /** Holds the activity's content; moved right by the menu width while the menu is open. */
    private final FrameLayout above;
    private View menu;
    private boolean menuShowing;

    private Drawable shadow;
    private int shadowWidth;
    private float fadeDegree;
    /** Menu width in px, or -1 to use the view width less behindOffset. */
    private int behindWidth = -1;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    /** The part of the content that stays visible while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        behindWidth = -1;
        requestLayout();
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        requestLayout();
    }

    /** How far the menu is dimmed (0..1) at the start of opening; it brightens as it opens. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** Only {@link #LEFT} exists. */
    public void setMode(int mode) {
    }

    /**
     * Moves the activity's content views into this menu's content part and puts this menu in
     * their place, so the activity still finds them with findViewById.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the layout as the menu. */
    public void setMenu(int layoutRes) {
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, behind, false);
        behind.removeAllViews();
        behind.addView(menu);
    }

    public View getMenu() {
        return menu;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle(boolean animate) {
        if (menuShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    public void showMenu(boolean animate) {
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        if (animate) {
            behind.setAlpha(1 - fadeDegree);
            behind.animate().alpha(1).setDuration(ANIM_MS);
        } else {
            behind.setAlpha(1);
        }
        slide(menuWidth(), animate, null);
    }

    public void showContent(boolean animate) {
        menuShowing = false;
        Runnable hideMenu = new Runnable() {
            @Override
            public void run() {
                if (!menuShowing) {
                    behind.setVisibility(View.INVISIBLE);
                }
            }
        };
        slide(0, animate, hideMenu);
    }

    private void slide(int x, boolean animate, Runnable end) {
        above.animate().cancel();
        if (animate) {
            above.animate().translationX(x).setDuration(ANIM_MS).withEndAction(end);
        } else {
            above.setTranslationX(x);
            if (end != null) {
                end.run();
            }
        }
        invalidate();
    }

    private int menuWidth() {
        return behindWidth >= 0 ? behindWidth : Math.max(0, getWidth() - behindOffset);
    }

    /** Sizes the menu part to the menu width before the usual FrameLayout measuring. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        behind.getLayoutParams().width = behindWidth >= 0 ? behindWidth : Math.max(0, width - behindOffset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** While the menu is open, a tap on the visible part of the content closes it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return menuShowing && ev.getX() >= above.getX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!menuShowing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            showContent(true);
        }
        return true;
    }

    /** Draws the shadow along the left edge of the content. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && shadowWidth > 0 && above.getX() > 0) {
            int left = (int) above.getX();
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }
}
