/*
 * Shows a bottom-anchored, undimmed, full-width comment-input dialog and posts the typed reply to
 * URLContent.URL_COMMENT_SUBMIT. The showDialog overload that takes ids checks the user id,
 * inflates the layout, wires the field through initView, sizes the window in windowDeploy, then
 * shows it. The overload that takes a layout only sets content and position. Typing, the send tap
 * and dismissal are reported through the optional EditTextListen. A successful submit clears the
 * text and dismisses the dialog, which hides the keyboard and fires onDissmiss.
 */
package com.sydera.gimeiwallper.model_comment.utils_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_util.ConverUtil;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.model_comment.URLContent;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_key_bord.KeybordUtil;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;
import com.sydera.gimeiwallper.model_register.RegisterActivity;

import java.util.HashMap;
import java.util.Map;

public class CommentAlphaDialog extends Dialog {
    private String TAG = CommentAlphaDialog.class.getSimpleName();
    private Context context;
    /**
     * Cached by windowDeploy on each call; it is only read after it has been assigned there.
     */
    private Window window = null;
    private EditText editText;
    private ImageView send;
    /**
     * Optional; every callback null-checks it, so the dialog works without one.
     */
    private CommentAlphaDialog.EditTextListen listen;
    /**
     * Passed to the keyboard helper to test whether the soft keyboard is showing; it is set only
     * on the logged-in path of showDialog.
     */
    private Activity activity;


    public EditText getEditText() {
        return editText;
    }

    public CommentAlphaDialog(@NonNull Context context) {
        this(context, R.style.quick_option_dialog);
        this.context = context;
    }

    /**
     * requestWindowFeature must run before any setContentView call, which is why it sits in the
     * constructor rather than in showDialog.
     */
    public CommentAlphaDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     *
     * @param layout 将要显示的布局
     * @param x 坐标轴X
     * @param y 坐标轴Y
     */
    public void showDialog(int layout, int x, int y) {
        // Sets the given layout resource without running initView, so editText and send stay unset
        // on this path.
        setContentView(layout);
        windowDeploy(x, y, WindowManager.LayoutParams.WRAP_CONTENT);
        show();
    }

    private void windowDeploy(int x, int y, int h) {
        // With COMPLEX_UNIT_PX the value comes back unchanged. For example, WRAP_CONTENT (-2)
        // stays -2, which the window still reads as wrap content.
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                h, context.getResources().getDisplayMetrics());
        window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        //设置dialog背景颜色透明度
        wl.dimAmount = 0f;
        wl.height = (int) height;
        wl.width = ScreenUtils.getScreenWidth(context);
        wl.x = x;
        // With BOTTOM gravity, y is an offset measured upward from the bottom edge, so (0, 0)
        // places the dialog flush against the bottom of the screen.
        wl.y = y;

        // 设置显示位置
        wl.gravity = Gravity.BOTTOM;

        window.setAttributes(wl);
    }

    /**
     * A userid of "0" means no login. In that case the register screen opens and this dialog is
     * never shown, although its content view has already been set. A null userid throws at equals.
     */
    public void showDialog(final Activity activity, String hit, final String userid, final String vid, final String commentUserId, final String commentId, final String Pid) {
        View root = LayoutInflater.from(context).inflate(R.layout.pop_comment_translate, null);
        setContentView(root);
        if (userid.equals("0")){
            RegisterActivity.gotoRegisterActivity(context);
        }else {
            this.activity = activity;
            initView(root, hit, userid, vid, commentUserId, commentId, Pid);
            // The height is whatever ConverUtil.dp2px returns for 18, taken as pixels, because
            // windowDeploy's px conversion leaves it unchanged.
            windowDeploy(0, 0, ConverUtil.dp2px(context,18));
            //点击Dialog外部消失
            setCanceledOnTouchOutside(true);
            show();
        }
    }

    private void initView(View root, String hit, final String userid, final String vid, final String oelduserid, final String commentId, final String Pid) {
        editText = (EditText) root.findViewById(R.id.pop_show_comment);
        send = (ImageView) root.findViewById(R.id.pop_show_comment_send);
        // Cleared each time the dialog opens, so text left from a previous, unsent reply does not
        // reappear.
        editText.setText("");
        editText.setHint(hit);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (listen != null) {
                    // Forwards the full current text on every keystroke, not just the characters
                    // that changed.
                    listen.editChange(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listen != null) {
                    // The listener hears editFinish before the request is sent, whatever the
                    // outcome of that request.
                    listen.editFinish();
                }
                sendInfo(userid, vid, editText.getText().toString(), oelduserid, commentId, Pid);
                if (KeybordUtil.instanseKeyBordUtil().isSoftShowing(activity)) {
                    KeybordUtil.instanseKeyBordUtil().closeKeybord(editText, context);
                    // TYPE_NULL stops the field from calling the keyboard back up after it has
                    // been closed here.
                    editText.setInputType(InputType.TYPE_NULL);
                }
            }
        });


        // If the keyboard is already up, it is hidden first and then reopened with a delay, so
        // that it reattaches to this dialog's field.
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
                if (KeybordUtil.instanseKeyBordUtil().isSoftShowing(activity)) {
                    KeybordUtil.instanseKeyBordUtil().closeKeybord(editText, context);
                }
                // Set to TYPE_NULL whether or not the keyboard was showing, so a dismissed field
                // never requests input.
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
    private void sendInfo(String userid, String vid, String comment, String commentUserId, String commentId, String Pid) {
        // The ids travel under the one-letter keys a through f, in the order user, video, text,
        // replied-to user, comment and Pid.
        Map<String, String> param = new HashMap<>();
        param.put("a", userid);
        param.put("b", vid);
        param.put("c", comment);
        param.put("d", commentUserId);
        param.put("e", commentId);
        param.put("f", Pid);

        HttpManager manager = new HttpManager.Builder()
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setParames(param)
                .setUrl(URLContent.URL_COMMENT_SUBMIT)
                .setContext(context)
                .build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String requestInfo) {
                editText.setText("");
                // Dismissing here triggers the dismiss listener set in initView, which closes the
                // keyboard and calls onDissmiss.
                dismiss();
                Log.e(TAG, "SUCCEED");
            }

            @Override
            public void onFailed(String requestInfo) {
                Log.e(TAG, "FAILED");
                ShowToastUtils.showShort(context, "请求失败");
            }

            @Override
            public void onError() {
                Log.e(TAG, "ERROR");
                ShowToastUtils.showShort(context, "网络异常，稍后重试");
            }
        });
        // The request is started only after its listener has been attached.
        manager.addData();
    }


    public void setListen(EditTextListen listen) {
        this.listen = listen;
    }

    /**
     * Callbacks, in the order they can occur: editChange on each keystroke, editFinish on send,
     * and onDissmiss when the dialog closes.
     */
    public interface EditTextListen {
        void editChange(String content);

        void editFinish();

        void onDissmiss();
    }
}
