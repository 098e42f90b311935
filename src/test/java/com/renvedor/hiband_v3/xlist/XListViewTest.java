/*
 * Checks the load-more list that setUp builds: three string rows under one header, pull-to-refresh
 * off and load-more on, with a listener that only counts onLoadMore calls. Each test reads loads,
 * mFooterView and mPullLoading to see when a footer tap or an idle scroll state starts a load, and
 * how stopLoadMore lets the next load through. setUp shows the list and idles the main looper
 * before each test, so layout has already run.
 */
package com.renvedor.hiband_v3.xlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    private XListView list;
    /**
     * Number of onLoadMore calls so far; JUnit makes a new instance for each test, so it starts at
     * 0.
     */
    private int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        // As SportRunHistoryActivity sets it up.
        list.setPullLoadEnable(true);
        list.setPullRefreshEnable(false);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));
        activity.setContentView(list);
        // Runs the pending layout so positions and the last visible row are known before the tests
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneHeaderShiftsRowsByOneAndNeitherEndIsAnItem() {
        assertEquals(1, list.getHeaderViewsCount());
        // Position 0 is the header, so data row i sits at position i + 1: "a" at 1 and "c" at 3.
        assertEquals("a", list.getItemAtPosition(1));
        assertEquals("c", list.getItemAtPosition(3));
        // Callers index their data with position - 1, so header and footer must not be clickable.
        assertFalse(list.getAdapter().isEnabled(0));
        // getCount() counts the header, the three rows and the footer, so the last position (4) is
        // the footer.
        assertFalse(list.getAdapter().isEnabled(list.getCount() - 1));
    }

    @Test
    public void footerTapLoadsOnceUntilStopLoadMore() {
        list.mFooterView.performClick();
        // A second tap while a load is pending must not call onLoadMore again.
        list.mFooterView.performClick();
        assertEquals(1, loads);
        assertTrue(list.mPullLoading);

        list.stopLoadMore();
        assertFalse(list.mPullLoading);
        list.mFooterView.performClick();
        assertEquals(2, loads);
    }

    @Test
    public void scrollSettlingOnFooterLoadsOnlyWhileFooterShownAndLoadEnabled() {
        // All three rows fit, so the footer is the last visible position, which lets the idle
        // scroll state start a load.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads);
        list.stopLoadMore();

        // Last page in: the caller hides the footer.
        list.mFooterView.setVisibility(View.INVISIBLE);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.mFooterView.performClick();
        // Neither the idle scroll nor a tap on the hidden footer calls onLoadMore, so the count
        // stays at 1.
        assertEquals(1, loads);

        list.mFooterView.setVisibility(View.VISIBLE);
        list.setPullLoadEnable(false);
        // The footer is visible again, but with load disabled the idle state starts nothing.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads);
    }
}
