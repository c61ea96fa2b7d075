/*
 * Checks setting a video as the live desktop wallpaper, the wallpaper service's engine with its
 * control panel, and the helper-app install prompt. The player tests open VideoPlayDetailActivity
 * through player on a one-entry list pointing at a server file, then press the wallpaper button
 * with setAsWallpaper. They then go through the dialogs in order, InstallApkDialog before
 * SelectSoundDialog, and end in assertSetAndPicked. Engine tests build LiveWallpaperService with
 * Robolectric, call its lifecycle callbacks by hand and read its private mMediaPlayer to check
 * playback. Files under FileUtils.SDPATH are created or deleted per test to choose whether a
 * download happens.
 */
package com.sydera.gimeiwallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_service.LiveWallpaperService;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_util.ResourcesUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_window.InstallApkDialog;
import com.sydera.gimeiwallper.byl_window.SelectSoundDialog;
import com.sydera.gimeiwallper.model_data.VideoDetailBean;
import com.sydera.gimeiwallper.model_data.VideoInfoBean;
import com.sydera.gimeiwallper.model_home.activity.HomeActivity;
import com.sydera.gimeiwallper.model_local.VideoDetailActivity;
import com.sydera.gimeiwallper.model_local.bean.LocalVideoInfo;
import com.sydera.gimeiwallper.model_local.bean.VideoInfo;
import com.sydera.gimeiwallper.model_video_detail.VideoPlayDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** J7 (set a video as desktop live wallpaper), J8 (the live wallpaper) and J21 (the helper-app prompt). */
public class WallpaperTest extends JobTest {
    /**
     * Action of the broadcast that carries a new path. The panel test sends it, and
     * assertSetAndPicked looks for it among the sent intents.
     */
    private static final String VIDEO_PATH = "com.sydera.gimeiwallper.VIDEO_PATH";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage permission is granted before each test. One test denies it partway through to
        // reach the permission error.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The player as a grid cell opens it, on one video of the server. */
    private VideoPlayDetailActivity player(int vid) throws Exception {
        // The bean holds one entry whose url is built from the vid. For example, vid 3 gives
        // server.base() followed by "files/video/3.mp4", and the file on disk becomes SDPATH plus
        // "3.mp4".
        VideoDetailBean bean = new VideoDetailBean();
        bean.list = new Gson().fromJson("[{\"vid\":" + vid + ",\"view_url\":\"" + server.base() + "files/video/" + vid + ".mp4\"}]",
                new TypeToken<List<VideoInfoBean>>() {}.getType());
        VideoPlayDetailActivity a = start(VideoPlayDetailActivity.class,
                new Intent().putExtra("video_detail", bean).putExtra("position", 0));
        RecyclerView list = a.findViewById(R.id.f_recommend_player_recycler);
        // The wait ends once a cell is laid out, because setAsWallpaper clicks child 0.
        waitFor(() -> list.getChildCount() > 0);
        return a;
    }

    /** The video's "set as desktop wallpaper" button, which posts RxBus 527 with its url. */
    private static void setAsWallpaper(Activity a) {
        RecyclerView list = a.findViewById(R.id.f_recommend_player_recycler);
        // Only the first laid-out child is used, which matches the single-entry lists these tests
        // open.
        list.getChildAt(0).findViewById(R.id.txtDesktopWallpaper).performClick();
    }

    private static <T extends Dialog> T shown(Class<T> type) throws Exception {
        // The latest dialog must be of the wanted type and showing. A dialog of another type, or
        // one already dismissed, keeps the wait going.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** After the sound choice: the prefs, the VIDEO_PATH broadcast, the picker naming our service, and home after it. */
    private void assertSetAndPicked(Activity a, String path, int sound) {
        // The chosen path and sound are both stored before the picker opens. Sound 1 comes from
        // the show button, and 0 from the close button.
        assertEquals(path, SharedPreferencesUtils.getStringDate("video_path"));
        assertEquals(sound, SharedPreferencesUtils.getIntDate("desktop_video_sound"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = null;
        // Broadcasts pile up in the application shadow, so the last matching one is kept. With
        // none, last stays null and the next line fails.
        for (Intent b : sent) if (VIDEO_PATH.equals(b.getAction())) last = b;
        assertEquals(path, last.getStringExtra("video_path"));
        // The picker is started for a result and names LiveWallpaperService as the component to
        // preview.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        assertEquals(LiveWallpaperService.class.getName(), ((ComponentName) picker
                .getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT")).getClassName());
        // Delivering RESULT_OK makes the activity send the user to the home screen, and the next
        // started activity carries CATEGORY_HOME.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, null);
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void anOlderInstalledHelperIsOfferedItsUpgrade() throws Exception {
        ResourcesUtil.copyApkFromAssets(app, Constants.QISHI_ZHUO_MIAN, FileUtils.SDPATH);   // as the app's start does
        PackageInfo helper = new PackageInfo();
        helper.packageName = Constants.QISHI_PLUG_PACKAGE;
        // A helper installed at version code 1, for which the test expects the upgrade title in
        // the install dialog.
        helper.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(helper);
        // An existing 3.mp4 means nothing is downloaded, so the dialog comes straight after the
        // tap.
        new FileOutputStream(FileUtils.SDPATH + "3.mp4").close();
        setAsWallpaper(player(3));
        assertEquals("插件升级提示", ((TextView) shown(InstallApkDialog.class).findViewById(R.id.dialog_version_name)).getText().toString());
    }

    @Test
    public void setFromPlayerDownloadsAsksSoundAndOpensPicker() throws Exception {
        File video = new File(FileUtils.SDPATH + "1.mp4");
        // Deleting the file forces a download from the server before the dialogs appear.
        video.delete();
        VideoPlayDetailActivity a = player(1);
        setAsWallpaper(a);

        shown(InstallApkDialog.class).findViewById(R.id.not_install_apk).performClick();   // J21: decline
        // By the time the sound dialog shows, the file holds the downloaded bytes.
        assertTrue(video.length() > 0);
        shown(SelectSoundDialog.class).findViewById(R.id.dialog_sound_show).performClick();
        assertSetAndPicked(a, video.getPath(), 1);
    }

    @Test
    public void setFromPlayerSkipsDownloadOfAFileAlreadyThereAndReportsFailures() throws Exception {
        new File(FileUtils.SDPATH).mkdirs();
        // A one-byte file. Its length staying 1 after the tap shows it was not downloaded again or
        // overwritten.
        try (FileOutputStream out = new FileOutputStream(FileUtils.SDPATH + "2.mp4")) {
            out.write(1);
        }
        VideoPlayDetailActivity a = player(2);
        setAsWallpaper(a);
        assertTrue(ShadowDialog.getLatestDialog() instanceof InstallApkDialog);   // at once: nothing downloaded
        assertEquals(1, new File(FileUtils.SDPATH + "2.mp4").length());
        // Dismissing the dialog keeps a later check from matching this stale one.
        ShadowDialog.getLatestDialog().dismiss();

        // Vid 999999 has no file on the server, so the download fails and a toast reports it.
        VideoPlayDetailActivity missing = player(999999);                        // not on the server
        setAsWallpaper(missing);
        waitFor(() -> ShadowToast.showedToast("视频下载失败"));
        // With storage denied, the same tap shows the permission toast and opens the app's
        // settings page for a result.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setAsWallpaper(missing);
        waitFor(() -> ShadowToast.showedToast("骑士视频桌面需要手机存储权限"));
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
                shadowOf(missing).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void setLocalFileFromVideoDetail() throws Exception {
        new File(FileUtils.SDPATH).mkdirs();
        File local = new File(FileUtils.SDPATH, "mine.mp4");
        new FileOutputStream(local).close();
        VideoInfo info = new VideoInfo();
        // A local file with no url. VideoDetailActivity reads index 0 of this list, type 1, as the
        // Local tab would pass it.
        info.path = local.getPath();
        LocalVideoInfo localVideoInfo = new LocalVideoInfo();
        localVideoInfo.list.add(info);
        VideoDetailActivity a = start(VideoDetailActivity.class,   // as the Local tab's list opens it
                new Intent().putExtra("index", 0).putExtra("type", 1).putExtra("localVideoInfo", localVideoInfo));
        RecyclerView list = a.findViewById(R.id.f_recommend_player_recycler);
        waitFor(() -> list.getChildCount() > 0);
        setAsWallpaper(a);

        shown(InstallApkDialog.class).findViewById(R.id.not_install_apk).performClick();
        shown(SelectSoundDialog.class).findViewById(R.id.dialog_sound_close).performClick();
        // The close button in the sound dialog stores sound 0 with the local path.
        assertSetAndPicked(a, local.getPath(), 0);
    }

    @Test
    public void installOfferedHelperAppCopiesTheAssetAndStartsTheInstaller() throws Exception {
        File apk = new File(FileUtils.SDPATH + Constants.QISHI_ZHUO_MIAN);
        // The apk is deleted so its presence after the install click proves it was copied from the
        // assets again.
        apk.delete();
        new File(FileUtils.SDPATH).mkdirs();
        new FileOutputStream(FileUtils.SDPATH + "3.mp4").close();
        VideoPlayDetailActivity a = player(3);
        setAsWallpaper(a);
        shown(InstallApkDialog.class).findViewById(R.id.install_apk).performClick();

        // The installer is an ACTION_VIEW intent with the package-archive type, and the install
        // dialog is no longer showing afterwards.
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wallpaperPlaysAndItsPanelControlsIt() throws Exception {
        // Both prefs are set before the engine is created, which is when the engine reads them to
        // start playing.
        SharedPreferencesUtils.setStringDate("video_path", "/sdcard/GiMei/1.mp4");
        SharedPreferencesUtils.setIntDate("desktop_video_sound", 1);
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // The engine keeps its IjkMediaPlayer in a private field, so it is read by reflection.
        Field f = engine.getClass().getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        IjkMediaPlayer player = (IjkMediaPlayer) f.get(engine);
        // Idling lets the player's preparation finish before playback is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/sdcard/GiMei/1.mp4", player.getDataSource());
        assertTrue(player.isLooping() && player.isPlaying());
        // Desktop sound 1 gives a left volume of 1.
        assertEquals(1f, player.getLeftVolume(), 0);
        engine.onVisibilityChanged(false);
        assertFalse(player.isPlaying());
        engine.onVisibilityChanged(true);
        assertTrue(player.isPlaying());

        // The broadcast alone updates the stored video_path, once the main looper has run.
        app.sendBroadcast(new Intent(VIDEO_PATH).putExtra("video_path", "/sdcard/GiMei/2.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/sdcard/GiMei/2.mp4", SharedPreferencesUtils.getStringDate("video_path"));

        // Two down and up pairs at the same time, 2 px apart, count as a double tap and start
        // WallPaperPrewActivity.
        long t = SystemClock.uptimeMillis();                          // a double tap
        for (int i = 0; i < 2; i++) {
            engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 102, 100, 0));
        }
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WallPaperPrewActivity.class.getName(), open.getComponent().getClassName());
        WallPaperPrewActivity panel = start(WallPaperPrewActivity.class, open);

        // Turning power saving on pauses the player and stores true. A later visible report leaves
        // it paused, and a second click resumes it.
        panel.findViewById(R.id.btnSavePower).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesUtils.getBooleanDate("video_power_saving"));
        assertFalse(player.isPlaying());
        engine.onVisibilityChanged(true);
        assertFalse(player.isPlaying());                              // power saving keeps it paused
        panel.findViewById(R.id.btnSavePower).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        // Muting from the panel stores 0 and sets the player's volume to 0.
        panel.findViewById(R.id.imgVolume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SharedPreferencesUtils.getIntDate("desktop_video_sound"));
        assertEquals(0f, player.getLeftVolume(), 0);

        // The go-to-app button starts HomeActivity and finishes the panel. The same intent is then
        // reused to open fresh panels for the close and close-wallpaper buttons.
        panel.findViewById(R.id.imgGoApp).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        assertTrue(panel.isFinishing());
        WallPaperPrewActivity again = start(WallPaperPrewActivity.class, open);
        again.findViewById(R.id.imgClose).performClick();
        assertTrue(shadowOf(again).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME) && again.isFinishing());
        WallPaperPrewActivity third = start(WallPaperPrewActivity.class, open);
        third.findViewById(R.id.btnCloseWallpaper).performClick();
        assertTrue(third.isFinishing());
    }

    /** The engine's player. */
    private static IjkMediaPlayer playerOf(WallpaperService.Engine engine) {
        // This returns null once the engine has let go of its player, which the power-saving test
        // checks for.
        return ReflectionHelpers.getField(engine, "mMediaPlayer");
    }

    /** As the system reports it: the engine's visible state, then its callback. */
    private static void reportVisible(WallpaperService.Engine engine, boolean visible) {
        // Engine.isVisible() reads mReportedVisible, so the field is set before the callback to
        // keep the two in step.
        ReflectionHelpers.setField(engine, "mReportedVisible", visible);
        engine.onVisibilityChanged(visible);
    }

    @Test
    public void aVideoSetInThePlayerReachesTheRunningWallpaper() throws Exception {
        // Only onCreate is called, with no surface, yet the running engine must still pick up a
        // path set later from the player.
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        new File(FileUtils.SDPATH).mkdirs();
        new FileOutputStream(FileUtils.SDPATH + "3.mp4").close();
        VideoPlayDetailActivity a = player(3);
        setAsWallpaper(a);
        shown(InstallApkDialog.class).findViewById(R.id.not_install_apk).performClick();
        shown(SelectSoundDialog.class).findViewById(R.id.dialog_sound_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Starts made during setting are cleared, so the next started activity is the one the
        // double tap opens.
        shadowOf(app).clearNextStartedActivities();
        long t = SystemClock.uptimeMillis();   // a double tap opens the panel with the new path
        for (int i = 0; i < 2; i++) {
            engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 102, 100, 0));
        }
        // The panel opens with the path the player just set, passed as the fileName extra.
        assertEquals(FileUtils.SDPATH + "3.mp4", shadowOf(app).getNextStartedActivity().getStringExtra("fileName"));
    }

    @Test
    public void powerSavePausesAShownWallpaperButNeverStartsAHiddenOrGoneOne() throws Exception {
        SharedPreferencesUtils.setStringDate("video_path", "/sdcard/GiMei/1.mp4");
        // Power saving is already on when the engine is created, so each preparation shows a few
        // frames and then pauses.
        SharedPreferencesUtils.setBooleanDate("video_power_saving", true);
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        reportVisible(engine, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The player is playing right after preparation. After 500 ms it is paused.
        assertTrue(playerOf(engine).isPlaying());   // prepared: the first frames show
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(playerOf(engine).isPlaying());   // then power saving pauses it

        // A fresh surface is prepared and then reported hidden, and power saving must not start
        // playback.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());   // a new surface, hidden right after preparing
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idle();
        reportVisible(engine, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(playerOf(engine).isPlaying());

        // A fresh surface prepared while visible is destroyed right away, and the engine ends with
        // no player at all.
        reportVisible(engine, true);   // a new surface, gone right after preparing
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idle();
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(null, playerOf(engine));
    }
}
