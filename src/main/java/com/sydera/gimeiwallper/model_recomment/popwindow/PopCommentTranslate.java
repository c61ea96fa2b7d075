/*
 * Shows a bottom popup, full screen width and 80dp tall, with a text field and a send button for
 * writing a reply. PopWindowComment clears and focuses the field, brings up the soft keyboard, and
 * then shows the window. Sending hands the text to the listener and closes the popup. Closing by
 * any route clears and disables the field, hides the keyboard, and then notifies the listener.
 */
package com.sydera.gimeiwallper.model_recomment.popwindow;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_comment.utils_key_bord.KeybordUtil;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;

/**
 * <p>
 * 评论 弹框
 * </p>
 */
public class PopCommentTranslate {
    private Context context;
    private PopupWindow mPopupWindow;
    private View mPopView;
    /**
     * 窗口回调
     */
    private CommentReportListen reportListen;
    private EditText edit;

    /**
     * Returns null until PopWindowComment has run, since the field is looked up there.
     */
    public EditText getEdit() {
        return edit;
    }

    public PopCommentTranslate(Context context) {
        this.context = context;
        mPopView = LayoutInflater.from(context).inflate(R.layout.pop_comment_translate, null);

        // 80dp, converted to pixels for the screen's density.
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, context.getResources().getDisplayMetrics());
        mPopupWindow = new PopupWindow(mPopView, ScreenUtils.getScreenWidth(context), (int) height, true);
        // INPUT_METHOD_NEEDED with ADJUST_RESIZE lets the keyboard come up while the popup is
        // shown and resizes the layout to make room for it.
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void PopWindowComment(Activity activity) {

        edit = mPopView.findViewById(R.id.pop_show_comment);
        edit.setText("");
        // Restores a text input type, because the dismiss handler sets TYPE_NULL on every close.
        edit.setInputType(InputType.TYPE_CLASS_TEXT);
        edit.requestFocus();
        // If a keyboard is already up, it is closed and then opened again on this field. Otherwise
        // it is simply opened. Both paths use the delayed open.
        if (!KeybordUtil.instanseKeyBordUtil().isSoftShowing(activity)) {
            KeybordUtil.instanseKeyBordUtil().openKeyBordDelay(edit, context);
        } else {
            KeybordUtil.instanseKeyBordUtil().closeKeyBordHide(edit, context);
            KeybordUtil.instanseKeyBordUtil().openKeyBordDelay(edit, context);
        }
        mPopView.findViewById(R.id.pop_show_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a send tap does nothing and the popup stays open. With a
                // listener, the text is reported before the dismiss, because the dismiss handler
                // clears the field.
                if (reportListen != null) {
                    reportListen.onReport(edit.getText().toString());
                    edit.setHint(context.getResources().getString(R.string.mainshow_hint));
                    mPopupWindow.dismiss();
                }
            }
        });

        mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
        // Registered again on each call, replacing the handler from the previous call.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                edit.setText("");
                KeybordUtil.instanseKeyBordUtil().closeKeyBordHide(edit, context);
                edit.setInputType(InputType.TYPE_NULL);
                edit.clearFocus();
                if (reportListen != null)
                    reportListen.onDismiss();
            }
        });
    }

    public void setReportListen(CommentReportListen reportListen) {
        this.reportListen = reportListen;
    }

    /**
     * 窗口回调监听
     */
    public interface CommentReportListen {
        /**
         * 窗口消失
         */
        public void onDismiss();

        /**
         * 回复评论
         *
         * @param text
         */
        public void onReport(String text);
    }

}
