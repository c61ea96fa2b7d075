package com.sydera.gimeiwallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.sydera.gimeiwallper.model_comment.utils_share_preference.SharePreferenceManager;
import com.sydera.gimeiwallper.model_register.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J19: phone and WeChat sign-in through RegisterActivity. */
public class RegisterActivityTest extends JobTest {

    private RegisterActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        RegisterActivity.gotoRegisterActivity(app);
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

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
        waitFor(() -> "59".equals(send.getText().toString()));

        type(a, phone, server.lastCode(phone).equals("0000") ? "0001" : "0000");
        a.findViewById(R.id.register_sign_in).performClick();
        waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!a.isFinishing());

        type(a, phone, server.lastCode(phone));
        a.findViewById(R.id.register_sign_in).performClick();
        waitFor(a::isFinishing);
        assertEquals("用户1111", SharePreferenceManager.getInstance(a).getUserName());
    }

    @Test
    public void badPhoneSendsNothing() {
        RegisterActivity a = open();
        type(a, "12345", "");
        a.findViewById(R.id.register_send_code).performClick();
        assertEquals("手机号有误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("12345"));
    }

    @Test
    public void weChatSignIn() throws Exception {
        RegisterActivity a = open();
        a.findViewById(R.id.register_sign_chat).performClick();
        waitFor(a::isFinishing);
        assertEquals("微信用户", SharePreferenceManager.getInstance(a).getUserName());
    }
}
