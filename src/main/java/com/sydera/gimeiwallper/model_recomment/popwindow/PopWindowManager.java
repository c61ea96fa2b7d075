/*
 * Holds one lazily created manager that hands out popup helpers. Each getter builds a new instance
 * on every call, so callers must keep the one they receive to configure, show and later dismiss
 * it.
 */
package com.sydera.gimeiwallper.model_recomment.popwindow;

import android.content.Context;

/**
 * <p>
 * 弹框管理类
 * </p>
 */
public class PopWindowManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed object to
     * other threads.
     */
    private static volatile PopWindowManager manager;

    private PopWindowManager() {
    }

    public static PopWindowManager getInstance() {
        if (manager == null) {
            synchronized (PopWindowManager.class) {
                if (manager == null) {
                    manager = new PopWindowManager();
                }
            }
        }
        return manager;
    }

    /**
     * 获取回复 弹框
     *
     * @param context
     * @return
     */
    public PopCommentTranslate getPopCommentTranslate(Context context) {
        return new PopCommentTranslate(context);
    }

    /**
     * 获取点赞 弹框
     *
     * @param context
     * @return
     */
    public PopComment getPopComment(Context context) {
        return new PopComment(context);
    }

    /**
     * 获取分享弹框
     *
     * @return
     */
    public PopShare getPopShare() {
        return new PopShare();
    }
}
