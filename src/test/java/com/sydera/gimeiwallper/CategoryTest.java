/*
 * Drives the category flow end to end: a click on the home menu starts the category list, a click
 * on its first cell starts the detail screen, and a tap in a tab's grid starts the player. Each
 * next screen is built from the intent the previous one recorded as started, so every click must
 * come before the matching build. Grids, items and counts come from the static helpers of
 * HomeGridsTest, which advance the main looper before reading. The second test runs first loads
 * and pulls under whileServerFails, checks that loading stops, then checks that a failed second
 * page is asked for again.
 */
package com.sydera.gimeiwallper;

import static com.sydera.gimeiwallper.HomeGridsTest.count;
import static com.sydera.gimeiwallper.HomeGridsTest.fragment;
import static com.sydera.gimeiwallper.HomeGridsTest.grid;
import static com.sydera.gimeiwallper.HomeGridsTest.item;
import static com.sydera.gimeiwallper.HomeGridsTest.title;
import static com.sydera.gimeiwallper.HomeGridsTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydera.gimeiwallper.model_category.activity.CategoryActivity;
import com.sydera.gimeiwallper.model_category.activity.CategoryDetailActivity;
import com.sydera.gimeiwallper.model_category.fragment.HeatFragment;
import com.sydera.gimeiwallper.model_category.fragment.NewFragment;
import com.sydera.gimeiwallper.model_category.fragment.RankingFragment;
import com.sydera.gimeiwallper.model_video_detail.VideoPlayDetailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J3: the category grid, a category's Heat/New/Ranking tabs, paging and the tap into the player. */
public class CategoryTest extends JobTest {

    /**
     * getNextStartedActivity pops the recorded intent, so each screen is built from exactly the
     * intent its own click started, and a build before the click would get null.
     */
    @Test
    public void categoryToDetailTabsAndPlayer() throws Exception {
        FragmentActivity home = HomeStartTest.launch();
        home.findViewById(R.id.imgMenu).performClick();
        FragmentActivity categories = Robolectric.buildActivity(CategoryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView cats = categories.findViewById(R.id.recyclerView);
        // Polled because the list loads asynchronously; count advances the main looper by 100 ms
        // on each poll.
        waitFor(() -> count(cats) == 6);
        View first = item(cats, 0);
        assertEquals("风景", ((TextView) first.findViewById(R.id.txtCategoryName)).getText().toString());
        first.performClick();

        FragmentActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class,
                shadowOf(categories).getNextStartedActivity()).setup().get();
        assertEquals("风景", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        // The sliding tab layout's first child holds the tab views, so child 2 is the third tab;
        // clicking it first makes the third tab's fragment and view exist before grid() reads them
        // below.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.slidingTabLayout)).getChildAt(0);
        tabs.getChildAt(2).performClick();              // 排行榜
        RecyclerView heat = grid(fragment(detail, HeatFragment.class));
        RecyclerView newest = grid(fragment(detail, NewFragment.class));
        RecyclerView ranking = grid(fragment(detail, RankingFragment.class));
        // Each tab's first page holds 4 items, and the first titles differ per tab, which shows
        // each tab asks for its own ordering.
        waitFor(() -> count(heat) == 4 && count(newest) == 4 && count(ranking) == 4);
        assertEquals("森林小溪", title(heat, 0));        // type 1: most viewed
        assertEquals("海浪拍岸", title(newest, 0));      // type 2: newest
        assertEquals("雪山晨光", title(ranking, 0));     // type 3: most liked

        tabs.getChildAt(0).performClick();
        HomeGridsTest.scrollToEnd(heat);                // page 2 is past the end: the 4 stay
        final Intent[] open = new Intent[1];
        // The tap is repeated because the page-2 answer lands asynchronously; each round consumes
        // one started intent, so a tap before the answer carries page 1 and the loop goes on until
        // an intent carries page 2.
        waitFor(() -> {                                 // a tap after the page-2 answer carries page 2
            item(heat, 0).performClick();
            open[0] = shadowOf(detail).getNextStartedActivity();
            return open[0].getIntExtra("page", 0) == 2;
        });
        assertEquals(4, count(heat));
        // Even though page 2 added nothing, the no-data panel stays hidden because the grid still
        // holds its 4 items.
        assertEquals(View.GONE, fragment(detail, HeatFragment.class).getView().findViewById(R.id.relaNoData).getVisibility());
        assertEquals(VideoPlayDetailActivity.class.getName(), open[0].getComponent().getClassName());
        // The cid 1 comes from the first category; the Heat tab passes its type as the string "1",
        // not an int.
        assertEquals(1, open[0].getIntExtra("cid", 0));
        assertEquals("1", open[0].getStringExtra("type"));
    }

    /** The page a tap on the first item hands to the player. */
    static int tappedPage(FragmentActivity detail, RecyclerView grid) {
        // Each call clicks once and pops one intent, so repeated calls never read an intent left
        // by an earlier tap; a missing page extra reads as 0.
        item(grid, 0).performClick();
        return shadowOf(detail).getNextStartedActivity().getIntExtra("page", 0);
    }

    @Test
    public void failuresStopLoadingAndHeatAsksAFailedPageAgain() throws Exception {
        // Reset so the toast count starts at zero: four toasts are expected, one for the category
        // list and one per tab.
        ShadowToast.reset();
        FragmentActivity[] detail = new FragmentActivity[1];
        whileServerFails(() -> {                        // the category list and the three tabs' first loads fail
            start(CategoryActivity.class, new Intent());
            detail[0] = start(CategoryDetailActivity.class, new Intent().putExtra("cid", 1).putExtra("name", "风景"));
            ((ViewGroup) ((ViewGroup) detail[0].findViewById(R.id.slidingTabLayout)).getChildAt(0)).getChildAt(2).performClick();
            waitFor(() -> ShadowToast.shownToastCount() >= 4);
            // Every dialog shown during the failed loads must be dismissed by now.
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
            for (Class<? extends Fragment> type : Arrays.asList(HeatFragment.class, NewFragment.class, RankingFragment.class)) {
                Fragment tab = fragment(detail[0], type);
                SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipeRefreshLayout);
                // The spinner is turned on first so the wait below proves the failing onRefresh
                // turned it off, not that it was never on.
                swipe.setRefreshing(true);              // the user pulls while the network is down
                ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
                waitFor(() -> !swipe.isRefreshing());
            }
            return null;
        });
        HeatFragment heat = fragment(detail[0], HeatFragment.class);
        RecyclerView grid = grid(heat);
        // With the server answering again, a refresh reloads page 1, giving the 4 items waited for
        // below.
        heat.onRefresh();
        waitFor(() -> count(grid) == 4);
        whileServerFails(() -> {
            ShadowToast.reset();
            scrollToEnd(grid);                          // page 2 fails
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            return null;
        });
        // Scrolls back to the first item so the next scrollToEnd starts a fresh scroll from the
        // top.
        item(grid, 0);
        scrollToEnd(grid);                              // page 2 is asked again, not page 3
        // Taps until the player intent no longer carries page 1; the fresh tap after that must
        // carry 2, so skipping to page 3 fails the assert.
        waitFor(() -> tappedPage(detail[0], grid) != 1);
        assertEquals(2, tappedPage(detail[0], grid));
    }
}
