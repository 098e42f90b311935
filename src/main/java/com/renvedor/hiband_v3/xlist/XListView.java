package com.renvedor.hiband_v3.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvedor.hiband_v3.R;

/**
 * ListView with pull-to-refresh and load-more. It always holds exactly one header view (the
 * refresh area, collapsed to zero height at rest), so adapter row i is list position i + 1.
 * The load-more footer starts a load when it is tapped or when a scroll settles with it on
 * screen; the load lasts until stopLoadMore. Header and footer are not list items, so item
 * click listeners never see them.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Drag distance per pixel of header growth. */
    private static final float OFFSET_RADIO = 1.8f;
    /** Header height, in dp, past which a released pull refreshes. */
    private static final int REFRESH_HEIGHT_DP = 60;

    private TextView mHeaderHint;
    private TextView mFooterHint;
    /** The load-more footer. Callers hide it (INVISIBLE) once the last page is in. */
    public View mFooterView;
    /** True from the start of a load-more until stopLoadMore. */
    public boolean mPullLoading;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private IXListViewListener mListViewListener;
    private float mLastY = -1;
    private int mRefreshHeight;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        addHeaderView(header, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);

        mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        setPullLoadEnable(false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /**
     * Shows the footer's hint and lets it load; while disabled the footer is an empty strip.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * Ends the load-more that onLoadMore started; the next one may start.
     */
    public void stopLoadMore() {
        mPullLoading = false;
        mFooterHint.setText(R.string.xlist_footer_hint_normal);
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading || mFooterView.getVisibility() != View.VISIBLE) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText(R.string.xlist_footer_hint_loading);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeaderHint.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderHint.getLayoutParams();
        lp.height = Math.max(height, 0);
        mHeaderHint.setLayoutParams(lp);
        mHeaderHint.setText(lp.height > mRefreshHeight
                ? R.string.xlist_header_hint_ready : R.string.xlist_header_hint_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A row may have taken the DOWN, so the first MOVE can be the first event seen here.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // Pulling down while the top row is on screen grows the header instead of scrolling.
            if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                    && (getHeaderHeight() > 0 || deltaY > 0)) {
                setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                setSelection(0);
            }
            break;
        default:
            // Up or cancel: a pull past the threshold refreshes once; the header always folds.
            mLastY = -1;
            if (getHeaderHeight() > 0) {
                if (mEnablePullRefresh && getHeaderHeight() > mRefreshHeight
                        && mListViewListener != null) {
                    mListViewListener.onRefresh();
                }
                setHeaderHeight(0);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The footer is the last list position.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    /**
     * Callbacks of the two gestures.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
