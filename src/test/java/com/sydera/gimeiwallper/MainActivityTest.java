/*
 * Drives MainActivity under Robolectric against the stub server that JobTest holds. It checks that
 * the version overlay follows the server's version code, and that the recommend feed loads. It
 * also covers the feed's comment panel and its login gate, the follow tab with back navigation,
 * per-card comment counts after scrolling, and that a failed refresh stops the swipe spinner.
 * Tests that replace the RxJava io scheduler or change the version code rely on restore running
 * after each of them to put both back.
 */
package com.sydera.gimeiwallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sydera.gimeiwallper.byl_util.LoginDialog;
import com.sydera.gimeiwallper.model_recomment.RecVideoAdapter;

import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import org.robolectric.shadows.ShadowDialog;

/** J20: the recommend/follow feed in MainActivity, started by an explicit intent. */
public class MainActivityTest extends JobTest {

    /**
     * Runs after every test. It puts the server back at version 11 and removes the trampoline
     * scheduler hook through RxJavaPlugins.reset, so neither a lowered version nor a scheduler
     * override reaches the next test.
     */
    @After
    public void restore() {
        server.setVersionCode(11);
        RxJavaPlugins.reset();
    }

    @Test
    public void versionOverlayOnlyForAnotherVersion() {
        // requests answer before the activity's start returns, so "hidden" is final
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server.setVersionCode(10);   // the installed version (the manifest's versionCode)
        // Idling the main looper delivers anything still posted, so the overlay visibility read
        // next is settled.
        MainActivity same = start(MainActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // The server version equals the installed 10 here, so the overlay stays GONE; at 11 it
        // must become VISIBLE.
        assertEquals(View.GONE, same.findViewById(R.id.main_version_view).getVisibility());
        server.setVersionCode(11);
        MainActivity newer = start(MainActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, newer.findViewById(R.id.main_version_view).getVisibility());
    }

    @Test
    public void feedLoadsCommentsOpenAndTabsSwitch() throws Exception {
        // Posts a comment for vid 15 straight to the stub server before the activity exists, so
        // that video has at least one comment when the feed loads.
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "comment/submit").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("sign=s&time=1&uid=1&vid=15&level=1&content=feed-comment".getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        // setup().visible() attaches the window, so the fragment views exist and clicks dispatch.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewPager pager = a.findViewById(R.id.main_viewpager);
        // Fragment 0 is the recommend page; both the feed and the comment popup's title and list
        // are looked up under its view.
        View page0 = a.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView feed = page0.findViewById(R.id.f_recommend_player_recycler);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);

        // the comments panel loads the video's comments, its bar opens the comment dialog (login first)
        feed.measure(1080, 1920);
        feed.layout(0, 0, 1080, 1920);
        // The explicit measure and layout at 1080x1920 create view holders; without them
        // findViewHolderForAdapterPosition(0) has nothing to return.
        RecyclerView.ViewHolder first = feed.findViewHolderForAdapterPosition(0);
        first.itemView.findViewById(R.id.item_recommend_video_chat).performClick();
        TextView title = page0.findViewById(R.id.pop_comment_title);
        RecyclerView comments = page0.findViewById(R.id.pop_comment_recycler);
        waitFor(() -> comments.getAdapter().getItemCount() > 0);
        // The title is the loaded count followed by a fixed suffix, so three comments give "3条评论".
        assertEquals(comments.getAdapter().getItemCount() + "条评论", title.getText().toString());
        // The comment bar sits in the latest popup window; tapped while logged out, it must bring
        // up LoginDialog.
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_comment_group).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

        // follow tab shows page 1 (the follow list), back returns to page 0
        a.findViewById(R.id.main_tab_follow).performClick();
        // The follow tab selects pager page 1 and shows its underline; onBackPressed from page 1
        // goes back to page 0 rather than leaving.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_tab_follow_line).getVisibility());
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Returns the recommend feed from the first fragment, so the activity must already have
     * created its fragments.
     */
    static RecyclerView feed(MainActivity a) {
        return a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.f_recommend_player_recycler);
    }

    /**
     * Reads a card's comment-count text as a string, so it can be compared with an adapter count
     * turned into text.
     */
    static String chat(RecyclerView.ViewHolder h) {
        return ((TextView) h.itemView.findViewById(R.id.item_recommend_video_chat)).getText().toString();
    }

    @Test
    public void commentCountGoesToTheVideoWhoseCommentsOpened() throws Exception {
        // The activity is started before the extra comment is posted, so the first card shows the
        // older count until its panel reloads.
        MainActivity a = start(MainActivity.class, new Intent());
        RecyclerView feed = feed(a);
        waitFor(() -> feed.getAdapter().getItemCount() > 1);
        HomeGridsTest.frames();
        RecyclerView.ViewHolder first = feed.findViewHolderForAdapterPosition(0);
        int vid = ((RecVideoAdapter) feed.getAdapter()).getList().get(0).getVid();
        // Adds one comment to the first card's own vid, so that card's count lags the server until
        // the comments are opened.
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "comment/submit").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("sign=s&time=1&uid=1&vid=" + vid + "&level=1&content=one-more").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());

        feed.scrollToPosition(1);                       // the user looks at the next video and comes back
        HomeGridsTest.frames();
        RecyclerView.ViewHolder second = feed.findViewHolderForAdapterPosition(1);
        String secondCount = chat(second);
        feed.scrollToPosition(0);
        HomeGridsTest.frames();
        // The round trip must hand back the same holder for position 0, otherwise the click would
        // land on a different card view.
        assertTrue(first == feed.findViewHolderForAdapterPosition(0));
        first.itemView.findViewById(R.id.item_recommend_video_chat).performClick();
        RecyclerView comments = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.pop_comment_recycler);
        waitFor(() -> comments.getAdapter().getItemCount() > 0);
        // After the panel loads, the first card shows the loaded count, while the second card
        // keeps the text it had before.
        assertEquals(String.valueOf(comments.getAdapter().getItemCount()), chat(first));
        assertEquals(secondCount, chat(second));
    }

    @Test
    public void feedStopsTheSpinnerWhenARefreshFails() throws Exception {
        MainActivity a = start(MainActivity.class, new Intent());
        RecyclerView feed = feed(a);
        SwipeRefreshLayout swipe = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.f_recommend_player_refresh);
        // Reads the refresh listener from SwipeRefreshLayout's private field, so a refresh can be
        // fired without simulating a pull gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        // Six items is the first page; waiting for it keeps the initial load from overlapping the
        // refresh that is meant to fail.
        waitFor(() -> feed.getAdapter().getItemCount() == 6);
        // Inside whileServerFails the refresh request gets an error, and the test passes only if
        // that path turns the spinner off.
        whileServerFails(() -> {
            swipe.setRefreshing(true);                  // the user pulls while the network is down
            refresh.onRefresh();
            waitFor(() -> !swipe.isRefreshing());
            return null;
        });
    }
}
