/*
 * Tests the Recommend and Hot grids on the Home tab and supplies static helpers that the other
 * test classes import. Every helper that reads a grid first advances the main looper by 100 ms, so
 * adapter counts and view holders reflect posted updates and layout, while waitFor polls them
 * until asynchronous loads land. fragment looks through the activity's fragments and, one level
 * down, their child fragments. The tests cover paging, refresh, the tap into the player, the
 * offline retry panel, the no-data panel and what happens to the loading views when loads fail.
 */
package com.sydera.gimeiwallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sydera.gimeiwallper.byl_util.ProgressDialog;
import com.sydera.gimeiwallper.model_category.fragment.HotFragment;
import com.sydera.gimeiwallper.model_category.fragment.RecommendFragment;
import com.sydera.gimeiwallper.model_data.VideoDetailBean;
import com.sydera.gimeiwallper.model_video_detail.VideoPlayDetailActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J2: the Recommend and Hot grids of the Home tab. */
public class HomeGridsTest extends JobTest {

    /**
     * Advances the main looper's clock by 100 ms and runs everything due in that window, such as
     * posted adapter updates and layout passes.
     */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Looks only at parent's direct child fragments and returns the first instance of type, or
     * null.
     */
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Checks each top-level fragment, then its direct children, before moving to the next; with
     * two matches the first in manager order wins, and deeper nesting is not searched.
     */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T c = child(f, type);
            if (c != null) return c;
        }
        return null;
    }

    /**
     * The fragment must already have its view; getView() is null before the view is created.
     */
    static RecyclerView grid(Fragment f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Idles before reading, so a waitFor poll on this sees adapter changes posted since the last
     * poll.
     */
    static int count(RecyclerView rv) {
        frames();
        return rv.getAdapter().getItemCount();
    }

    /**
     * Scrolls and idles so the holder at pos is laid out and bound; a position that is still not
     * laid out gives a null holder here.
     */
    static View item(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        frames();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String title(RecyclerView rv, int pos) {
        return ((TextView) item(rv, pos).findViewById(R.id.txtVideoName)).getText().toString();
    }

    /** Scrolls to the last item and lets the scroll settle, as a user's fling does. */
    static void scrollToEnd(RecyclerView rv) {
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        // The i == 0 test forces at least one frame, since the state can still read idle right
        // after the call; then up to 100 frames, or 10 s of looper time, until scrolling settles.
        for (int i = 0; i < 100 && (i == 0 || rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE); i++) frames();
    }

    static int visibility(Fragment f, int id) {
        return f.getView().findViewById(id).getVisibility();
    }

    @Test
    public void gridsPageRefreshAndOpenThePlayer() throws Exception {
        FragmentActivity a = HomeStartTest.launch();
        RecommendFragment recommend = fragment(a, RecommendFragment.class);
        HotFragment hot = fragment(a, HotFragment.class);
        RecyclerView rec = grid(recommend), hots = grid(hot);
        // Each grid's first page holds 6 videos.
        waitFor(() -> count(rec) == 6 && count(hots) == 6);   // no ad arrives, the grids still show
        assertEquals("雪地小猫", title(rec, 0));                // mid 2: newest first
        assertEquals("银河流转", title(hots, 0));               // mid 1: most viewed first

        scrollToEnd(rec);
        // Reaching the end asks for page 2, which appends 6 more: 6 + 6 = 12, and position 6 is
        // the first item of page 2.
        waitFor(() -> count(rec) == 12);
        assertEquals("雨夜街头", title(rec, 6));
        recommend.onRefresh();
        // A refresh replaces the list with page 1, so the count drops back to 6.
        waitFor(() -> count(rec) == 6);
        assertEquals("雪地小猫", title(rec, 0));

        item(rec, 1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayDetailActivity.class.getName(), open.getComponent().getClassName());
        // The intent carries the whole loaded list, the tapped position 1 and page 1 after the
        // refresh.
        assertEquals("海浪拍岸", ((VideoDetailBean) open.getSerializableExtra("video_detail")).list.get(1).getTitle());
        assertEquals(1, open.getIntExtra("position", -1));
        assertEquals(1, open.getIntExtra("page", -1));
        // Home grids send neither cid nor tid, unlike a category tab's tap.
        assertFalse(open.hasExtra("cid") || open.hasExtra("tid"));
    }

    @Test
    public void offlineShowsRetryPanel() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network from before launch, so the Hot tab starts on its retry panel.
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentActivity a = HomeStartTest.launch();
        HotFragment hot = fragment(a, HotFragment.class);
        assertEquals(View.VISIBLE, visibility(hot, R.id.relaNonetwork));
        hot.getView().findViewById(R.id.txtLoading).performClick();
        assertEquals(View.VISIBLE, visibility(hot, R.id.relaNonetwork));    // still offline
        // A connected Wi-Fi network lets the next retry tap load the grid and hide the panel.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        hot.getView().findViewById(R.id.txtLoading).performClick();
        waitFor(() -> count(grid(hot)) == 6);
        assertEquals(View.GONE, visibility(hot, R.id.relaNonetwork));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void emptyListShowsNoDataPanel() throws Exception {
        FragmentActivity a = HomeStartTest.launch();
        RecommendFragment recommend = fragment(a, RecommendFragment.class);
        waitFor(() -> count(grid(recommend)) == 6);
        // The server's video list is reached by reflection on a field named videos and changed
        // while holding the server's monitor.
        Field f = server.getClass().getDeclaredField("videos");
        f.setAccessible(true);
        List<Object> videos = (List<Object>) f.get(server);
        List<Object> kept = new ArrayList<>(videos);
        synchronized (server) {
            videos.clear();                             // the server has no videos for a while
        }
        try {
            recommend.onRefresh();
            waitFor(() -> visibility(recommend, R.id.relaNoData) == View.VISIBLE);
            assertEquals(0, count(grid(recommend)));
        } finally {
            synchronized (server) {
                videos.addAll(kept);
            }
        }
    }

    @Test
    public void hotGridStopsLoadingWhenARefreshFails() throws Exception {
        FragmentActivity a = HomeStartTest.launch();
        HotFragment hot = fragment(a, HotFragment.class);
        SwipeRefreshLayout swipe = hot.getView().findViewById(R.id.swipeRefreshLayout);
        waitFor(() -> count(grid(hot)) == 6);
        whileServerFails(() -> {
            swipe.setRefreshing(true);                  // the user pulls while the network is down
            hot.onRefresh();
            // The wait proves the failed refresh turned the spinner off.
            waitFor(() -> !swipe.isRefreshing());
            return null;
        });
        // A failed refresh keeps the 6 items already shown.
        assertEquals(6, count(grid(hot)));
    }

    @Test
    public void gridsHideTheirLoadingViewWhenTheFirstLoadFails() throws Exception {
        whileServerFails(() -> {
            HomeStartTest.launch();
            List<Dialog> loading = new ArrayList<>();
            // Only ProgressDialog instances count, one for each grid, and both must end up
            // dismissed.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) loading.add(d);
            assertEquals(2, loading.size());            // Recommend's and Hot's
            waitFor(() -> !loading.get(0).isShowing() && !loading.get(1).isShowing());
            return null;
        });
    }
}
