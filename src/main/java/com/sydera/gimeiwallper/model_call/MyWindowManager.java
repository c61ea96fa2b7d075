/*
 * Wraps the system WindowManager in a process-wide singleton so overlay views can be added,
 * updated and removed, with exceptions turned into a boolean result. CallFloatingView uses it to
 * attach and detach its call overlay.
 */
package com.sydera.gimeiwallper.model_call;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class MyWindowManager {

    private static MyWindowManager myWindowManager;
    private WindowManager windowManager;
    private Context context;

    private MyWindowManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The first context passed builds the instance; later calls return that instance and ignore
     * their argument.
     */
    public static MyWindowManager get(Context context) {
        if (myWindowManager == null) {
            myWindowManager = new MyWindowManager(context);
        }
        return myWindowManager;
    }

    /**
     * 删除覆盖层
     *
     * @param view
     */
    public boolean removeView(View view) {
        // Removing a view that is not attached makes the system call throw, which yields false
        // here instead of crashing.
        boolean isRemove = true;
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            isRemove = false;
            e.printStackTrace();
        }
        return isRemove;
    }

    /**
     * 添加覆盖层
     *
     * @param view              View
     * @param layoutParams      LayoutParams
     * @return boolean          是否添加成功
     */
    public boolean addView(View view, WindowManager.LayoutParams layoutParams) {
        boolean isAdd = true;
        try {
            // When either field is null the add is skipped and true is still returned; false comes
            // only from an exception thrown by the system add.
            if (windowManager != null && context != null) {
                windowManager.addView(view, layoutParams);
            }
        } catch (Exception e) {
            isAdd = false;
            e.printStackTrace();
        }
        return isAdd;
    }

    /**
     * 更新覆盖层
     *
     * @param view View
     * @param layoutParams      LayoutParams
     * @return boolean          是否更新成功
     */
    public boolean updateWindow(View view, WindowManager.LayoutParams layoutParams) {
        // Updating a view that was never added makes the system call throw, so this returns false;
        // a null field skips the update and still returns true.
        boolean isUpdate = true;
        try {
            if (windowManager != null && context != null) {
                windowManager.updateViewLayout(view, layoutParams);
            }
        } catch (Exception e) {
            isUpdate = false;
            e.printStackTrace();
        }
        return isUpdate;
    }
}
