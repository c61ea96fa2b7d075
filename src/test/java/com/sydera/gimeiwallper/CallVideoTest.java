/*
 * Robolectric tests for the call-video feature against the server from JobTest: the paged list of
 * call videos, the set screen that downloads a video, sets it as ringtone and starts
 * SetCallService, and the overlay that CallFloatService shows when the phone rings. device() runs
 * before each test, granting phone permissions, turning on the app's notification listener and
 * overlay permission, and clearing SetCallService.isWork. Tests delete or create the files under
 * FileUtils.SDPATH they depend on, so leftover downloads cannot change which branch runs. ring and
 * shows send a ringing broadcast and read back the services the receiver started.
 */
package com.sydera.gimeiwallper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.google.common.io.ByteStreams;
import com.google.gson.JsonObject;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_window.InstallApkDialog;
import com.sydera.gimeiwallper.model_call.activity.CallVideoListActivity;
import com.sydera.gimeiwallper.model_call.activity.SetCallVideoActivity;
import com.sydera.gimeiwallper.model_call.service.CallFloatService;
import com.sydera.gimeiwallper.model_call.service.SetCallService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** J10 call video: the list, the set screen, and the call overlay. */
public class CallVideoTest extends JobTest {

    /**
     * The application of the current test, set again in device() before each one.
     */
    private Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // All granted up front; failedDownloadRestoresButtonAndMissingPermissionsStopTheSetting
        // later denies READ_PHONE_STATE to reach its refusal toast.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_SETTINGS);
        // the notification-access page lists the app's declared listener; the user turns it on
        ServiceInfo listener = app.getPackageManager().queryIntentServices(new Intent(NotificationListenerService.SERVICE_INTERFACE)
                .setPackage(app.getPackageName()), 0).get(0).serviceInfo;
        // The system binds a notification listener only when the manifest guards it with this
        // permission, so the check catches a manifest that would never be bound.
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, listener.permission);
        // The flattened component in this secure setting is how the system records that
        // notification access is on for that listener.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(listener.packageName, listener.name).flattenToString());
        // Overlay permission is on by default; one test turns it off to reach the overlay refusal.
        ShadowSettings.setCanDrawOverlays(true);
        // The static flag lives on across tests in one JVM, so without this reset a later test
        // would inherit an earlier service's state.
        SetCallService.isWork = false; // as in a new process
    }

    @Test
    public void listPagesSwitchesAndOpensSetScreen() throws Exception {
        // setup runs the list through its lifecycle, which sends the first page request.
        CallVideoListActivity list = Robolectric.buildActivity(CallVideoListActivity.class).setup().get();
        assertTrue(texts(list.getWindow().getDecorView()).contains("来电视频"));
        final RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Six rows mean the first page has been applied.
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        // Each pass scrolls to the last row to ask for the next page: the first brings the seventh
        // entry, the second gets nothing more, and a count still at 7 shows an empty page adds no
        // rows.
        for (int n : new int[]{7, 7}) { // page 2 holds the last one; page 3 is past the end
            rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
            // The main looper is paused, so its clock must advance for the smooth scroll and its
            // scroll callbacks to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(() -> rv.getAdapter().getItemCount() == n);
        }

        // Reads the switch state first, so the check holds whatever value earlier runs left.
        boolean on = SharedPreferencesUtils.getBooleanDate("is_show_call_video");
        list.findViewById(R.id.imgCallVideo).performClick();
        assertEquals(!on, SharedPreferencesUtils.getBooleanDate("is_show_call_video"));

        // After scrolling back up, idle lets layout bind row 0, so
        // findViewHolderForAdapterPosition finds it instead of returning null.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The shadow records the started intent instead of launching it, so its extras can be
        // checked directly.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SetCallVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(server.base() + "files/video/1.mp4", open.getStringExtra("url"));
        // The list passes type 1 for a network video; aLocalTabFileIsSetWithoutADownload opens the
        // screen with 0.
        assertEquals(1, open.getIntExtra("type", 0));
    }

    @Test
    public void aFailedFirstPageStopsLoadingAndAnAdTileShowsWithFewerThanTenAds() throws Exception {
        // Under whileServerFails the first page load must still end with the loading dialog
        // dismissed, rather than leaving it up.
        whileServerFails(() -> {
            start(CallVideoListActivity.class, new Intent());
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading view goes away
            return null;
        });

        // The server's own entries, read by reflection; marking entry 6 as an ad turns the seventh
        // row into an ad slot.
        List<JsonObject> calls = ReflectionHelpers.getField(server, "calls");
        synchronized (server) {
            calls.get(6).addProperty("is_advertising", 1); // the server's 7th entry is an ad slot
        }
        // finally puts the flag back, so later tests see entry 6 as an ordinary video even if an
        // assertion fails.
        try {
            CallVideoListActivity list = start(CallVideoListActivity.class, new Intent());
            RecyclerView rv = list.findViewById(R.id.recyclerView);
            waitFor(() -> rv.getAdapter().getItemCount() == 6);
            NativeExpressADView ad = new NativeExpressADView(list);
            // onADLoaded is called directly with a single ad view, so the list has fewer than ten
            // ads to place.
            list.onADLoaded(Collections.singletonList(ad)); // the ad network has one ad
            HomeGridsTest.scrollToEnd(rv);
            waitFor(() -> rv.getAdapter().getItemCount() == 7);
            // Passes once the adapter has placed the ad view inside row 6's container.
            waitFor(() -> ad.getParent() == HomeGridsTest.item(rv, 6).findViewById(R.id.container));
        } finally {
            synchronized (server) {
                calls.get(6).addProperty("is_advertising", 0);
            }
        }
    }

    @Test
    public void leavingDuringTheDownloadGoesNoFurther() throws Exception {
        // Deleting the file first sends the set screen down its download path rather than the
        // cached-file path.
        File local = new File(FileUtils.SDPATH + "6.mp4");
        local.delete();
        ActivityController<SetCallVideoActivity> c = Robolectric.buildActivity(SetCallVideoActivity.class, new Intent(app, SetCallVideoActivity.class)
                .putExtra("url", server.base() + "files/video/6.mp4").putExtra("type", 1)).setup();
        c.get().findViewById(R.id.txtSet).performClick();
        c.get().findViewById(R.id.btnBack).performClick(); // back before the download is done
        // The activity is torn down while the download runs; the download still finishes, yet
        // nothing may then open a dialog on the closed screen.
        c.pause().stop().destroy();
        // The finished file shows the download ran to its end, so the dialog check comes after the
        // point where a dialog would appear.
        waitFor(local::isFile);
        assertTrue(ShadowDialog.getLatestDialog() == null); // no helper-app dialog on the closed screen
    }

    @Test
    public void eachRingShowsOneOverlayHoweverOftenTheServiceStartsAndNoneOnceItStops() throws Exception {
        SharedPreferencesUtils.setBooleanDate("is_show_call_video", true);
        SharedPreferencesUtils.setStringDate("call_video_path", FileUtils.SDPATH + "1.mp4");
        // Two startCommand calls on one service instance; each ring below must still ask for
        // exactly one overlay.
        ServiceController<SetCallService> service = Robolectric.buildService(SetCallService.class).create()
                .startCommand(0, 1).startCommand(0, 2); // the call video was set twice
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Two rings in a row, each followed by an idle broadcast, so the second ring shows the
        // state reset after the first.
        for (String number : new String[]{"13800138000", "10086"}) {
            assertEquals(1, shows(number));
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            // 600 ms of looper time lets the receiver's posted or delayed handling run before the
            // next ring.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // Once the service is destroyed its receiver must not react, so a ring asks for no
        // overlay.
        service.destroy();
        assertEquals(0, shows("10010"));
    }

    /** A ringing phone-state broadcast; the number of overlays the receiver asks for. */
    private int shows(String number) {
        // Cleared first, so only services started by this ring are counted.
        shadowOf(app).clearStartedServices();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        int n = 0;
        // Drains every recorded start and counts those whose action extra is show, whichever
        // service they target.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) if ("show".equals(i.getStringExtra("action"))) n++;
        return n;
    }

    @Test
    public void downloadDeclineHelperAndSetStartsTheCallService() throws Exception {
        String url = server.base() + "files/video/4.mp4";
        File local = new File(FileUtils.SDPATH + "4.mp4");
        local.delete();
        Intent in = new Intent(app, SetCallVideoActivity.class).putExtra("url", url)
                .putExtra("image_url", server.base() + "files/cover.png").putExtra("type", 1);
        SetCallVideoActivity set = Robolectric.buildActivity(SetCallVideoActivity.class, in).setup().get();
        TextView txtSet = set.findViewById(R.id.txtSet);
        // No local file yet, so the main button offers a download.
        assertEquals("下载视频", txtSet.getText().toString());
        set.findViewById(R.id.txtRing).performClick();
        // Setting a ringtone needs the file, so before the download only a toast appears.
        assertEquals("请先下载视频", ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.btnPreview).performClick();
        assertEquals(View.VISIBLE, set.findViewById(R.id.relaCall).getVisibility());
        // While the preview shows, back closes the preview first and leaves the activity running.
        set.findViewById(R.id.btnBack).performClick();
        assertEquals(View.GONE, set.findViewById(R.id.relaCall).getVisibility());
        assertFalse(set.isFinishing());

        txtSet.performClick();
        // The helper-app dialog appears once the download is done, so waiting for it also waits
        // for the download.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InstallApkDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(local.isFile());
        assertEquals("100%", ((TextView) set.findViewById(R.id.txtProgress)).getText().toString());
        assertEquals("立即设置", txtSet.getText().toString());
        set.findViewById(R.id.txtRing).performClick(); // ringtone from the downloaded file
        assertEquals(Arrays.asList("设置铃声", "确定将该视频的声音设为来电铃声吗？", "取消", "确定"),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // Confirming copies the video's sound into the default ringtone, checked byte for byte
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertRingtoneIs(local);
        set.findViewById(R.id.txtSet).performClick(); // the helper-app dialog again, now from the cached file
        // Declining the helper app still completes the setting, which the toast, preferences and
        // started service then confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.not_install_apk).performClick();

        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        // The stored path is the downloaded file's, not the url, so the overlay plays the local
        // copy.
        assertEquals(local.getAbsolutePath(), SharedPreferencesUtils.getStringDate("call_video_path"));
        assertTrue(SharedPreferencesUtils.getBooleanDate("is_show_call_video"));
        assertEquals(SetCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aLocalTabFileIsSetWithoutADownload() throws Exception {
        // A file under DCIM, outside FileUtils.SDPATH, is a video already on the phone.
        File local = new File(Environment.getExternalStorageDirectory() + "/DCIM/mine.mp4");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), new byte[100]);
        // opened as VideoDetailActivity opens a Local-tab video
        SetCallVideoActivity set = start(SetCallVideoActivity.class, new Intent().putExtra("url", local.getPath()).putExtra("type", 0));
        TextView txtSet = set.findViewById(R.id.txtSet);
        // A local path needs no download, so the button offers setting right away.
        assertEquals("立即设置", txtSet.getText().toString());
        set.findViewById(R.id.txtRing).performClick(); // the phone's own file is the ringtone too
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertRingtoneIs(local);
        txtSet.performClick();
        // The progress row never appears, since nothing is fetched.
        assertEquals(View.GONE, set.findViewById(R.id.relaProgress).getVisibility());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The stored path is the file's own path, unchanged.
        assertEquals(local.getPath(), SharedPreferencesUtils.getStringDate("call_video_path"));
        assertEquals(SetCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Reads the default ringtone back through its Uri and compares it byte for byte with file, so
     * it proves the data itself was stored, not only a Uri.
     */
    private void assertRingtoneIs(File file) throws Exception {
        try (InputStream tone = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), ByteStreams.toByteArray(tone));
        }
    }

    @Test
    public void ringingShowsOverlayAcceptRejectGoThroughCallHelperAndIdleRestoresSound() throws Exception {
        SharedPreferencesUtils.setBooleanDate("is_show_call_video", true);
        SharedPreferencesUtils.setStringDate("call_video_path", FileUtils.SDPATH + "1.mp4");
        // desktop_video_sound 1 is the value expected back in the is_sound extra once the calls
        // end.
        SharedPreferencesUtils.setIntDate("desktop_video_sound", 1);
        Robolectric.buildService(SetCallService.class).create().startCommand(0, 1);

        View overlay = ring("13800138000");
        assertEquals("13800138000", ((TextView) overlay.findViewById(R.id.txtNumber)).getText().toString());
        // This is the overlay's unknown-operator text.
        assertEquals("未知", ((TextView) overlay.findViewById(R.id.txtOperator)).getText().toString());
        IjkVideoView video = overlay.findViewById(R.id.videoPlayer);
        assertEquals(FileUtils.SDPATH + "1.mp4", video.getUrl());
        // Accept goes out as a headset-hook media key, the key that answers a ringing call.
        overlay.findViewById(R.id.btnAccept).performClick();
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getDispatchedMediaKeyEvents().get(0).getKeyCode());
        // Answering removes the overlay window and stops CallFloatService.
        assertFalse(windowViews().contains(overlay));
        assertEquals(CallFloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        overlay = ring("10086");
        overlay.findViewById(R.id.btnReject).performClick(); // SDK 35: TelecomManager.endCall
        assertFalse(windowViews().contains(overlay));

        // The calls go idle; the app then broadcasts its own action, and the loop keeps the last
        // such broadcast.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent sound = null;
        for (Intent b : shadowOf(app).getBroadcastIntents()) if ("com.sydera.gimeiwallper".equals(b.getAction())) sound = b;
        assertEquals(1, sound.getIntExtra("is_sound", -1));
        // The overlay's player from the first ring must no longer be playing.
        assertFalse(video.isPlaying());

        // With the feature off, a ring starts no overlay service, so ring returns null.
        SharedPreferencesUtils.setBooleanDate("is_show_call_video", false);
        shadowOf(app).clearStartedServices();
        assertTrue(ring("10010") == null);
    }

    @Test
    public void failedDownloadRestoresButtonAndMissingPermissionsStopTheSetting() throws Exception {
        // A url whose download fails: the button must come back, the progress row hide and no
        // partial file remain.
        SetCallVideoActivity failed = Robolectric.buildActivity(SetCallVideoActivity.class, new Intent(app, SetCallVideoActivity.class)
                .putExtra("url", server.base() + "files/video/999.mp4").putExtra("type", 1)).setup().get();
        failed.findViewById(R.id.txtSet).performClick();
        assertEquals(View.VISIBLE, failed.findViewById(R.id.relaProgress).getVisibility());
        // The main button coming back marks the end of the failed download.
        waitFor(() -> failed.findViewById(R.id.txtSet).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failed.findViewById(R.id.relaProgress).getVisibility());
        assertFalse(new File(FileUtils.SDPATH + "999.mp4").exists());

        new File(FileUtils.SDPATH).mkdirs();
        new File(FileUtils.SDPATH + "5.mp4").createNewFile(); // already downloaded; opened from a local list (no type)
        SetCallVideoActivity set = Robolectric.buildActivity(SetCallVideoActivity.class, new Intent(app, SetCallVideoActivity.class)
                .putExtra("url", server.base() + "files/video/5.mp4")).setup().get();
        assertEquals("立即设置", ((TextView) set.findViewById(R.id.txtSet)).getText().toString());
        // Without phone-state permission the setting stops at a toast.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        set.findViewById(R.id.txtSet).performClick();
        assertEquals("请开启获取手机信息权限", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Without overlay permission the app opens the overlay settings page and stays open.
        ShadowSettings.setCanDrawOverlays(false);
        set.findViewById(R.id.txtSet).performClick();
        assertEquals("设置失败，请开启最上层显示权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(set.isFinishing());
        // Neither refusal may start the call service.
        assertTrue(shadowOf(app).getNextStartedService() == null);
    }

    /** A ringing phone-state broadcast; runs the overlay service the receiver starts and returns its view. */
    private View ring(String number) {
        // Sets the phone to ringing with the given number, then sends the broadcast the receiver
        // listens for.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent start = null;
        // Keeps the last CallFloatService start among all recorded starts; others are skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) if (i.getComponent().getClassName().equals(CallFloatService.class.getName())) start = i;
        if (start == null) return null;
        assertEquals("show", start.getStringExtra("action"));
        // Started services are only recorded, so the service is built and started by hand with the
        // receiver's own intent.
        Robolectric.buildService(CallFloatService.class, start).create().startCommand(0, 1);
        // The overlay is the window view holding txtNumber; any other window views are skipped.
        for (View v : windowViews()) if (v.findViewById(R.id.txtNumber) != null) return v;
        return null;
    }

    /**
     * The views now added to the window manager, as its shadow records them.
     */
    private java.util.List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
