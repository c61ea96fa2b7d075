/*
 * Drives the tag landing, album detail, keyword search and search result screens under
 * Robolectric, checking what each screen shows and which intents it starts. Each test opens an
 * activity with start, clicks its views, and waits or idles the main looper until server data is
 * bound before asserting. The intent captured from one screen is replayed through start to open
 * the next, so a test follows the same path a user would. Failure cases wrap their steps in
 * whileServerFails, then check that no loading dialog or refresh spinner is left showing.
 */
package com.sydera.gimeiwallper.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydera.gimeiwallper.JobTest;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_data.VideoDetailBean;
import com.sydera.gimeiwallper.model_home.adapter.LocalPagerAdapter;
import com.sydera.gimeiwallper.model_search.activity.AlbumDetailActivity;
import com.sydera.gimeiwallper.model_search.activity.SearchActivity;
import com.sydera.gimeiwallper.model_search.activity.SearchResultActivity;
import com.sydera.gimeiwallper.model_search.activity.TagSearchActivity;
import com.sydera.gimeiwallper.model_video_detail.VideoPlayDetailActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J4 (tag landing, albums) and J5 (keyword search, two result tabs). */
public class SearchJobsTest extends JobTest {

    @Test
    public void tagLandingOpensTagResultsAndAlbumPlaysItsVideos() throws Exception {
        // landing() returns only once 12 chips are shown; the HashSet check adds that the 12 are
        // distinct.
        TagSearchActivity tagSearch = landing();
        assertEquals(12, new HashSet<>(tags(tagSearch)).size());
        Set<List<String>> picks = new HashSet<>();
        // Each of five presses must still show 12 chips. Requiring more than one distinct list
        // across the presses shows the selection changes, while still allowing any single press to
        // repeat an earlier pick.
        for (int i = 0; i < 5; i++) {
            tagSearch.findViewById(R.id.txtExchange).performClick();
            assertEquals(12, tags(tagSearch).size());
            picks.add(tags(tagSearch));
        }
        assertTrue(picks.size() > 1);

        // The first chip is the first child of the first row inside lineTag, so chips are expected
        // one level under row groups.
        TextView chip = (TextView) ((ViewGroup) ((ViewGroup) tagSearch.findViewById(R.id.lineTag)).getChildAt(0)).getChildAt(0);
        chip.performClick();
        Intent toResult = shadowOf(tagSearch).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), toResult.getComponent().getClassName());
        assertEquals(chip.getText().toString(), toResult.getStringExtra("tag"));
        // The tag id travels as a string extra, so it is parsed before checking that it is
        // positive.
        assertTrue(Integer.parseInt(toResult.getStringExtra("tid")) > 0);

        RecyclerView albums = tagSearch.findViewById(R.id.recyclerView);
        // Albums bind only after the landing data arrives, so position 0 can lack a view holder
        // until then.
        waitFor(() -> albums.findViewHolderForAdapterPosition(0) != null);
        View album = albums.findViewHolderForAdapterPosition(0).itemView;
        String title = ((TextView) album.findViewById(R.id.txtAlbumTitle)).getText().toString();
        album.performClick();

        AlbumDetailActivity detail = start(AlbumDetailActivity.class, shadowOf(tagSearch).getNextStartedActivity());
        RecyclerView grid = detail.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() > 1);
        // Adapter position 0 is a header holding txtAlbumName, so more than one item means at
        // least one video row is bound, and findViewById on the grid reaches the title in that
        // header.
        assertEquals(title, ((TextView) grid.findViewById(R.id.txtAlbumName)).getText().toString());
        int firstPage = grid.getAdapter().getItemCount();
        scrollToEnd(grid);   // page 2 loads at the bottom (the layout's positions count the header)
        waitFor(() -> grid.getAdapter().getItemCount() > firstPage);
        int twoPages = grid.getAdapter().getItemCount();
        scrollToEnd(grid);   // a page past the end adds nothing
        // A page past the end has no change to wait for, so the test sleeps, drains the main
        // looper and then checks that the count did not grow.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(twoPages, grid.getAdapter().getItemCount());

        // Position 1 is the first video after the header; scrolling there and idling lets its view
        // holder bind before the click.
        grid.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toPlayer = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayDetailActivity.class.getName(), toPlayer.getComponent().getClassName());
        // The player gets position 0 for the first video, one less than its adapter position
        // because of the header. Its list holds every loaded video, which is twoPages minus that
        // header.
        assertEquals(0, toPlayer.getIntExtra("position", -1));
        assertEquals("isAlbum", toPlayer.getStringExtra("isAlbum"));
        assertEquals(twoPages - 1, ((VideoDetailBean) toPlayer.getSerializableExtra("video_detail")).list.size());
    }

    @Test
    public void unknownAlbumIsRefusedWithAToast() throws Exception {
        // The server's data has no album with this id, and the screen must answer the failed call
        // with this toast.
        start(AlbumDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                .putExtra("album_id", "999"));
        waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tagLandingHidesLoadingOnFailureAndLaysOutFewTags() throws Exception {
        // The activity is created inside the lambda, so a one-element array carries it out to the
        // steps after whileServerFails.
        TagSearchActivity[] failed = new TagSearchActivity[1];
        whileServerFails(() -> {
            failed[0] = start(TagSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), TagSearchActivity.class));
            waitFor(SearchJobsTest::noLoading);
            return null;
        });
        // No tags were loaded, so the exchange button must leave lineTag empty instead of failing.
        failed[0].findViewById(R.id.txtExchange).performClick();   // 换一批 with no tags yet
        assertEquals(0, tags(failed[0]).size());
        failed[0].findViewById(R.id.editSearch).performClick();    // keyword search opens without hot words
        // Keyword search must still open from the failed landing, with an empty hot word list.
        SearchActivity s = start(SearchActivity.class, shadowOf(failed[0]).getNextStartedActivity());
        assertEquals(new ArrayList<String>(), shown(s, R.id.hotRecyclerView));

        // Trims the server's tag list in place to its first five entries. The copy in all and the
        // finally block put the full list back, so the tests that follow see every tag again.
        List<JsonObject> serverTags = ReflectionHelpers.getField(server, "tags");
        List<JsonObject> all = new ArrayList<>(serverTags);
        try {
            serverTags.subList(5, serverTags.size()).clear();      // five tags come
            TagSearchActivity five = start(TagSearchActivity.class, new Intent());
            // With only five tags the landing must lay out those five distinct chips, without
            // waiting for twelve.
            waitFor(() -> new HashSet<>(tags(five)).size() == 5);
        } finally {
            serverTags.clear();
            serverTags.addAll(all);
        }
    }

    @Test
    public void albumHidesLoadingOnFailure() throws Exception {
        AlbumDetailActivity[] detail = new AlbumDetailActivity[1];
        whileServerFails(() -> {
            detail[0] = start(AlbumDetailActivity.class, new Intent().putExtra("album_id", "1"));
            waitFor(SearchJobsTest::noLoading);
            return null;
        });
    }

    @Test
    public void resultTabsStopLoadingOnFailure() throws Exception {
        // This one-character word matches results over three pages, as the note counts them. The
        // intent is built while the server still answers, and is replayed only after the server
        // starts failing.
        Intent toResults = search(start(SearchActivity.class, searchScreen()), "的");   // 14 results: 6 + 6 + 2
        SearchResultActivity[] r = new SearchResultActivity[1];
        whileServerFails(() -> {
            r[0] = start(SearchResultActivity.class, toResults);
            waitFor(SearchJobsTest::noLoading);
            // Each tab is refreshed by hand: the spinner is switched on first, then the fragment's
            // OnRefreshListener is called directly. The wait requires the failed request to switch
            // the spinner off again.
            for (int tab = 0; tab < 2; tab++) {
                SwipeRefreshLayout swipe = tab(r[0], tab).getView().findViewById(R.id.swipeRefreshLayout);
                swipe.setRefreshing(true);                          // a pull while the network is down
                ((SwipeRefreshLayout.OnRefreshListener) tab(r[0], tab)).onRefresh();
                waitFor(() -> !swipe.isRefreshing());
            }
            return null;
        });
    }

    @Test
    public void keywordSearchShowsBothTabsAndSearchesAgain() throws Exception {
        SearchActivity s = start(SearchActivity.class, searchScreen());
        assertTrue(shown(s, R.id.hotRecyclerView).contains("猫咪"));
        // A blank keyword starts no activity, so search returns null and a toast asks for a word.
        assertNull(search(s, "  "));
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());

        Intent toResults = search(s, "猫咪");
        assertEquals(SearchResultActivity.class.getName(), toResults.getComponent().getClassName());
        // The submitted word enters the history list at once, before the results screen is opened.
        assertEquals(Arrays.asList("猫咪"), shown(s, R.id.historyRecyclerView));

        SearchResultActivity r = start(SearchResultActivity.class, toResults);
        assertEquals(Arrays.asList("最热", "最新"), texts(r.findViewById(R.id.slidingTabLayout)));
        Set<String> cats = new HashSet<>(Arrays.asList("橘猫打盹", "雪地小猫"));
        // Both tabs must list the same two titles. Sets ignore the different order in which each
        // tab sorts them.
        waitFor(() -> titles(r, 0).equals(cats) && titles(r, 1).equals(cats));

        EditText box = r.findViewById(R.id.editSearch);
        box.setText("海边");
        // The box on the results screen searches again through the IME search action, and both
        // tabs must reload with the new word.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Set<String> sea = new HashSet<>(Arrays.asList("海边日落", "海浪拍岸"));
        waitFor(() -> titles(r, 0).equals(sea) && titles(r, 1).equals(sea));
        grid(r, 1).getChildAt(0).performClick();
        Intent toPlayer = shadowOf(r).getNextStartedActivity();
        assertEquals("0", toPlayer.getStringExtra("tid"));   // the player pages on in this search
        // searchWord carries the current word, not the one the screen was opened with.
        assertEquals("海边", toPlayer.getStringExtra("searchWord"));
    }

    @Test
    public void searchAgainAfterLoadingMoreStartsAtPageOne() throws Exception {
        SearchActivity s = start(SearchActivity.class, searchScreen());
        SearchResultActivity r = start(SearchResultActivity.class, search(s, "的"));
        // Six items are one page; scrolling to the end loads page two for twelve. A new search
        // must then start over at page one and show its two results, instead of appending them.
        waitFor(() -> grid(r, 0).getAdapter().getItemCount() == 6);
        scrollToEnd(grid(r, 0));
        waitFor(() -> grid(r, 0).getAdapter().getItemCount() == 12);
        ((EditText) r.findViewById(R.id.editSearch)).setText("猫咪");
        r.findViewById(R.id.txtSearch).performClick();
        waitFor(() -> grid(r, 0).getAdapter().getItemCount() == 2);
    }

    @Test
    public void historyKeepsSixNewestSavedAndClears() throws Exception {
        Intent screen = searchScreen();
        SearchActivity s = start(SearchActivity.class, screen);
        // Seven words overflow the six-slot history, which lists the newest first and drops the
        // oldest, "a".
        for (String w : new String[]{"a", "b", "c", "d", "e", "f", "g"}) search(s, w);
        List<String> six = Arrays.asList("g", "f", "e", "d", "c", "b");
        assertEquals(six, shown(s, R.id.historyRecyclerView));
        search(s, "d");   // a word already there keeps all six
        assertEquals(six, shown(s, R.id.historyRecyclerView));

        RecyclerView history = s.findViewById(R.id.historyRecyclerView);
        // Position 2 of the newest-first history is "e"; clicking its text searches with that word
        // as the tag extra.
        history.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txtHistorySearch).performClick();
        assertEquals("e", shadowOf(s).getNextStartedActivity().getStringExtra("tag"));
        RecyclerView hot = s.findViewById(R.id.hotRecyclerView);
        hot.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent fromHot = shadowOf(s).getNextStartedActivity();
        // A hot word searches by keyword, with tid "0", which the server treats as no tag.
        assertEquals("0", fromHot.getStringExtra("tid"));
        assertEquals(texts(hot.findViewHolderForAdapterPosition(0).itemView).get(0), fromHot.getStringExtra("tag"));
        // Searching from history or hot words leaves the history unchanged.
        assertEquals(six, shown(s, R.id.historyRecyclerView));

        // A new activity from the same intent still shows the six words, so history outlives the
        // activity. After clearing, a third activity is also empty, so the stored copy is cleared
        // too.
        SearchActivity again = start(SearchActivity.class, screen);
        assertEquals(six, shown(again, R.id.historyRecyclerView));
        again.findViewById(R.id.txtClear).performClick();
        assertEquals("已清空历史搜索", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<String>(), shown(again, R.id.historyRecyclerView));
        assertEquals(new ArrayList<String>(), shown(start(SearchActivity.class, screen), R.id.historyRecyclerView));
    }

    private TagSearchActivity landing() throws Exception {
        TagSearchActivity tagSearch = start(TagSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TagSearchActivity.class));
        // Waits for the full 12 chips, so callers get a landing whose data has arrived.
        waitFor(() -> tags(tagSearch).size() == 12);
        return tagSearch;
    }

    private static List<String> tags(TagSearchActivity a) {
        return texts(a.findViewById(R.id.lineTag));
    }

    /** The intent TagSearchActivity builds for SearchActivity once its data has come. */
    private Intent searchScreen() throws Exception {
        TagSearchActivity tagSearch = landing();
        tagSearch.findViewById(R.id.editSearch).performClick();
        // The click on the search box starts SearchActivity; its intent is returned for start to
        // replay.
        return shadowOf(tagSearch).getNextStartedActivity();
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so later calls see only
     * newer starts. It gives null when the click started nothing, which the blank-word case relies
     * on.
     */
    private static Intent search(SearchActivity s, String word) {
        ((EditText) s.findViewById(R.id.editSearch)).setText(word);
        s.findViewById(R.id.txtSearch).performClick();
        return shadowOf(s).getNextStartedActivity();
    }

    private static List<String> shown(Activity a, int id) {
        // Idling first runs posted adapter updates, so the texts read are the ones just bound.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(a.findViewById(id));
    }

    private static void scrollToEnd(RecyclerView list) {
        // The smooth scroll runs on the main looper; idling three simulated seconds lets it reach
        // the end and trigger a load-more.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static Fragment tab(SearchResultActivity r, int tab) {
        ViewPager pager = r.findViewById(R.id.viewPager);
        // The cast assumes the pager uses LocalPagerAdapter. Callers read the fragment's view, so
        // they rely on getItem giving the fragment that is actually shown.
        return ((LocalPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    private static RecyclerView grid(SearchResultActivity r, int tab) {
        return tab(r, tab).getView().findViewById(R.id.recyclerView);
    }

    /** No loading dialog is left showing. */
    private static boolean noLoading() {
        // Any dialog still showing counts as loading, whichever screen opened it.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
        return true;
    }

    private static Set<String> titles(SearchResultActivity r, int tab) {
        Set<String> out = new HashSet<>();
        RecyclerView grid = grid(r, tab);
        // Only attached child views are read, so this gives the titles currently laid out, not
        // every adapter item.
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtVideoName)).getText().toString());
        }
        return out;
    }
}
