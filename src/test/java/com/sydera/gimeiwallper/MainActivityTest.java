package com.sydera.gimeiwallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydera.gimeiwallper.byl_util.LoginDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J20: the recommend/follow feed in MainActivity, started by an explicit intent. */
public class MainActivityTest extends JobTest {

    @After
    public void restore() {
        server.setVersionCode(11);
        RxJavaPlugins.reset();
    }

    @Test
    public void versionOverlayOnlyForAnotherVersion() {
        // requests answer before the activity's start returns, so "hidden" is final
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server.setVersionCode(10);   // the installed version (the manifest's versionCode)
        MainActivity same = start(MainActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, same.findViewById(R.id.main_version_view).getVisibility());
        server.setVersionCode(11);
        MainActivity newer = start(MainActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, newer.findViewById(R.id.main_version_view).getVisibility());
    }

    @Test
    public void feedLoadsCommentsOpenAndTabsSwitch() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "comment/submit").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("sign=s&time=1&uid=1&vid=15&level=1&content=feed-comment".getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewPager pager = a.findViewById(R.id.main_viewpager);
        View page0 = a.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView feed = page0.findViewById(R.id.f_recommend_player_recycler);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);

        // the comments panel loads the video's comments, its bar opens the comment dialog (login first)
        feed.measure(1080, 1920);
        feed.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder first = feed.findViewHolderForAdapterPosition(0);
        first.itemView.findViewById(R.id.item_recommend_video_chat).performClick();
        TextView title = page0.findViewById(R.id.pop_comment_title);
        RecyclerView comments = page0.findViewById(R.id.pop_comment_recycler);
        waitFor(() -> comments.getAdapter().getItemCount() > 0);
        assertEquals(comments.getAdapter().getItemCount() + "条评论", title.getText().toString());
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_comment_group).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

        // follow tab shows page 1 (the follow list), back returns to page 0
        a.findViewById(R.id.main_tab_follow).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_tab_follow_line).getVisibility());
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real text sizes: the buttons are lower than their row
    public void versionOverlayButtonsSitCentredInTheirRow() throws Exception {
        JsonObject version = ReflectionHelpers.getField(server, "version");
        try {
            for (int force : new int[]{0, 1}) {   // optional update: cancel and download; forced: download only
                synchronized (server) {
                    version.addProperty("force", force);
                }
                MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
                ViewGroup submit = a.findViewById(R.id.dialog_version_submit);
                waitFor(() -> submit.getChildCount() > 0 && submit.getChildAt(0).getHeight() > 0);
                assertEquals(force == 1 ? 1 : 2, submit.getChildCount());
                for (int i = 0; i < submit.getChildCount(); i++) {
                    View button = submit.getChildAt(i);
                    assertTrue(button.getHeight() < submit.getHeight());
                    assertEquals((submit.getHeight() - button.getHeight()) / 2, button.getTop());
                }
            }
        } finally {
            synchronized (server) {
                version.addProperty("force", 0);
            }
        }
    }
}
