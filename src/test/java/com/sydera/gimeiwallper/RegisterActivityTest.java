/*
 * Tests sign-in through RegisterActivity. A phone number gets a code from the stub server and only
 * that code signs in, while a malformed number sends no request, and the chat button signs in
 * directly. Signed out, the feed's follow button opens this screen; once signed in, the same
 * button follows the card's user, whose videos then appear on the refreshed follow page. Every
 * screen is built from the intent the app itself starts.
 */
package com.sydera.gimeiwallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydera.gimeiwallper.model_comment.utils_share_preference.SharePreferenceManager;
import com.sydera.gimeiwallper.model_register.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J19: phone and WeChat sign-in through RegisterActivity, reached from the feed's follow button. */
public class RegisterActivityTest extends JobTest {

    /**
     * Opens the screen through its own static entry point, then builds it from the intent that
     * call started, so the real extras and flags are used.
     */
    private RegisterActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        RegisterActivity.gotoRegisterActivity(app);
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills both fields; an empty code is passed when only the send button is being exercised.
     */
    private void type(RegisterActivity a, String phone, String code) {
        ((EditText) a.findViewById(R.id.register_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.register_get_code)).setText(code);
    }

    @Test
    public void phoneSignInWithTheSentCode() throws Exception {
        RegisterActivity a = open();
        String phone = "13800001111";
        type(a, phone, "");
        TextView send = a.findViewById(R.id.register_send_code);
        send.performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the button becomes a countdown, and reading 59 shows the
        // countdown has started.
        waitFor(() -> "59".equals(send.getText().toString()));

        // The wrong code is whichever of 0000 and 0001 differs from the code the server issued, so
        // this attempt is sure to fail.
        type(a, phone, server.lastCode(phone).equals("0000") ? "0001" : "0000");
        a.findViewById(R.id.register_sign_in).performClick();
        waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed sign-in leaves the screen open.
        assertTrue(!a.isFinishing());

        // server.lastCode returns the code sent to this number, so this attempt must succeed and
        // finish the screen.
        type(a, phone, server.lastCode(phone));
        a.findViewById(R.id.register_sign_in).performClick();
        waitFor(a::isFinishing);
        // The stored name ends in the phone's last four digits: 13800001111 gives a name ending in
        // 1111.
        assertEquals("用户1111", SharePreferenceManager.getInstance(a).getUserName());
    }

    @Test
    public void badPhoneSendsNothing() {
        RegisterActivity a = open();
        type(a, "12345", "");
        a.findViewById(R.id.register_send_code).performClick();
        assertEquals("手机号有误，请重新输入", ShadowToast.getTextOfLatestToast());
        // No code was recorded for the bad number, which shows the format check stopped the send
        // before any request.
        assertNull(server.lastCode("12345"));
    }

    @Test
    public void weChatSignIn() throws Exception {
        RegisterActivity a = open();
        // This button needs no phone or code; the screen finishes once the stored name is set.
        a.findViewById(R.id.register_sign_chat).performClick();
        waitFor(a::isFinishing);
        assertEquals("微信用户", SharePreferenceManager.getInstance(a).getUserName());
    }

    @Test
    public void followFromTheFeedSignsInFirst() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        View page0 = main.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView feed = page0.findViewById(R.id.f_recommend_player_recycler);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        // Laying the feed out at 1080x1920 creates the first card's holder; card and add are kept
        // so the same views can be checked after sign-in.
        feed.measure(1080, 1920);
        feed.layout(0, 0, 1080, 1920);
        View card = feed.findViewHolderForAdapterPosition(0).itemView;
        View add = card.findViewById(R.id.item_recommend_video_user_add);

        // signed out, the "+" opens the sign-in screen
        add.performClick();
        // Signed out, the add button starts RegisterActivity instead of following.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        RegisterActivity a = start(RegisterActivity.class, next);
        String phone = "13800002222";
        type(a, phone, "");
        a.findViewById(R.id.register_send_code).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(a, phone, server.lastCode(phone));
        a.findViewById(R.id.register_sign_in).performClick();
        waitFor(a::isFinishing);

        // signed in, the "+" follows the card's user and hides; the follow tab, refreshed, lists that user's videos
        add.performClick();
        // The follow request completes asynchronously, so the test waits for the button to hide.
        waitFor(() -> add.getVisibility() == View.GONE);
        main.findViewById(R.id.main_tab_follow).performClick();
        View page1 = main.getSupportFragmentManager().getFragments().get(1).getView();
        // The follow page's refresh listener is read from a private field and called directly,
        // which reloads the list after the follow.
        SwipeRefreshLayout refresh = page1.findViewById(R.id.f_recommend_player_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        RecyclerView follow = page1.findViewById(R.id.f_recommend_player_recycler);
        waitFor(() -> follow.getAdapter().getItemCount() > 0);
        follow.measure(1080, 1920);
        follow.layout(0, 0, 1080, 1920);
        CharSequence user = ((TextView) card.findViewById(R.id.item_recommend_video_user_name)).getText();
        // The first card on the follow page must show the same user name as the feed card that was
        // followed.
        assertEquals(user, ((TextView) follow.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_recommend_video_user_name)).getText());
    }

}
