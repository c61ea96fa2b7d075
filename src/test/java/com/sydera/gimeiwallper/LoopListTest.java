/*
 * Checks the settings and loop-list screens through Robolectric. The switch screen must write each
 * flag to SharedPreferences and broadcast it, and its close-wallpaper confirm must reach the
 * system wallpaper service, which is replaced by a recording proxy. The pick screen must keep a
 * check on the right video while its 40-item grid recycles cells. The loop list must save picks as
 * JSON under "loop_list_json", open a detail that plays and hands off the first pick, and delete
 * entries in edit mode down to the empty panel. Files are created under FileUtils.SDPATH, which
 * JobTest points at fresh storage before each test.
 */
package com.sydera.gimeiwallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.sydera.gimeiwallper.byl_service.LiveWallpaperService;
import com.sydera.gimeiwallper.byl_util.ConfirmDialog;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.model_call.activity.SetCallVideoActivity;
import com.sydera.gimeiwallper.model_local.MyVideoList;
import com.sydera.gimeiwallper.model_local.fragment.MyDownLoadFragment;
import com.sydera.gimeiwallper.model_mine.more_set.activity.AddVideoListActivity;
import com.sydera.gimeiwallper.model_mine.more_set.activity.FunctionSwitchActivity;
import com.sydera.gimeiwallper.model_mine.more_set.activity.LoopListDetailActivity;
import com.sydera.gimeiwallper.model_mine.more_set.activity.VideoLoopListActivity;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeActivity;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeListActivity;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J18: the function switches, close wallpaper, and the loop list with its pick and detail screens. */
public class LoopListTest extends JobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the latest intent the app broadcast; with none sent, get(-1) throws.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * Each switch flips its stored flag, and the sound and power-save switches also broadcast on
     * the app's action, with an "action" extra naming the setting.
     */
    @Test
    public void switchesAndCloseWallpaper() throws Exception {
        FunctionSwitchActivity a = Robolectric.buildActivity(FunctionSwitchActivity.class).setup().get();
        a.findViewById(R.id.relaSound).performClick();
        assertEquals(1, SharedPreferencesUtils.getIntDate("desktop_video_sound"));
        assertEquals("com.sydera.gimeiwallper", lastBroadcast().getAction());
        assertEquals("video_sound", lastBroadcast().getStringExtra("action"));
        assertEquals(1, lastBroadcast().getIntExtra("is_sound", -1));
        a.findViewById(R.id.relaPowerSave).performClick();
        assertTrue(SharedPreferencesUtils.getBooleanDate("video_power_saving"));
        assertEquals("save_power", lastBroadcast().getStringExtra("action"));
        assertTrue(lastBroadcast().getBooleanExtra("video_power_save", false));
        a.findViewById(R.id.relaCallVideo).performClick();
        assertTrue(SharedPreferencesUtils.getBooleanDate("is_show_call_video"));
        // The first click turns the transparent theme on and opens its list; the second turns it
        // off.
        a.findViewById(R.id.relaTransTheme).performClick();
        assertTrue(SharedPreferencesUtils.getBooleanDate("is_show_trans_theme"));
        assertEquals(TransThemeListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.relaTransTheme).performClick();
        assertFalse(SharedPreferencesUtils.getBooleanDate("is_show_trans_theme"));

        // Close wallpaper: the confirm's OK clears the wallpaper from this screen too.
        // The system wallpaper service records what it is asked.
        WallpaperManager.getInstance(app);
        // getInstance runs first so that the static sGlobals exists; its mService is replaced by a
        // proxy of the hidden IWallpaperManager that records each method name and answers false
        // for boolean methods and null otherwise.
        Object globals = ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals");
        Object service = ReflectionHelpers.getField(globals, "mService");
        Class<?> iwm = Class.forName("android.app.IWallpaperManager");
        List<String> asked = new ArrayList<>();
        ReflectionHelpers.setField(globals, "mService", Proxy.newProxyInstance(iwm.getClassLoader(), new Class<?>[]{iwm},
                (p, m, args) -> { asked.add(m.getName()); return m.getReturnType() == boolean.class ? false : null; }));
        // finally puts the real service back even when an assertion fails, since sGlobals is
        // static and later tests in the JVM share it.
        try {
            a.findViewById(R.id.relaCloseWallpaper).performClick();
            ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
            assertEquals("关闭视频壁纸", ((TextView) confirm.findViewById(R.id.txtTitle)).getText().toString());
            confirm.findViewById(R.id.btnOk).performClick();
        } finally {
            ReflectionHelpers.setField(globals, "mService", service);
        }
        // OK reached the service's clearWallpaper, and closing started no activity.
        assertTrue(asked.contains("clearWallpaper"));
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.relaLoopList).performClick();
        assertEquals(VideoLoopListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static View cell(RecyclerView grid, int position) {
        // Returns null when that position has no laid-out view; the scroll test relies on this.
        return grid.getLayoutManager().findViewByPosition(position);
    }

    private Intent next(android.app.Activity a, Class<?> expected) {
        // Takes the next recorded intent and checks its target class before returning it; with
        // none recorded this fails with a null pointer.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static int checkIcon(View cell) {
        // Reads the resource the check icon's drawable was created from, so it can be compared
        // with the mipmap ids.
        return shadowOf(((ImageView) cell.findViewById(R.id.imgCheck)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aPickKeepsItsCheckThroughScrollingAndCanBeUndone() throws Exception {
        MyVideoList.list.clear();
        new File(FileUtils.SDPATH).mkdirs();
        // Forty files make the grid scroll, so views get recycled between positions.
        for (int i = 0; i < 40; i++) new File(FileUtils.SDPATH + i + ".mp4").createNewFile();
        // start() ends the screen after the test.
        AddVideoListActivity add = start(AddVideoListActivity.class, new Intent());
        Fragment tabs = add.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        MyDownLoadFragment down = HomeGridsTest.child(tabs, MyDownLoadFragment.class);
        down.onRefresh();
        waitFor(() -> MyVideoList.list.size() == 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView picks = down.getView().findViewById(R.id.recyclerView);
        String picked = MyVideoList.list.get(0).path;
        cell(picks, 0).performClick();
        // The save label counts the picks, here one.
        assertEquals("保存(1)", add.txtSave.getText().toString());
        assertEquals(R.mipmap.ic_checked, checkIcon(cell(picks, 0)));

        // While it scrolls away, the cell that held the pick shows the other videos unchecked.
        while (picks.canScrollVertically(1)) {
            // After each 40-pixel step, any laid-out cell not at position 0 must show unchecked; a
            // recycled view that held the pick would keep ic_checked if it were not rebound.
            picks.scrollBy(0, 40);
            HomeGridsTest.frames();
            for (int i = 0; i < picks.getChildCount(); i++) {
                View c = picks.getChildAt(i);
                if (picks.getChildAdapterPosition(c) != 0) assertEquals(R.mipmap.ic_checked_false, checkIcon(c));
            }
        }
        // At the bottom, position 0 has no view, so it has been recycled at least once.
        assertNull(cell(picks, 0));

        // Back at the top the pick is still checked, and a tap undoes it.
        picks.smoothScrollToPosition(0);
        // Runs at least one frame, then keeps going until the scroll is idle, with at most 100
        // frames.
        for (int f = 0; f < 100 && (f == 0 || picks.getScrollState() != RecyclerView.SCROLL_STATE_IDLE); f++) HomeGridsTest.frames();
        assertEquals(R.mipmap.ic_checked, checkIcon(cell(picks, 0)));
        cell(picks, 0).performClick();
        assertEquals("保存(0)", add.txtSave.getText().toString());
        // Undoing the pick removes its path from the screen's list as well as from the label.
        assertFalse(add.list.contains(picked));
        assertEquals(R.mipmap.ic_checked_false, checkIcon(cell(picks, 0)));
    }

    @Test
    public void loopListPickSaveEditAndDetail() throws Exception {
        MyVideoList.list.clear();
        new File(FileUtils.SDPATH).mkdirs();
        for (String n : new String[]{"a.mp4", "b.mp4", "c.mp4"}) new File(FileUtils.SDPATH + n).createNewFile();
        ActivityController<VideoLoopListActivity> lc = Robolectric.buildActivity(VideoLoopListActivity.class).setup();
        VideoLoopListActivity loop = lc.get();
        // With nothing saved, the empty panel shows and Edit is hidden.
        assertEquals(View.VISIBLE, loop.findViewById(R.id.lineNoData).getVisibility());
        assertEquals(View.GONE, loop.findViewById(R.id.txtEdit).getVisibility());

        // Add: pick two in the Downloaded tab and save.
        loop.findViewById(R.id.btnAddVideo).performClick();
        AddVideoListActivity add = Robolectric.buildActivity(AddVideoListActivity.class, next(loop, AddVideoListActivity.class)).setup().get();
        Fragment tabs = add.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        MyDownLoadFragment down = null;
        // The Downloaded tab is found among the tab container's children; if it were missing, down
        // stays null and the next line throws.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) if (f instanceof MyDownLoadFragment) down = (MyDownLoadFragment) f;
        down.onRefresh();
        waitFor(() -> MyVideoList.list.size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView picks = down.getView().findViewById(R.id.recyclerView);
        cell(picks, 0).performClick();
        cell(picks, 1).performClick();
        assertEquals("保存(2)", add.txtSave.getText().toString());
        // These are the paths at the two tapped positions, in the order they were picked.
        String first = MyVideoList.list.get(0).path, second = MyVideoList.list.get(1).path;
        add.txtSave.performClick();
        assertTrue(add.isFinishing());
        // Saving finishes the screen and stores the picks in tap order, for example
        // {"list":["<first>","<second>"]}.
        assertEquals("{\"list\":[\"" + first + "\",\"" + second + "\"]}", SharedPreferencesUtils.getStringDate("loop_list_json"));

        // Back on the list: a tap opens the detail, which plays it and offers wallpaper, theme and call video.
        lc.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView grid = loop.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, loop.findViewById(R.id.lineNoData).getVisibility());
        cell(grid, 0).findViewById(R.id.relaVideo).performClick();
        LoopListDetailActivity detail = Robolectric.buildActivity(LoopListDetailActivity.class, next(loop, LoopListDetailActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        IjkVideoView player = (IjkVideoView) VideoViewManager.instance().getCurrentVideoPlayer();
        assertEquals(first, player.getUrl());
        assertTrue(player.isPlaying());
        detail.findViewById(R.id.txtDesktopWallpaper).performClick();
        // The wallpaper button starts the system live-wallpaper chooser for a result, aimed at the
        // app's LiveWallpaperService, and stores the video's path under "video_path".
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, pick.getAction());
        assertEquals(new ComponentName(detail, LiveWallpaperService.class),
                pick.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(first, SharedPreferencesUtils.getStringDate("video_path"));
        detail.findViewById(R.id.txtTransparentTheme).performClick();
        assertEquals(first, next(detail, TransThemeActivity.class).getStringExtra("url"));
        detail.findViewById(R.id.txtCallShow).performClick();
        assertEquals(first, next(detail, SetCallVideoActivity.class).getStringExtra("url"));

        // Edit mode: a tap deletes and saves; the last one gone shows the empty panel.
        loop.findViewById(R.id.txtEdit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // In edit mode the button's label changes and each cell shows its delete icon.
        assertEquals("完成", ((TextView) loop.findViewById(R.id.txtEdit)).getText().toString());
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.imgDelete).getVisibility());
        cell(grid, 0).findViewById(R.id.relaVideo).performClick();
        // A tap in edit mode deletes at once and rewrites the saved JSON without waiting for Done.
        assertEquals("{\"list\":[\"" + second + "\"]}", SharedPreferencesUtils.getStringDate("loop_list_json"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        cell(grid, 0).findViewById(R.id.relaVideo).performClick();
        // Deleting the last entry brings back the empty panel and hides Edit.
        assertEquals(View.VISIBLE, loop.findViewById(R.id.lineNoData).getVisibility());
        assertEquals(View.GONE, loop.findViewById(R.id.txtEdit).getVisibility());
    }
}
