/*
 * Checks the Found tab of the home screen and the camera wallpaper screen. openFoundTab builds
 * HomeActivity, switches to the Found tab and drains the main looper; the tests then click views
 * and read the intents that ShadowActivity records, clearing earlier ones first so start-up
 * intents are not mistaken for a click's. The permission test hands the permission screen's answer
 * back with receiveResult for a denial and then a grant. The camera test calls surfaceCreated on
 * the surface's callbacks itself, then checks the preview and the live wallpaper picker intent.
 */
package com.sydera.gimeiwallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sydera.gimeiwallper.model_call.activity.CallVideoListActivity;
import com.sydera.gimeiwallper.model_camera.CameraActivity;
import com.sydera.gimeiwallper.model_camera.CameraLiveWallpaper;
import com.sydera.gimeiwallper.model_home.activity.HomeActivity;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J12 the Found tab's banner and entries, J11 the camera wallpaper. */
public class FoundCameraTest extends JobTest {

    /**
     * Idling after the click runs the posted fragment transaction and tab work before callers look
     * at the tab's views.
     */
    private HomeActivity openFoundTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tabFound).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void bannerAutoPlaysAndOpensItsLinkAndEntriesOpenTheirScreens() throws Exception {
        HomeActivity home = openFoundTab();
        // The banner's first child is used as its ViewPager; the wait covers the banner's three
        // pages arriving asynchronously.
        final ViewPager pager = (ViewPager) ((android.view.ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Advancing the looper clock by 3000 ms must move auto-play exactly one step, from page 0
        // to page 1.
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());

        ShadowActivity shadow = shadowOf(home);
        shadow.clearNextStartedActivities();
        pager.getChildAt(pager.getCurrentItem()).performClick();   // pages 0..2 were added in order
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The banner link opens as ACTION_VIEW on the test server's base URL plus the file path,
        // so it depends on that server's data.
        assertEquals(server.base() + "files/video/6.mp4", view.getDataString());

        home.findViewById(R.id.relaCall).performClick();
        assertEquals(CallVideoListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.relaTransTheme).performClick();
        assertEquals(TransThemeListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraEntryAsksPermissionAndOpensCameraOnGrantOnly() throws Exception {
        HomeActivity home = openFoundTab();
        ShadowActivity shadow = shadowOf(home);
        shadow.clearNextStartedActivities();
        // One round per answer, denial first then grant; each round clicks again so a fresh
        // permission request is recorded.
        for (int grant : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            home.findViewById(R.id.relaCamera).performClick();
            assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
            // the system's answer, delivered as the permission screen returns it
            Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                    new String[]{Manifest.permission.CAMERA}).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant});
            // The first getNextStartedActivity pops the permission screen's intent, so the next
            // call sees only what the answer itself started.
            shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, answer);
            Intent next = shadow.getNextStartedActivity();
            // A grant must start CameraActivity; a denial must start nothing and show the toast
            // checked below.
            assertEquals(grant == PackageManager.PERMISSION_GRANTED ? CameraActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
            if (next == null) assertEquals("请打开相机权限", ShadowToast.getTextOfLatestToast());
        }
        // granted already: the tap opens the camera screen at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission already held, the click starts CameraActivity with no permission
        // answer delivered in between.
        home.findViewById(R.id.relaCamera).performClick();
        assertEquals(CameraActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraScreenPreviewsAndSetsCameraWallpaper() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        // The test calls surfaceCreated on every registered callback itself; that call is what
        // starts the preview asserted below.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        // The camera is read by reflection from a field named camera, so renaming that field
        // breaks this test.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        // open: the helper app is missing, the user declines it, the picker gets our camera wallpaper
        activity.findViewById(R.id.btnOpen).performClick();
        // Clicking not_install_apk in the latest dialog takes the path where the helper app is
        // declined, which must lead to the live wallpaper picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.not_install_apk).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        // The picker must be pointed at this app's CameraLiveWallpaper component.
        assertEquals(new ComponentName(activity, CameraLiveWallpaper.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // "close" (WallpaperManager.clear) is not run: Robolectric 4.18.1 can't load WallpaperManager on SDK 35
        controller.destroy();
    }
}
