/*
 * Covers the transparent-theme flow. The theme list pages from the stub server and routes its
 * buttons, and a failed list load is shown to the user. TransThemeActivity downloads a video, sets
 * opacity and applies it, or sets a local video without downloading. FloatingVideoService keeps
 * exactly one FloatingView in the window manager and removes it on destroy. The tests set the
 * saved path and switches through SharedPreferencesUtils and control the overlay permission
 * through ShadowSettings before applying.
 */
package com.sydera.gimeiwallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_util.PermissionDialog;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.model_local.LocalVideoActivity;
import com.sydera.gimeiwallper.model_trans_theme.FloatingView;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeActivity;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeListActivity;
import com.sydera.gimeiwallper.model_trans_theme.service.FloatingVideoService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** J9: the transparent theme list, the theme screen (download, opacity, apply) and its overlay service. */
public class TransThemeTest extends JobTest {

    @Test
    public void listPagesThemesAndItsButtonsLeadOn() throws Exception {
        // Starts with no saved theme path and the switch on; the button checks further down depend
        // on both.
        SharedPreferencesUtils.setStringDate("trans_theme_path", "");
        SharedPreferencesUtils.setBooleanDate("is_show_trans_theme", true);
        ActivityController<TransThemeListActivity> controller = Robolectric.buildActivity(TransThemeListActivity.class).setup();
        TransThemeListActivity activity = controller.get();
        final RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Six tiles is the first page; scrolling to the last tile asks for the next page, bringing
        // the total to seven.
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        grid.smoothScrollToPosition(5);   // settles on the last tile: the next page is asked for
        // Idling two seconds of the main looper lets the smooth scroll settle, so the load-more
        // check can run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> grid.getAdapter().getItemCount() == 7);

        ShadowActivity shadow = shadowOf(activity);
        grid.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // Tapping the first tile opens the theme screen with the tile's video URL and type 1,
        // while the local video screen sends type 0.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent theme = shadow.getNextStartedActivity();
        assertEquals(TransThemeActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals(server.base() + "files/video/3.mp4", theme.getStringExtra("url"));
        assertEquals(1, theme.getIntExtra("type", 0));

        activity.findViewById(R.id.btnLocalVideo).performClick();
        assertEquals(LocalVideoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.relaMoreSet).performClick();   // no theme saved yet
        assertEquals("请选择一个视频设置", ShadowToast.getTextOfLatestToast());
        // A null here means the button started nothing.
        assertEquals(null, shadow.getNextStartedActivity());
        SharedPreferencesUtils.setStringDate("trans_theme_path", "/sdcard/GiMei/3.mp4");
        activity.findViewById(R.id.relaMoreSet).performClick();   // a saved theme: its settings open
        Intent more = shadow.getNextStartedActivity();
        assertEquals(TransThemeActivity.class.getName(), more.getComponent().getClassName());
        // Opened for a theme that is already saved, the screen gets no url extra.
        assertFalse(more.hasExtra("url"));

        activity.findViewById(R.id.imgTransTheme).performClick();   // switch off: the overlay service stops
        assertFalse(SharedPreferencesUtils.getBooleanDate("is_show_trans_theme"));
        assertEquals(FloatingVideoService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        activity.findViewById(R.id.imgTransTheme).performClick();   // on: asks for a video first
        assertEquals("请先选择一个视频进行设置", ShadowToast.getTextOfLatestToast());
        // Destroying the controller ends the activity's lifecycle, so it does not carry into other
        // tests.
        controller.destroy();
    }

    @Test
    public void aFailedListStopsLoadingAndSaysSo() throws Exception {
        // While the server fails, the loading dialog must close and the network-error toast must
        // be the latest.
        whileServerFails(() -> {
            start(TransThemeListActivity.class, new Intent());
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // the loading view goes away
            assertEquals("网络异常，稍后重试", ShadowToast.getTextOfLatestToast());
            return null;
        });
    }

    @Test
    public void leavingDuringTheDownloadGoesNoFurther() throws Exception {
        // The target file is deleted first, so only this download can make waitFor(local::isFile)
        // pass.
        File local = new File(FileUtils.SDPATH + "8.mp4");
        local.delete();
        ActivityController<TransThemeActivity> controller = Robolectric.buildActivity(TransThemeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TransThemeActivity.class).putExtra("url", server.base() + "files/video/8.mp4").putExtra("type", 1)).setup();
        controller.get().findViewById(R.id.txtSet).performClick();
        controller.get().findViewById(R.id.imgBack).performClick();   // back before the download is done
        // The lifecycle runs through to destroy while the download continues; the file still
        // completes, but no dialog may appear for the closed screen.
        controller.pause().stop().destroy();
        waitFor(local::isFile);
        assertEquals(null, ShadowDialog.getLatestDialog());             // no helper-app dialog on the closed screen
    }

    @Test
    public void aSecondStartReplacesTheOverlay() throws Exception {
        // The path is changed between the two start commands to model a second video being chosen
        // while the service runs.
        SharedPreferencesUtils.setStringDate("trans_theme_path", FileUtils.SDPATH + "3.mp4");
        ServiceController<FloatingVideoService> service = Robolectric.buildService(FloatingVideoService.class).create().startCommand(0, 1);
        SharedPreferencesUtils.setStringDate("trans_theme_path", FileUtils.SDPATH + "6.mp4");
        service.startCommand(0, 2);                                   // another video is chosen
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        // Counts the FloatingView instances among the window manager's views; exactly one means
        // the second start replaced the overlay instead of adding another.
        int overlays = 0;
        for (View v : wm.getViews()) if (v instanceof FloatingView) overlays++;
        assertEquals(1, overlays);
        service.destroy();
        // After destroy, no FloatingView may remain attached.
        for (View v : wm.getViews()) assertFalse(v instanceof FloatingView);
    }

    @Test
    public void themeDownloadsThenAppliesAsOverlayAtChosenOpacity() throws Exception {
        String url = server.base() + "files/video/3.mp4";
        File local = new File(FileUtils.SDPATH + "3.mp4");
        // Deleted so the button first offers a download rather than setting.
        local.delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransThemeActivity.class)
                .putExtra("url", url).putExtra("image_url", server.base() + "files/cover.png").putExtra("type", 1);
        ActivityController<TransThemeActivity> controller = Robolectric.buildActivity(TransThemeActivity.class, intent).setup();
        TransThemeActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        final TextView set = activity.findViewById(R.id.txtSet);
        assertEquals("下载视频", set.getText().toString());

        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(50);
        // Progress 50 must give alpha 0.5 on the preview player and in the stored
        // video_trans_value.
        assertEquals(0.5f, activity.findViewById(R.id.ijkVideoView).getAlpha(), 0.001f);
        assertEquals(0.5f, SharedPreferencesUtils.getFloatDate("video_trans_value"), 0.001f);
        // The call-video row toggles the switch and an int preference, 1 when on and 0 when off.
        activity.findViewById(R.id.relaQQCallVideo).performClick();
        assertTrue(((Switch) activity.findViewById(R.id.sthCallVideo)).isChecked());
        assertEquals(1, SharedPreferencesUtils.getIntDate("is_show_in_qq"));
        activity.findViewById(R.id.relaQQCallVideo).performClick();
        assertEquals(0, SharedPreferencesUtils.getIntDate("is_show_in_qq"));
        activity.findViewById(R.id.txtPermissions).performClick();   // no helper app: the app's own dialog
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // The first click downloads; it is done when the button shows the set label again,
        // progress reads 100% and the saved path points at the file.
        set.performClick();
        waitFor(() -> set.getVisibility() == View.VISIBLE && "立即设置".equals(set.getText().toString()));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.txtProgress)).getText().toString());
        assertTrue(local.length() > 0);
        assertEquals(local.getAbsolutePath(), SharedPreferencesUtils.getStringDate("trans_theme_path"));

        // helper app missing: decline it; without the overlay permission its settings page opens
        ShadowSettings.setCanDrawOverlays(false);
        // The helper-app dialog raised after the download is still the latest. Declining it while
        // overlays are denied opens the overlay permission settings and shows a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.not_install_apk).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.getNextStartedActivity().getAction());
        assertEquals("请开启最上层显示权限", ShadowToast.getTextOfLatestToast());

        ShadowSettings.setCanDrawOverlays(true);
        // With the permission granted, a second click asks about sound; even with sound closed,
        // the theme applies, the screen finishes and FloatingVideoService is started.
        set.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sound_close).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(SharedPreferencesUtils.getBooleanDate("is_show_trans_theme"));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingVideoService.class.getName(), start.getComponent().getClassName());
        controller.destroy();

        // The service is built from the very intent the activity started, so it runs with what the
        // activity passed.
        ServiceController<FloatingVideoService> service = Robolectric.buildService(FloatingVideoService.class, start).create().startCommand(0, 1);
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        FloatingView overlay = null;
        for (View v : wm.getViews()) if (v instanceof FloatingView) overlay = (FloatingView) v;
        // The overlay carries the 0.5 opacity chosen on the theme screen.
        assertEquals(0.5f, overlay.getAlpha(), 0.001f);
        IjkVideoView player = (IjkVideoView) overlay.getChildAt(0);
        // Idling lets the player start, and it must be playing the downloaded local file rather
        // than the remote URL.
        ShadowLooper.idleMainLooper();
        assertEquals(local.getAbsolutePath(), player.getUrl());
        assertTrue(player.isPlaying());
        service.destroy();
        assertFalse(wm.getViews().contains(overlay));
    }

    @Test
    public void localVideoIsSetWithoutDownload() throws Exception {
        // An empty file is enough here, because a local video is set from its path without any
        // download.
        File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/clip.mp4");
        clip.getParentFile().mkdirs();
        new FileOutputStream(clip).close();
        ShadowSettings.setCanDrawOverlays(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransThemeActivity.class)
                .putExtra("url", clip.getPath()).putExtra("type", 0);   // as the local video screen sends it
        // Type 0 with a file path makes the button offer setting straight away.
        ActivityController<TransThemeActivity> controller = Robolectric.buildActivity(TransThemeActivity.class, intent).setup();
        TextView set = controller.get().findViewById(R.id.txtSet);
        assertEquals("立即设置", set.getText().toString());
        set.performClick();
        // Choosing to show sound stores video_sound 1, and the clip's own path is saved as the
        // theme path.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sound_show).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(clip.getPath(), SharedPreferencesUtils.getStringDate("trans_theme_path"));
        assertEquals(1, SharedPreferencesUtils.getIntDate("video_sound"));
        controller.destroy();
    }
}
