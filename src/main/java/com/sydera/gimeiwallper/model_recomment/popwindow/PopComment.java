/*
 * Builds a bottom-anchored popup that is full screen width and 36dp tall, and forwards a tap on
 * its group view to a listener. The constructor creates the window once. PopWindowComment wires
 * the click and shows the window, setReportListen supplies the callback, and dissMiss closes it.
 * The tap itself never closes the popup; the caller closes it through dissMiss.
 */
package com.sydera.gimeiwallper.model_recomment.popwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;

/**
 * <p>
 * 评论 弹框
 * </p>
 */
public class PopComment {
    private Context context;
    private PopupWindow mPopupWindow;
    private View mPopView;

    /**
     * 点赞按钮
     */
    private RelativeLayout groupOne;
    /**
     * 回复按钮
     */
    private RelativeLayout groupTwo;

    /**
     * 窗口回调
     */
    private CommentReportListen reportListen;
    /**
     * 输入框
     */
    private EditText editText;
    /**
     * 输入框内发送按钮
     */
    private ImageView send;

    public PopComment(Context context) {
        this.context = context;
        mPopView = LayoutInflater.from(context).inflate(R.layout.pop_comment_copy, null);
        // The focusable flag passed here is overridden by setFocusable(false) below. Outside
        // touches are also turned off, so a tap outside does not close the popup.
        mPopupWindow = new PopupWindow(mPopView, ScreenUtils.getScreenWidth(context), ScreenUtils.dip2px(context, 36.0F), true);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
    }

    /*打开窗口*/
    public void PopWindowComment() {
        groupTwo = mPopView.findViewById(R.id.pop_comment_group);
        groupTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional. With none set the tap does nothing, and in either case
                // the popup stays shown.
                if (reportListen != null)
                    reportListen.onDismiss();

            }
        });

        mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns this so the listener can be chained onto the factory call before PopWindowComment.
     */
    public PopComment setReportListen(CommentReportListen reportListen) {
        this.reportListen = reportListen;
        return this;
    }

    /**
     * 窗口消失
     */
    public void dissMiss() {
        // The isShowing guard makes repeated calls harmless, for example a second dissMiss after
        // the first one already closed the window.
        if (mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    /**
     * 窗口回调监听
     */
    public interface CommentReportListen {
        /**
         * 回复评论
         */
        public void onDismiss();
    }
}
