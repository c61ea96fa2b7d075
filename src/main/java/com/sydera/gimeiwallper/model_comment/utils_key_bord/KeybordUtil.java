package com.sydera.gimeiwallper.model_comment.utils_key_bord;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stateless helper: every method acts only on the EditText or Activity passed in, so the one
 * shared instance holds no per-screen state.
 */
public class KeybordUtil {
   private static KeybordUtil keybordUtil;
    public static KeybordUtil instanseKeyBordUtil() {
        // Double-checked creation, so only the first caller builds the instance and later calls
        // skip the lock.
        if (keybordUtil == null) {
            synchronized (KeybordUtil.class) {
                if (keybordUtil == null) {
                    keybordUtil = new KeybordUtil();
                }
            }
        }
        return keybordUtil;
    }

    /**
     * 打开键盘
     *
     * @param mEditText 输入框
     * @param mContext  上下文
     */
    public void openKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN);
    }

    /**
     * 打开键盘(延迟操作)
     *
     * @param mEditText 输入框
     * @param mContext  上下文
     */
    public void openKeyBordDelay(final EditText mEditText, final Context mContext) {
        // The show request runs 500 ms later on the Timer's own background thread, not on the UI
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN);
            }
        }, 500);
    }

    /**
     * 关闭键盘
     * @param mEditText 输入框
     * @param mContext 上下文
     */
    public void closeKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * 判断键盘是否强制打开
     *
     * @param mEditText
     * @return true 打开
     */
    public boolean hasForces(EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }


    /**
     * 隐藏键盘
     * @param mEditText 输入框
     * @param mContext 上下文
     */
    public void closeKeyBordHide(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
    }

    /**
     * 检测软键盘是否显示
     *
     * @param activity
     * @return
     */
    public boolean isSoftInputShow(Activity activity) {
        // 判断view是否为空
        View view = activity.getWindow().peekDecorView();
        // peekDecorView returns null before the window's decor exists, and then this reports false
        // without asking the input method.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Counts as shown only when the input method is active and some view in the window
            // holds focus.
            if (inputmanger.isActive() && activity.getWindow().getCurrentFocus() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测键盘弹出
     * @param activity
     * @return
     */
    public boolean isSoftShowing(Activity activity) {
        //获取当前屏幕的大小
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        //DecorView即为activity的顶级view
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //获取软件盘的高度
        int keyboardHeight = screenHeight - rect.bottom;
        // The on-screen navigation bar also leaves a gap below the visible frame, so only a gap
        // taller than it counts as a keyboard. For example, 1920 - 1200 = 720 gives true, while
        // 1920 - 1794 = 126 (the bar alone) gives false.
        int navigationBarId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navigationBarId > 0) {
            keyboardHeight -= activity.getResources().getDimensionPixelSize(navigationBarId);
        }
        return keyboardHeight > 0;
    }
}
