/*
 * Exercises the Mine tab of HomeActivity. It covers login through UMShareAPI, the switches that
 * write preferences and send broadcasts, and the liked-category screen with its limit of three. It
 * also covers feedback validation, the more-settings screen (cache clean, version check with APK
 * download, agreement and logout) and a failed profile fetch. Every test starts in openMine, which
 * builds HomeActivity with the server at the installed version, and close destroys it afterwards.
 * The helpers read the next activity home started, the latest toast, a switch icon's resource id
 * and the liked category ids handed to the like screen.
 */
package com.sydera.gimeiwallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.sydera.gimeiwallper.model_category.bean.CategoryBean;
import com.sydera.gimeiwallper.model_comment.utils_http.down.HttpDownloadManager;
import com.sydera.gimeiwallper.model_data.user_info.UserInfoBean;
import com.sydera.gimeiwallper.model_home.activity.HomeActivity;
import com.sydera.gimeiwallper.model_mine.more_set.activity.FeedBackActivity;
import com.sydera.gimeiwallper.model_mine.more_set.activity.MoreSetActivity;
import com.sydera.gimeiwallper.model_mine.more_set.activity.SetLikeCategoryActivity;
import com.sydera.gimeiwallper.model_mine.more_set.activity.UserProtocolActivity;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeListActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J14-J17: the Mine tab, login, liked categories, feedback and more settings. */
public class MineTest extends JobTest {

    /**
     * Kept so that close can destroy the activity that openMine built.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void openMine() throws Exception {
        server.setVersionCode(10);   // the installed version: no update dialog over the home screen
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // The tab is opened by a click; waiting for lineUser makes sure the Mine fragment's view
        // is attached before any test looks views up.
        home.findViewById(R.id.tabMine).performClick();
        waitFor(() -> home.findViewById(R.id.lineUser) != null);
    }

    @After
    public void close() {
        controller.destroy();   // its MineFragment leaves the RxBus
    }

    /**
     * Registers a package with Robolectric's package manager, so the login code finds that client
     * installed.
     */
    private void installClient(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Installs the client, then picks the first login option in the header dialog; login counts as
     * done once lineUserInfo becomes VISIBLE.
     */
    private void login() throws Exception {
        installClient("com.tencent.mobileqq");
        home.findViewById(R.id.lineUser).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtQQLogin).performClick();
        waitFor(() -> home.findViewById(R.id.lineUserInfo).getVisibility() == View.VISIBLE);
    }

    /**
     * Takes the next activity started from home, checks its class, and builds it from that same
     * intent, so the extras arrive as the app sent them.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, which tells the checked
     * switch art from the unchecked one.
     */
    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Each call clicks the like entry and consumes the intent it starts, reading the UserInfoBean
     * passed along. Ids come back in list order, so if the first, second and fourth categories
     * have is_like 1, their three ids return in that order.
     */
    private List<Integer> liked() throws Exception {
        home.findViewById(R.id.relaLike).performClick();
        UserInfoBean bean = (UserInfoBean) shadowOf(home).getNextStartedActivity().getSerializableExtra("userInfoBean");
        // A null bean means the profile has not loaded yet; callers keep polling until it is not
        // null.
        if (bean == null) return null;
        List<Integer> ids = new ArrayList<>();
        for (CategoryBean.Category c : bean.category) if (c.is_like == 1) ids.add(c.id);
        return ids;
    }

    @Test
    public void loginFromTheHeaderShowsTheUser() throws Exception {
        // While logged out, the header shows the login prompt text.
        assertEquals("点击登录", ((TextView) home.findViewById(R.id.txtLogin)).getText().toString());
        login();
        // Login stores id, token, name and avatar through SharedPreferencesUtils, and the header
        // must then show both the name and the id.
        String uid = SharedPreferencesUtils.getStringDate("user_id");
        assertFalse(SharedPreferencesUtils.getStringDate("user_token").isEmpty());
        assertEquals("QQ用户", SharedPreferencesUtils.getStringDate("user_name"));
        assertTrue(SharedPreferencesUtils.getStringDate("user_head").endsWith("avatar.png"));
        assertTrue(texts(home.findViewById(R.id.lineUser)).containsAll(Arrays.asList("QQ用户", uid)));
        // URL_USER_INFO has loaded the user's categories (the like screen is given them)
        waitFor(() -> liked() != null);
        assertEquals("登录成功", toast());
    }

    @Test
    public void loginWithoutTheClientSaysSo() throws Exception {
        // No client package is installed in this test, so the second login option fails before any
        // login dialog is left on screen.
        home.findViewById(R.id.lineUser).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtWxLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先安装微信", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // no loading left up
        // The failed attempt stores no token.
        assertTrue(SharedPreferencesUtils.getStringDate("user_token").isEmpty());
        // logged out, the like and feedback entries offer login instead
        home.findViewById(R.id.relaFeedBack).performClick();
        // While logged out, feedback shows a dialog and starts no activity, so
        // getNextStartedActivity returns null.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void switchesFlipPrefsIconsAndBroadcasts() throws Exception {
        // The sound row flips the int preference to 1, swaps the icon to the checked art and sends
        // a broadcast with action video_sound and is_sound 1.
        home.findViewById(R.id.relaSound).performClick();
        assertEquals(1, SharedPreferencesUtils.getIntDate("desktop_video_sound"));
        assertEquals(R.mipmap.bg_switch_check, icon(home, R.id.imgSound));
        // The same list is indexed again after the power-save click, so the broadcasts sent later
        // must appear in it.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("video_sound", last.getStringExtra("action"));
        assertEquals(1, last.getIntExtra("is_sound", -1));

        home.findViewById(R.id.relaPowerSave).performClick();
        assertTrue(SharedPreferencesUtils.getBooleanDate("video_power_saving"));
        assertEquals("已开启省电，动态壁纸暂停", toast());
        last = sent.get(sent.size() - 1);
        assertEquals("save_power", last.getStringExtra("action"));
        assertTrue(last.getBooleanExtra("video_power_save", false));
        // A second click turns power saving off again, which shows as the unchecked icon.
        home.findViewById(R.id.relaPowerSave).performClick();
        assertEquals(R.mipmap.bg_switch_uncheck, icon(home, R.id.imgPowerSave));

        home.findViewById(R.id.relaCallVideo).performClick();
        assertTrue(SharedPreferencesUtils.getBooleanDate("is_show_call_video"));
        assertEquals(R.mipmap.bg_switch_check, icon(home, R.id.imgCallVideo));

        // Turning the transparent theme on also opens the theme list screen.
        home.findViewById(R.id.relaTransTheme).performClick();
        assertTrue(SharedPreferencesUtils.getBooleanDate("is_show_trans_theme"));
        assertEquals(TransThemeListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Closing the video wallpaper asks for confirmation first, and OK must dismiss that
        // dialog.
        home.findViewById(R.id.relaCloseWallpaper).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("关闭视频壁纸"));
        confirm.findViewById(R.id.btnOk).performClick();
        assertFalse(confirm.isShowing());

        // Share opens a popup window rather than a dialog.
        home.findViewById(R.id.relaShare).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void likedCategoriesAtMostThreeAndSaved() throws Exception {
        // Logs in first, because the like screen takes its categories from the profile that login
        // loads.
        login();
        waitFor(() -> liked() != null);
        home.findViewById(R.id.relaLike).performClick();
        SetLikeCategoryActivity like = next(SetLikeCategoryActivity.class);
        RecyclerView list = like.findViewById(R.id.recyclerView);
        // Six child views means all six categories are bound.
        waitFor(() -> list.getChildCount() == 6);
        // clear whatever an earlier run saved, then an empty choice is refused
        UserInfoBean bean = (UserInfoBean) like.getIntent().getSerializableExtra("userInfoBean");
        // Rows are picked by the bean's is_like flags, which are indexed in the same order as the
        // list rows.
        for (int i = 0; i < 6; i++) if (bean.category.get(i).is_like == 1) list.getChildAt(i).performClick();
        like.findViewById(R.id.txtSave).performClick();
        assertEquals("请选择你喜欢的分类", toast());
        // Tapping rows 0 to 3 selects three of them and refuses the fourth with the limit toast,
        // leaving rows 0, 1 and 2 chosen.
        for (int i = 0; i < 4; i++) list.getChildAt(i).performClick();
        assertEquals("最多只能选择3个分类", toast());
        list.getChildAt(0).performClick();   // off again: room for one more
        list.getChildAt(4).performClick();
        like.findViewById(R.id.txtSave).performClick();
        waitFor(like::isFinishing);
        assertEquals("保存成功", toast());
        // Dropping row 0 and adding row 4 leaves rows 1, 2 and 4, so the saved ids are expected in
        // that list order.
        waitFor(() -> liked().equals(Arrays.asList(bean.category.get(1).id, bean.category.get(2).id, bean.category.get(4).id)));

        home.findViewById(R.id.relaLike).performClick();   // again, and the list is bound a second time
        SetLikeCategoryActivity again = next(SetLikeCategoryActivity.class);
        RecyclerView shown = again.findViewById(R.id.recyclerView);
        waitFor(() -> shown.getChildCount() == 6);
        // notifyDataSetChanged forces a second bind, checking that the saved selection is shown
        // again after a rebind.
        shown.getAdapter().notifyDataSetChanged();
        HomeGridsTest.frames();
        // Starting from rows 1, 2 and 4, turning 1 off and 3 on gives 2, 3 and 4, still three and
        // within the limit.
        shown.getChildAt(1).performClick();                // one off, another on: still three
        shown.getChildAt(3).performClick();
        again.findViewById(R.id.txtSave).performClick();
        waitFor(again::isFinishing);
        waitFor(() -> liked().equals(Arrays.asList(bean.category.get(2).id, bean.category.get(3).id, bean.category.get(4).id)));
    }

    @Test
    public void feedbackNeedsContentAndContact() throws Exception {
        // Submit validates in order: empty content first, then contact, and a contact of only
        // spaces counts as empty.
        login();
        home.findViewById(R.id.relaFeedBack).performClick();
        FeedBackActivity fb = next(FeedBackActivity.class);
        fb.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入反馈意见", toast());
        ((EditText) fb.findViewById(R.id.editFeedBack)).setText("壁纸很好看");
        ((EditText) fb.findViewById(R.id.editPhone)).setText("  ");
        fb.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入联系方式", toast());
        ((EditText) fb.findViewById(R.id.editPhone)).setText("13800000000");
        fb.findViewById(R.id.btnSubmit).performClick();
        // A valid submission finishes the screen before the success toast is checked.
        waitFor(fb::isFinishing);
        assertEquals("提交成功", toast());
    }

    @Test
    public void moreSettingsCacheVersionAgreementLogout() throws Exception {
        login();
        home.findViewById(R.id.relaMoreSet).performClick();
        MoreSetActivity more = next(MoreSetActivity.class);
        // The screen's texts must include its title and the installed version name.
        assertTrue(texts(more.findViewById(android.R.id.content)).containsAll(Arrays.asList("更多", "V1.0.0")));
        // cache size and clean
        assertTrue(new File(more.getCacheDir(), "junk").createNewFile());
        // A file created in the cache dir must be gone after cleaning, and the size label must
        // then read 0B.
        more.findViewById(R.id.relaCacheClean).performClick();
        assertEquals("清理完成", toast());
        assertFalse(new File(more.getCacheDir(), "junk").exists());
        assertEquals("0B", ((TextView) more.findViewById(R.id.txtCacheSize)).getText().toString());
        // version check: same version, then a newer one downloaded, MD5-checked and installed
        more.findViewById(R.id.relaVersionUpgrade).performClick();
        // At version 10 the check only toasts; once the server is raised to 11, the update dialog
        // appears.
        waitFor(() -> "已是最新版本".equals(toast()));
        server.setVersionCode(11);
        more.findViewById(R.id.relaVersionUpgrade).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.imgUpdate) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(texts(update.getWindow().getDecorView()).containsAll(Arrays.asList("发现新版本", "1.1.0", "新增来电视频")));
        // The APK path combines a fixed prefix with the new version name. Writing wrong bytes
        // there first makes the MD5 check fail, so the file is fetched again and must end up the
        // length of the served app.apk.
        File apk = new File(HttpDownloadManager.ROOT_DIR, "doumeinv_1.1.0.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "stale".getBytes());   // an MD5 mismatch: fetched again
        update.findViewById(R.id.imgUpdate).performClick();
        waitFor(more::isFinishing);
        // Once the download completes, the screen finishes and starts an install intent carrying
        // the APK MIME type.
        Intent install = shadowOf(more).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File("stubs/apiserver/files/app.apk").length(), apk.length());
        // user agreement
        more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
        more.findViewById(R.id.relaUserAgreement).performClick();
        assertEquals(UserProtocolActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        // logout
        more.findViewById(R.id.btnExitLogin).performClick();
        // Logout needs OK in the confirm dialog; it finishes the screen, clears token and id, and
        // home shows the login prompt again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(more.isFinishing());
        assertTrue(SharedPreferencesUtils.getStringDate("user_token").isEmpty());
        assertTrue(SharedPreferencesUtils.getStringDate("user_id").isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtLogin).getVisibility());
    }

    /**
     * Authorization succeeds here but the profile call reports an error, and the loading dialog
     * shown on click must be gone once the looper idles.
     */
    @Test
    public void aFailedProfileFetchTakesTheLoadingDown() throws Exception {
        installClient("com.tencent.mobileqq");
        // The real instance is kept so that finally can restore it; otherwise the swapped
        // singleton would stay for later tests.
        UMShareAPI platform = UMShareAPI.get(home);
        ReflectionHelpers.setStaticField(UMShareAPI.class, "instance", new UMShareAPI() {
            @Override   // authorized, but the profile does not come
            public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
                // Posting the error instead of calling it directly lets the test see the loading
                // dialog showing before the failure arrives.
                new Handler(Looper.getMainLooper()).post(() -> listener.onError(media, 2, new IllegalStateException("no profile")));
            }
        });
        try {
            home.findViewById(R.id.lineUser).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.txtQQLogin).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(loading.isShowing());
            assertEquals("登陆失败", toast());
            assertTrue(SharedPreferencesUtils.getStringDate("user_token").isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(UMShareAPI.class, "instance", platform);
        }
    }
}
