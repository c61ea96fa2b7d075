/*
 * Checks the online player from the tap on a grid cell through to view counts, paging, mute,
 * likes, shares and comments, against the server that server.base() points at. Each test fetches a
 * list with call and turns it into beans with videos. It then opens the player with open, which
 * lets a real RecommendAdapter build the intent. Server counters are read before and after an
 * action with field, so that changes like views or shares can be compared. The @Before hook clears
 * the stored id and token before each test, so logIn must come before any action that needs an
 * account.
 */
package com.sydera.gimeiwallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.EmptyDrawFeedAdManager;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sydera.gimeiwallper.byl_util.LoginDialog;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.model_category.adapter.RecommendAdapter;
import com.sydera.gimeiwallper.model_comment.utils_dialog.CommentListDialog;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_data.VideoInfoBean;
import com.sydera.gimeiwallper.model_recomment.RecVideoAdapter;
import com.sydera.gimeiwallper.model_video_detail.VideoPlayDetailActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J6: the online player opened from a grid, with view count, paging, mute, like, share and comments. */
public class VideoPlayDetailTest extends JobTest {

    @Before
    public void loggedOut() {
        // Empty id and token read as logged out, which is why the first like, and the first tap on
        // the comment bar, bring up the login dialog.
        SharedPreferencesUtils.setStringDate("user_id", "");
        SharedPreferencesUtils.setStringDate("user_token", "");
    }

    @Test
    public void opensAtTappedVideoCountsViewPagesOnAndMutes() throws Exception {
        // Page 1 of the hot feed (mid 1). Entries 3 and 4 are used below, so it must hold at least
        // five.
        List<VideoInfoBean> page1 = videos(call("video/home", "mid", "1", "page", "1"));
        int vid = page1.get(3).getVid();
        // The baseline is read before opening, because opening the player is what raises the
        // server's count.
        int views = field(vid, "view_count");
        // A null cid and mid "1" take the hot-grid branch of open.
        VideoPlayDetailActivity a = open(page1, 3, null, "1");
        RecyclerView pager = a.findViewById(R.id.f_recommend_player_recycler);
        // The view is counted on the server after opening, so the test checks for the baseline
        // plus one rather than for a fixed value.
        waitFor(() -> field(vid, "view_count") == views + 1);
        assertTrue(texts(pager).contains(page1.get(3).getTitle()));
        // The shared VideoViewManager's current player carries the tapped video's url, which shows
        // the pager opened at index 3 and not at 0.
        assertEquals(page1.get(3).getView_url(), VideoViewManager.instance().getCurrentVideoPlayer().getUrl());

        pager.smoothScrollToPosition(4);     // settling one before the end asks for the next page of the same (hot) feed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Twelve items with page 2's first entry at index 6 means page 1 filled indexes 0 to 5 and
        // page 2 was appended after it. Scrolling to 4 is one before the last index of 5.
        waitFor(() -> pager.getAdapter().getItemCount() == 12);
        List<VideoInfoBean> page2 = videos(call("video/home", "mid", "1", "page", "2"));
        assertEquals(page2.get(0).getVid(), ((RecVideoAdapter) pager.getAdapter()).getList().get(6).getVid());
        // The item count and order change, but the player keeps playing the video at index 4 of
        // page 1, so appending must not restart or move playback.
        assertTrue(VideoViewManager.instance().getCurrentVideoPlayer().isPlaying());     // the shown video plays on
        assertEquals(page1.get(4).getView_url(), VideoViewManager.instance().getCurrentVideoPlayer().getUrl());

        View volume = a.findViewById(R.id.imgVolume);
        // The starting state is read rather than assumed, so the test holds whichever sound
        // setting a previous run left behind.
        boolean on = volume.isSelected();
        volume.performClick();
        assertEquals(!on, volume.isSelected());
        // A button that was selected before the click maps to pref 0 and volume 0f, and an
        // unselected one maps to 1 and 1f.
        assertEquals(on ? 0 : 1, SharedPreferencesUtils.getIntDate("video_sound"));
        assertEquals(on ? 0f : 1f, VideoViewManager.instance().getCurrentVideoPlayer().getLeftVolume(), 0f);
    }

    @Test
    public void likeAsksLoginThenTogglesHeartAndCount() throws Exception {
        List<VideoInfoBean> list = videos(call("category/detail", "cid", "1", "type", "1", "page", "1"));
        // Passing cid "1" with a null mid takes the category-grid branch of open.
        VideoPlayDetailActivity a = open(list, 0, "1", null);
        TextView heart = a.findViewById(R.id.item_recommend_video_heart);
        // The heart's label is the like count itself, parsed here as the baseline.
        int likes = Integer.parseInt(heart.getText().toString());
        heart.performClick();
        // While logged out, the click only opens LoginDialog, so no like is sent.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

        logIn();
        heart.performClick();
        // The heart becomes selected only once the server has answered, so the toast and count are
        // checked after the wait.
        waitFor(() -> heart.isSelected());
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(likes + 1), heart.getText().toString());
        // A second click undoes the like: selection clears, the other toast shows and the label
        // drops back to the baseline.
        heart.performClick();
        waitFor(() -> !heart.isSelected());
        assertEquals("取消点赞", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(likes), heart.getText().toString());
    }

    @Test
    public void shareFetchesInfoCountsAndHandsToShareStandIn() throws Exception {
        List<VideoInfoBean> list = videos(call("category/detail", "cid", "2", "type", "1", "page", "1"));
        int vid = list.get(0).getVid();
        // Baseline share count on the server, read before the player opens.
        int shares = field(vid, "share_count");
        VideoPlayDetailActivity a = open(list, 0, "2", null);
        a.findViewById(R.id.item_recommend_video_share).performClick();
        // The share sheet is a PopupWindow, taken as the newest one the application shadow
        // recorded.
        PopupWindow sheet = shadowOf(a.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.imgWx).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The sheet closes once sharing reports success, and the server count rises by one.
        assertFalse(sheet.isShowing());
        waitFor(() -> field(vid, "share_count") == shares + 1);
    }

    @Test
    public void commentsPanelLoginSendAndReplyQuoting() throws Exception {
        List<VideoInfoBean> list = videos(call("category/detail", "cid", "3", "type", "1", "page", "1"));
        int vid = list.get(0).getVid();
        // The comment count comes from the size of the array that comment/list returns, read
        // before the panel opens.
        int count = call("comment/list", "vid", "" + vid).getAsJsonArray().size();
        VideoPlayDetailActivity a = open(list, 0, "3", null);
        a.findViewById(R.id.item_recommend_video_chat).performClick();
        RecyclerView comments = a.findViewById(R.id.pop_comment_recycler);
        TextView title = a.findViewById(R.id.pop_comment_title);
        // Tapping the chat button shows the comment list container at once. The title fills in
        // later, e.g. 4 comments give "4条评论".
        assertEquals(View.VISIBLE, a.findViewById(R.id.f_recommend_comment_lsit).getVisibility());
        waitFor(() -> title.getText().toString().equals(count + "条评论"));

        // The newest popup here is the comment input bar, whose content view takes the tap.
        View bar = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        bar.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

        logIn();
        bar.performClick();
        // Once logged in, the same tap opens CommentListDialog, which holds the edit field and the
        // send button.
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input instanceof CommentListDialog);
        ((EditText) input.findViewById(R.id.pop_comment_normal_comment)).setText("第一条");
        input.findViewById(R.id.pop_comment_normal_send).performClick();
        waitFor(() -> title.getText().toString().equals((count + 1) + "条评论"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // Idling the main looper lets the RecyclerView lay out the new row before texts reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(comments).contains("第一条"));

        comments.getChildAt(0).performClick();     // the list is newest first
        input = ShadowDialog.getLatestDialog();
        EditText edit = input.findViewById(R.id.pop_comment_normal_comment);
        // Tapping a comment opens the input in reply mode, and the hint starts with the reply
        // prefix.
        assertTrue(edit.getHint().toString().startsWith("回复 @"));
        edit.setText("回复内容");
        input.findViewById(R.id.pop_comment_normal_send).performClick();
        // A reply also counts as a comment, so the title reaches count plus two.
        waitFor(() -> title.getText().toString().equals((count + 2) + "条评论"));
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is now the reply. Its second text is the reply body, and its texts include the
        // quoted first comment.
        List<String> shown = texts(comments.getChildAt(0));
        assertEquals("回复内容", shown.get(1));
        assertTrue(shown.contains("第一条"));
    }

    /** Opens the player as the grids do (page 1 loaded; a category grid sets cid, the hot grid mid 1): their RecommendAdapter builds the intent on a tap. */
    private VideoPlayDetailActivity open(List<VideoInfoBean> list, int position, String cid, String mid) throws Exception {
        // A bare host activity gives the adapter a context and records the activity it starts, so
        // the intent can be captured without launching anything.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecommendAdapter grid = new RecommendAdapter(host);
        grid.setData(list);
        // Page 1 and the mid (null for category grids) go into the intent that the adapter builds.
        grid.setPage(1);
        grid.setMid(mid);
        // Only category grids carry a cid. Type "1" matches the category/detail calls the tests
        // make.
        if (cid != null) {
            grid.setCid(Integer.parseInt(cid));
            grid.setType("1");
        }
        // One cell is built and bound at the wanted position. Clicking it makes the adapter start
        // the player, and the intent is read back from the host.
        RecommendAdapter.ViewHolder cell = grid.onCreateViewHolder(new FrameLayout(host), 0);
        grid.onBindViewHolder(cell, position);
        cell.itemView.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        VideoPlayDetailActivity a = Robolectric.buildActivity(VideoPlayDetailActivity.class, intent).setup().get();
        RecyclerView pager = a.findViewById(R.id.f_recommend_player_recycler);
        // The wait ends when the pager holds every entry of the list and has laid out at least one
        // child. The final idle then runs any posted work.
        waitFor(() -> pager.getAdapter().getItemCount() == list.size() && pager.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void logIn() {
        // Non-empty values in both keys count as logged in for the checks these tests make.
        SharedPreferencesUtils.setStringDate("user_id", "2");
        SharedPreferencesUtils.setStringDate("user_token", "token");
    }

    private static List<VideoInfoBean> videos(JsonElement data) {
        // The TypeToken gives Gson the generic List<VideoInfoBean> type, so it yields beans rather
        // than maps.
        return GsonManager.getInstance().getGson().fromJson(data, new TypeToken<List<VideoInfoBean>>() {
        }.getType());
    }

    /** A field of a video as the server now holds it (found through its category's list). */
    private static int field(int vid, String name) throws Exception {
        // Only page 1 of type 1 in categories 1 to 6 is scanned. A vid outside those pages ends in
        // AssertionError, and a video without the named field reads as 0.
        for (int cid = 1; cid <= 6; cid++) {
            for (JsonElement v : call("category/detail", "cid", "" + cid, "type", "1", "page", "1").getAsJsonArray()) {
                JsonObject o = v.getAsJsonObject();
                if (o.get("vid").getAsInt() == vid) return o.has(name) ? o.get(name).getAsInt() : 0;
            }
        }
        throw new AssertionError("no video " + vid);
    }

    private static JsonElement call(String path, String... kv) throws Exception {
        // The two fixed pairs come first, then each key and value pair with its value URL-encoded.
        // For example, call("comment/list", "vid", "7") posts sign=s&time=1&vid=7. kv must have an
        // even length, or kv[i + 1] throws.
        StringBuilder body = new StringBuilder("sign=s&time=1");
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        // Enabling output and writing a body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes("UTF-8"));
        }
        // The "\\A" delimiter makes the whole response one token. Only its "data" member is
        // returned, which is null when absent.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(s.next()).getAsJsonObject().get("data");
        }
    }

    @Test
    public void anEmptyAdAnswerStillShowsAndPlaysTheList() throws Exception {
        // The real manager is saved so the finally block can put it back and later tests see it
        // again.
        TTAdManager ads = TTAdSdk.getAdManager();
        // The static field is swapped for EmptyDrawFeedAdManager before the player opens, so the
        // player's ad request goes to it.
        ReflectionHelpers.setStaticField(TTAdSdk.class, "manager", new EmptyDrawFeedAdManager());
        try {
            List<VideoInfoBean> list = videos(call("category/detail", "cid", "4", "type", "1", "page", "1"));
            VideoPlayDetailActivity a = open(list, 0, "4", null);   // waits for the list to be shown
            RecyclerView pager = a.findViewById(R.id.f_recommend_player_recycler);
            assertTrue(texts(pager).contains(list.get(0).getTitle()));
            assertEquals(list.get(0).getView_url(), VideoViewManager.instance().getCurrentVideoPlayer().getUrl());
            assertTrue(VideoViewManager.instance().getCurrentVideoPlayer().isPlaying());
        } finally {
            ReflectionHelpers.setStaticField(TTAdSdk.class, "manager", ads);
        }
    }
}
