/*
 * Tests start-up from the launcher intent, the four tabs, the Local tab's storage permission, the
 * update check and the double Back to exit. launch resolves the launcher activity from the package
 * manager and is reused by other test classes as their entry point. shownFragment idles the main
 * looper and reports the single visible fragment in R.id.content, failing if two are visible.
 * restore puts back the server's version code and the RxJava scheduler hooks after each test,
 * since one test changes both. back dispatches presses with times chosen by the test, so the
 * two-second window is checked with fixed numbers.
 */
package com.sydera.gimeiwallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_util.UpdateProgressDialog;
import com.sydera.gimeiwallper.model_home.fragment.FoundFragment;
import com.sydera.gimeiwallper.model_home.fragment.HomeFragment;
import com.sydera.gimeiwallper.model_home.fragment.LocalFragment;
import com.sydera.gimeiwallper.model_home.fragment.MineFragment;
import com.sydera.gimeiwallper.model_local.MyVideoList;
import com.sydera.gimeiwallper.model_local.bean.VideoInfo;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1: the app starts on HomeActivity, its four tabs, the Local tab's permission, the update check, Back twice. */
public class HomeStartTest extends JobTest {

    /**
     * Undoes the version code and IO scheduler change made in updateCheckShowsNothingWhenNotNewer,
     * so later tests see version 11 and the default schedulers.
     */
    @After
    public void restore() {
        server.setVersionCode(11);
        RxJavaPlugins.reset();
    }

    /** Starts the app as the launcher does. */
    static FragmentActivity launch() throws Exception {
        // The class to build is read from the launch intent's component, so tests follow the
        // launcher entry rather than naming an activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (FragmentActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    static boolean updateShown() {
        // Only an UpdateProgressDialog that is still showing counts; one shown and dismissed does
        // not.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof UpdateProgressDialog && d.isShowing()) return true;
        return false;
    }

    static Class<?> shownFragment(FragmentActivity a) {
        // Idling first commits fragment transactions posted by a tab click.
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> shown = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content && !f.isHidden()) {
                assertEquals(null, shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    @Test
    public void startTabsAndExit() throws Exception {
        // An empty a.mp4 under GiMei in external storage, created before launch, must show up in
        // MyVideoList.list after start-up.
        File video = new File(Environment.getExternalStorageDirectory(), "GiMei/a.mp4");
        video.getParentFile().mkdirs();
        assertTrue(video.createNewFile());
        final FragmentActivity a = launch();
        // The file named by Constants.QISHI_ZHUO_MIAN under FileUtils.SDPATH must exist and be
        // non-empty once the app has started.
        assertTrue(new File(FileUtils.SDPATH, Constants.QISHI_ZHUO_MIAN).length() > 0);
        waitFor(() -> {
            for (VideoInfo v : MyVideoList.list) if (v.path.equals(video.getAbsolutePath())) return true;
            return false;
        });
        waitFor(HomeStartTest::updateShown);          // the server's 11 is above the installed 10
        assertEquals(HomeFragment.class, shownFragment(a));

        int[] tabs = {R.id.tabHome, R.id.tabFound, R.id.tabLocal, R.id.tabMine};
        int[] imgs = {R.id.imgHome, R.id.imgFound, R.id.imgLocal, R.id.imgMine};
        int[] txts = {R.id.txtHome, R.id.txtFound, R.id.txtLocal, R.id.txtMine};
        int[] checked = {R.mipmap.ic_tab_home_checked, R.mipmap.ic_tab_found_checked, R.mipmap.ic_tab_local_checked, R.mipmap.ic_tab_mine_checked};
        int[] normal = {R.mipmap.ic_tab_home_normal, R.mipmap.ic_tab_found_normal, R.mipmap.ic_tab_local_normal, R.mipmap.ic_tab_mine_normal};
        Class<?>[] fragments = {HomeFragment.class, FoundFragment.class, LocalFragment.class, MineFragment.class};

        // the Local tab asks for storage first and opens once it is granted
        a.findViewById(R.id.tabLocal).performClick();
        // Before the answer, the click only requests permission and Home stays shown.
        assertEquals(HomeFragment.class, shownFragment(a));
        assertTrue(java.util.Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // The app is granted the permissions too, so later permission checks pass; then the answer
        // is delivered with the recorded request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LocalFragment.class, shownFragment(a));

        // Visits every tab once, in a mixed order ending on Home; after each click exactly the
        // chosen tab has its checked icon and color_fe2c55, and the other three have normal icons
        // and color_999999.
        for (int t : new int[]{1, 3, 2, 0}) {
            a.findViewById(tabs[t]).performClick();
            assertEquals(fragments[t], shownFragment(a));
            for (int i = 0; i < 4; i++) {
                assertEquals(i == t ? checked[i] : normal[i],
                        shadowOf(((ImageView) a.findViewById(imgs[i])).getDrawable()).getCreatedFromResId());
                assertEquals(a.getResources().getColor(i == t ? R.color.color_fe2c55 : R.color.color_999999),
                        ((TextView) a.findViewById(txts[i])).getCurrentTextColor());
            }
        }

        // Back: a hint, again after more than 2 s only the hint, then a second press within 2 s exits
        for (long at : new long[]{1000, 4000}) {
            // 1000 ms is the first press; 4000 − 1000 = 3000 ms is over 2 s, so that press only
            // shows the hint again.
            back(a, at);
            assertFalse(a.isFinishing());
            assertEquals("再按一下返回键可退出程序", ShadowToast.getTextOfLatestToast());
        }
        // 5500 − 4000 = 1500 ms is within 2 s, so this press finishes the activity.
        back(a, 5500);
        assertTrue(a.isFinishing());
    }

    static void back(Activity a, long at) {
        // Down and up both carry the given time as down time and event time, so the test, not the
        // clock, sets when each press happens.
        a.dispatchKeyEvent(new KeyEvent(at, at, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        a.dispatchKeyEvent(new KeyEvent(at, at, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        // Idles so the toast and the finish run before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localTabRefusedToastsThenAsksAgain() throws Exception {
        FragmentActivity a = launch();
        a.findViewById(R.id.tabLocal).performClick();
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows a toast and leaves Home shown.
        assertEquals("请打开手机存储权限", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeFragment.class, shownFragment(a));

        // After that denial the system wants a rationale: a second tap asks again instead of opening the tab.
        Object firstAsk = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        a.findViewById(R.id.tabLocal).performClick();
        assertEquals(HomeFragment.class, shownFragment(a));
        // A different request object proves the second tap made a new permission request.
        assertNotSame(firstAsk, shadowOf(a).getLastRequestedPermission());
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LocalFragment.class, shownFragment(a));
    }

    @Test
    public void updateCheckShowsNothingWhenNotNewer() throws Exception {
        // requests answer before the activity's start returns, so "nothing shown" is final
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Version 10 is not newer than the installed 10, so no update dialog may appear.
        server.setVersionCode(10);
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(updateShown());
        // The same launch with 11 must show the dialog, so the earlier absence comes from the
        // version and not from timing.
        server.setVersionCode(11);
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(updateShown());
    }
}
