/*
 * Shows a full-width comment-input dialog anchored to the bottom of the screen, and posts a signed
 * comment or reply to Constants.URL_SUBMIT_COMMENT. The login check reads "user_id" from
 * SharedPreferencesUtils, not the id checked by AccountUtils. Missing login shows a LoginDialog
 * instead of this dialog. Once it is shown, initView wires the field and the keyboard, and
 * submitComment sends the text, level and parent comment ids. Results go to the
 * SendCommentListener. Success clears the field but leaves the dialog open. Dismissal hides the
 * keyboard, taking a different route depending on whether the device has a navigation bar, and
 * then reports to EditTextListen.
 */
package com.sydera.gimeiwallper.model_comment.utils_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.ConverUtil;
import com.sydera.gimeiwallper.byl_util.LoginDialog;
import com.sydera.gimeiwallper.byl_util.NavigationBarUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_key_bord.KeybordUtil;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

public class CommentListDialog extends Dialog {
    private String TAG = CommentListDialog.class.getSimpleName();
    private Context context;
    private Window window = null;
    private EditText editText;
    private ImageView send;
    private EditTextListen listen;
    private Activity activity;
    /**
     * Must be set through setCommentListener before any submit completes, because the request
     * callbacks call it without a null check.
     */
    private CommentListDialog.SendCommentListener commentListener;

    public CommentListDialog(@NonNull Context context) {
        this(context, R.style.quick_option_dialog);
        this.context = context;
    }

    public CommentListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }



    /**
     * @param h 高度
     */
    private void windowDeploy(int x, int y, int h) {
        window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        //设置dialog背景颜色透明度
        wl.dimAmount = 0f;
        wl.height = h;
        wl.width = ScreenUtils.getScreenWidth(context);
        wl.x = x;
        wl.y = y;

        // 设置显示位置
        wl.gravity = Gravity.BOTTOM;

        window.setAttributes(wl);
    }

    /**
     * Login is taken as present when the stored "user_id" string is non-empty. If it is null or
     * empty, a LoginDialog is shown and this dialog is not.
     */
    public void showDialog(final Activity activity, String hint, final String id, final String oldUserId, final String oldCommentId, final int level) {
        View root = LayoutInflater.from(context).inflate(R.layout.pop_comment, null);
        setContentView(root);
        if (TextUtils.isEmpty(SharedPreferencesUtils.getStringDate("user_id"))) {
            LoginDialog loginDialog = new LoginDialog(activity);
            loginDialog.show();
        } else {
            this.activity = activity;
            initView(root, hint, id, oldUserId, oldCommentId, level);
            // The height is the ConverUtil.dp2px result for 48, computed with the application
            // context.
            windowDeploy(0, 0, ConverUtil.dp2px(activity.getApplicationContext(), 48));
            setCanceledOnTouchOutside(true);
            show();
        }
    }

    private void initView(View root, String hit, final String id, final String oldUserId, final String oldChildId, final int level) {
        editText = (EditText) root.findViewById(R.id.pop_comment_normal_comment);
        send = (ImageView) root.findViewById(R.id.pop_comment_normal_send);
        editText.setText("");

        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setHint(hit);
        editText.findFocus();
        // Focus is requested before the keyboard opens below, so the keyboard attaches to this
        // field.
        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The send tap does not check for empty text; whatever is in the field is submitted.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment(id, editText.getText().toString(), oldUserId, oldChildId, level);
                if (KeybordUtil.instanseKeyBordUtil().isSoftShowing(activity)) {
                    KeybordUtil.instanseKeyBordUtil().closeKeybord(editText, context);
                    editText.setInputType(InputType.TYPE_NULL);
                }
            }
        });


        // If the keyboard is already up, it is hidden first and then reopened with a delay, so
        // that it binds to this field.
        if (!KeybordUtil.instanseKeyBordUtil().isSoftShowing(activity)) {
            KeybordUtil.instanseKeyBordUtil().openKeyBordDelay(editText, context);
        } else {
            KeybordUtil.instanseKeyBordUtil().closeKeyBordHide(editText, context);
            KeybordUtil.instanseKeyBordUtil().openKeyBordDelay(editText, context);
        }


        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                //隐藏键盘
                editText.clearFocus();
                // Without a navigation bar, the keyboard is closed only if it is showing. With
                // one, the hide call always runs, followed by a close if hasForces reports true
                // for the field.
                if (!NavigationBarUtil.checkDeviceHasNavigationBar(context)) {
                    if (KeybordUtil.instanseKeyBordUtil().isSoftShowing(activity)) {
                        KeybordUtil.instanseKeyBordUtil().closeKeybord(editText, context);
                    }
                } else {
                    KeybordUtil.instanseKeyBordUtil().closeKeyBordHide(editText, context);
                    if (KeybordUtil.instanseKeyBordUtil().hasForces(editText)) {
                        KeybordUtil.instanseKeyBordUtil().closeKeybord(editText, context);
                    }
                }

                // TYPE_NULL keeps the dismissed field from bringing the keyboard back.
                editText.setInputType(InputType.TYPE_NULL);
                if (listen != null) {
                    listen.onDissmiss();
                }
            }
        });

    }


    /**
     * 信息提交
     */
    private void submitComment(String id, String content, String oldUserId, String oldChildId, int level) {
        String timestamp = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<>();
        // Signed with the MD5 of the timestamp, an underscore and a fixed salt string, and sent
        // together with that same timestamp under "time".
        param.put("sign", MD5Util.md5(timestamp + "_" + "YOUR_SIGN_SALT"));
        param.put("time", timestamp);
        // The uid is read again at send time, so it reflects the login state when send is tapped,
        // not when the dialog opened.
        param.put("uid", SharedPreferencesUtils.getStringDate("user_id"));
        param.put("vid", id);
        param.put("content", content);
        // The level is sent as decimal text; for example, level 2 becomes "2".
        param.put("level", String.valueOf(level));
        param.put("com_id", oldChildId);  //父评论 id
        param.put("com_userid", oldUserId);  //父评论者 id
        HttpManager manager = new HttpManager.Builder()
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setParames(param)
                .setUrl(Constants.URL_SUBMIT_COMMENT)
                .setContext(context)
                .build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String requestInfo) {

                editText.setText("");
                // Success clears the field but does not dismiss the dialog; closing it is left to
                // the listener.
                commentListener.success();
                LogUtils.i(TAG, requestInfo);
            }

            @Override
            public void onFailed(String requestInfo) {
                // Failure and error leave the typed text in place.
                commentListener.faild();
                LogUtils.i(TAG, requestInfo);
            }

            @Override
            public void onError() {
                commentListener.error();
                LogUtils.i(TAG, "请求错误");
            }
        });
        // The request is started only after its listener has been attached.
        manager.addData();
    }


    /**
     * Optional; its only callback is null-checked in the dismiss listener.
     */
    public void setListen(EditTextListen listen) {
        this.listen = listen;
    }

    public void setCommentListener(SendCommentListener commentListener) {
        this.commentListener = commentListener;
    }


    /**
     * Receives onDissmiss after the keyboard has been hidden and the field set to TYPE_NULL.
     */
    public interface EditTextListen {
        void onDissmiss();
    }

    //对于外部的监听接口
    public interface SendCommentListener {
        void success();

        void faild();

        void error();
    }
}
