/*
 * Drives the Local screen's Downloaded and Local tabs through Robolectric, with the media store
 * replaced by MediaProvider, which is registered under the "media" authority and filled by
 * video(). The tests check several things: that refresh, long-press delete and taps give the
 * expected counts and pager intents; that a listing held on a latch cannot reorder the grid when a
 * second scan overlaps it or the screen is destroyed; and that a second Local screen leaves the
 * first one's cells opening the same videos. MyVideoList.list and MediaProvider's static fields
 * outlive a test, so device() resets them before each one.
 */
package com.sydera.gimeiwallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Video.Media;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.sydera.gimeiwallper.byl_util.ConfirmDialog;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_window.InstallApkDialog;
import com.sydera.gimeiwallper.byl_window.SelectSoundDialog;
import com.sydera.gimeiwallper.model_call.activity.SetCallVideoActivity;
import com.sydera.gimeiwallper.model_local.LocalVideoActivity;
import com.sydera.gimeiwallper.model_local.MyVideoList;
import com.sydera.gimeiwallper.model_local.VideoDetailActivity;
import com.sydera.gimeiwallper.model_local.bean.LocalVideoInfo;
import com.sydera.gimeiwallper.model_local.fragment.MyDownLoadFragment;
import com.sydera.gimeiwallper.model_local.fragment.MyLocalFragment;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J13: the Local screen's Downloaded and Local tabs, delete, and the local video pager. */
public class LocalVideoTest extends JobTest {

    /** The device's media provider: the video rows inserted through the ContentResolver. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Each row follows the cursor's seven columns; its _ID is its position plus one.
         */
        private final List<Object[]> rows = new ArrayList<>();
        /** When set, the next video listing waits for it, as a slow media store does. */
        static final AtomicReference<CountDownLatch> hold = new AtomicReference<>();
        /** The threads that asked for the video listing, and the one the hold stopped. */
        static final List<Thread> askers = new CopyOnWriteArrayList<>();
        /**
         * Volatile so that the test thread's waitFor sees the write made by the blocked query
         * thread.
         */
        static volatile Thread held;

        @Override public boolean onCreate() { return true; }

        /**
         * Only queries on the external video URI are recorded and may block; any other URI gets an
         * empty cursor with the same columns.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.equals(Media.EXTERNAL_CONTENT_URI)) {
                askers.add(Thread.currentThread());
                // getAndSet(null) makes a hold stop exactly one query: the refresh's listing
                // blocks, and a listing asked for after it finds null and runs straight through.
                CountDownLatch h = hold.getAndSet(null);
                if (h != null) {
                    // Set before waiting so that waitFor(() -> held != null) can see the stopped
                    // thread.
                    held = Thread.currentThread();
                    try {
                        h.await();
                    } catch (InterruptedException e) {
                        // query cannot throw a checked exception, so an interruption is rethrown
                        // unchecked.
                        throw new IllegalStateException(e);
                    }
                }
            }
            // Locked with insert so that a listing never walks rows while one is appended; the
            // hold waits outside the lock, so a held listing does not block inserts or other
            // listings.
            synchronized (this) {
                MatrixCursor c = new MatrixCursor(new String[]{Media._ID, Media.TITLE, Media.DATA, Media.SIZE,
                        Media.DURATION, Media.WIDTH, Media.HEIGHT});
                if (uri.equals(Media.EXTERNAL_CONTENT_URI)) for (Object[] r : rows) c.addRow(r);
                return c;
            }
        }

        /**
         * The row is stored whatever the URI is; width and height are always 720 and 1280. The
         * third insert, for example, gets _ID 3 and returns the URI ending in /3.
         */
        @Override public synchronized Uri insert(Uri uri, ContentValues v) {
            rows.add(new Object[]{rows.size() + 1, v.get(Media.TITLE), v.get(Media.DATA), v.get(Media.SIZE),
                    v.get(Media.DURATION), 720, 1280});
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // Storage permissions and a mounted state let the screens read external storage at all.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These are static, so without clearing them rows and holds from an earlier test would
        // leak into this one.
        MyVideoList.list.clear();
        MediaProvider.hold.set(null);
        MediaProvider.askers.clear();
        MediaProvider.held = null;
        // Registers a new provider instance for "media", the authority of
        // Media.EXTERNAL_CONTENT_URI, so each test starts with no rows.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** A video file on the device, listed in the media store when asked. */
    private File video(String path, boolean inMediaStore) throws Exception {
        File f = new File(path);
        // A fresh storage tree may lack both the GiMei folder and DCIM.
        f.getParentFile().mkdirs();
        // The file holds 100 zero bytes, which matches the SIZE put in the media store row.
        java.nio.file.Files.write(f.toPath(), new byte[100]);
        if (inMediaStore) {
            ContentValues v = new ContentValues();
            v.put(Media.TITLE, f.getName());
            v.put(Media.DATA, path);
            v.put(Media.SIZE, 100L);
            v.put(Media.DURATION, 5000);
            // Goes through the resolver to MediaProvider.insert, as a media scan would; the
            // duration is 5000 ms.
            app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
        }
        return f;
    }

    /**
     * Returns the first attached fragment of that class and fails with the class named when the
     * tab is absent.
     */
    private static <T extends Fragment> T tab(LocalVideoActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c);
    }

    private static RecyclerView grid(Fragment f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Advances the main looper's clock by that span and runs every task that falls due within it,
     * including delayed posts.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Counts adapter items, not laid-out children.
     */
    private static int shown(Fragment f) {
        return grid(f).getAdapter().getItemCount();
    }

    @Test
    public void tabsRefreshDeleteAndOpenThePager() throws Exception {
        // a and d are the two media store rows, so the Local tab should settle at 2; a, b and
        // c_xmsp are the three files in the GiMei folder, which the Downloaded refresh should
        // list.
        File a = video(FileUtils.SDPATH + "a.mp4", true);
        video(FileUtils.SDPATH + "b.mp4", false);
        video(FileUtils.SDPATH + "c_xmsp", false);
        video(Environment.getExternalStorageDirectory() + "/DCIM/d.mp4", true);
        LocalVideoActivity act = Robolectric.buildActivity(LocalVideoActivity.class).setup().get();
        MyDownLoadFragment down = tab(act, MyDownLoadFragment.class);
        MyLocalFragment local = tab(act, MyLocalFragment.class);
        // No scan has run yet, so the Downloaded tab shows its empty panel.
        assertEquals(View.VISIBLE, down.getView().findViewById(R.id.relaNoData).getVisibility());
        waitFor(() -> shown(local) == 2);

        // Pull to refresh: the Downloaded tab scans the GiMei folder, the Local tab asks the media store again.
        down.onRefresh();
        // waitFor keeps running the main looper until the shared list reaches three; idle(3000)
        // then lets delayed main-thread work reach the adapter.
        waitFor(() -> MyVideoList.list.size() == 3);
        idle(3000);
        assertEquals(3, shown(down));
        assertEquals(View.GONE, down.getView().findViewById(R.id.relaNoData).getVisibility());
        // e enters the store only after the first listing, so three cells can only come from a
        // fresh query.
        video(Environment.getExternalStorageDirectory() + "/DCIM/e.mp4", true);
        local.onRefresh();
        waitFor(() -> shown(local) == 3);

        // Long press asks, OK deletes the file and both tabs refresh.
        idle(100);
        // The test does not assume the order of MyVideoList.list, so it finds a by path; the cell
        // at that index is a's cell.
        int ia = 0;
        while (!MyVideoList.list.get(ia).path.equals(a.getPath())) ia++;
        grid(down).getLayoutManager().findViewByPosition(ia).performLongClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除确认", ((TextView) confirm.findViewById(R.id.txtTitle)).getText().toString());
        // OK removes the file; each tab then drops from three entries to two (Local: a, d, e
        // becomes d, e).
        confirm.findViewById(R.id.btnOk).performClick();
        assertFalse(a.exists());
        waitFor(() -> shown(local) == 2);
        waitFor(() -> MyVideoList.list.size() == 2);
        idle(1000);
        assertEquals(2, shown(down));

        // A tap in the Local tab hands the pager that tab's list; in Downloaded the shared one.
        grid(local).getLayoutManager().findViewByPosition(0).performClick();
        // getNextStartedActivity removes and returns the recorded intent; the Local tab sends type
        // 1 and its own two-entry list.
        Intent openLocal = shadowOf(act).getNextStartedActivity();
        assertEquals(1, openLocal.getIntExtra("type", -1));
        assertEquals(2, ((LocalVideoInfo) openLocal.getSerializableExtra("localVideoInfo")).list.size());

        // A tap opens the pager on that video; a swipe plays the next one.
        idle(100);
        grid(down).getLayoutManager().findViewByPosition(0).performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        // The Downloaded tab sends type 0.
        assertEquals(0, open.getIntExtra("type", -1));
        // Robolectric only records started activities, so the pager is built here from the
        // recorded intent.
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        idle(100);
        IjkVideoView playing = (IjkVideoView) VideoViewManager.instance().getCurrentVideoPlayer();
        assertEquals(MyVideoList.list.get(0).path, playing.getUrl());
        RecyclerView pager = detail.findViewById(R.id.f_recommend_player_recycler);
        // The scroll moves to the second page, and idle(3000) lets it settle so the player there
        // becomes the current one.
        pager.smoothScrollToPosition(1);
        idle(3000);
        playing = (IjkVideoView) VideoViewManager.instance().getCurrentVideoPlayer();
        assertEquals(MyVideoList.list.get(1).path, playing.getUrl());
        assertTrue(playing.isPlaying());

        // Its three buttons: wallpaper (plugin declined → sound choice), theme, call video.
        View page = (View) playing.getParent();
        // The page is the playing view's parent, which holds the three buttons; declining the
        // plugin dialog leads to the sound choice.
        page.findViewById(R.id.txtDesktopWallpaper).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InstallApkDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.not_install_apk).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectSoundDialog);
        page.findViewById(R.id.txtTransparentTheme).performClick();
        Intent theme = shadowOf(detail).getNextStartedActivity();
        assertEquals(TransThemeActivity.class.getName(), theme.getComponent().getClassName());
        // Both the theme and call screens receive the playing video's path as "url".
        assertEquals(playing.getUrl(), theme.getStringExtra("url"));
        page.findViewById(R.id.txtCallShow).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(SetCallVideoActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(playing.getUrl(), call.getStringExtra("url"));
    }

    /** The Local tab's grid: the path its cell at that position opens. */
    private static String opens(LocalVideoActivity act, MyLocalFragment local, int position) {
        idle(100);
        grid(local).getLayoutManager().findViewByPosition(position).performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        // The path is read from the sent list at the "index" extra; a missing index (-1) would
        // throw here.
        return ((LocalVideoInfo) open.getSerializableExtra("localVideoInfo")).list.get(open.getIntExtra("index", -1)).path;
    }

    @Test
    public void overlappingLocalScansKeepOneOrderAndAScanOutlivesTheScreen() throws Exception {
        video(Environment.getExternalStorageDirectory() + "/DCIM/x.mp4", true);
        video(Environment.getExternalStorageDirectory() + "/DCIM/y.mp4", true);
        ActivityController<LocalVideoActivity> c = Robolectric.buildActivity(LocalVideoActivity.class).setup();
        LocalVideoActivity act = c.get();
        MyLocalFragment local = tab(act, MyLocalFragment.class);
        waitFor(() -> shown(local) == 2);
        // first is the path the top cell opens before any overlap.
        String first = opens(act, local, 0);

        // Pull to refresh while the media store is slow, then a download's broadcast scans again:
        // both scans end and the grid shows the two videos in the same order.
        CountDownLatch slowStore = new CountDownLatch(1);
        // The refresh's listing will block on this latch; waitFor then makes sure it is the one
        // stopped before the broadcast starts a second scan.
        MediaProvider.hold.set(slowStore);
        local.onRefresh();
        waitFor(() -> MediaProvider.held != null);
        app.sendBroadcast(new Intent("com.sydera.gimeiwallper.UPDATE_DOWNLOAD"));
        idle(100);
        // Each other asking thread, which includes the broadcast's scan, is joined for up to 10 s,
        // so the held, older scan is the last to deliver its result.
        for (Thread t : MediaProvider.askers) if (t != MediaProvider.held) t.join(10000);
        idle(100);
        slowStore.countDown();
        MediaProvider.held.join(10000);
        // Cleared so that the waitFor in the next part waits for the newly blocked query and not
        // the old thread.
        MediaProvider.held = null;
        idle(3000);
        assertEquals(2, shown(local));
        // The late result from the older scan left the count and the top cell's video unchanged.
        assertEquals(first, opens(act, local, 0));

        // The user leaves while a scan waits on the media store: the scan ends without a crash.
        CountDownLatch wait = new CountDownLatch(1);
        MediaProvider.hold.set(wait);
        local.onRefresh();
        waitFor(() -> MediaProvider.held != null);
        List<Throwable> crashed = new ArrayList<>();
        // Anything the held thread throws after the screen is gone is collected; the join before
        // the assert orders those writes before the read.
        MediaProvider.held.setUncaughtExceptionHandler((t, e) -> crashed.add(e));
        // The screen is destroyed while its scan is still waiting on the store.
        c.pause().stop().destroy();
        wait.countDown();
        MediaProvider.held.join(10000);
        idle(3000);
        assertEquals(new ArrayList<Throwable>(), crashed);
    }

    /** A second Local screen (e.g. the Home tab's and this one) must not change what the first one's cells open. */
    @Test
    public void aSecondLocalScreenKeepsTheFirstOnesOrder() throws Exception {
        // Three files in the GiMei folder only, found by the Downloaded scan.
        for (String n : new String[]{"a.mp4", "b.mp4", "c.mp4"}) video(FileUtils.SDPATH + n, false);
        LocalVideoActivity first = Robolectric.buildActivity(LocalVideoActivity.class).setup().get();
        MyDownLoadFragment down = tab(first, MyDownLoadFragment.class);
        down.onRefresh();
        waitFor(() -> MyVideoList.list.size() == 3);
        idle(3000);
        String shownFirst = MyVideoList.list.get(0).path;
        // The second screen is built but never used; it only needs to exist while the first
        // screen's cell is tapped.
        Robolectric.buildActivity(LocalVideoActivity.class).setup();
        grid(down).getLayoutManager().findViewByPosition(0).performClick();
        Robolectric.buildActivity(VideoDetailActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        idle(100);
        // The pager started from the first screen still plays the path that was at index 0 before
        // the second screen appeared.
        assertEquals(shownFirst, ((IjkVideoView) VideoViewManager.instance().getCurrentVideoPlayer()).getUrl());
    }
}
