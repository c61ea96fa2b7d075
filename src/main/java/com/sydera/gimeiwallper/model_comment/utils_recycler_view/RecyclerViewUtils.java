/*
 * Tells whether a vertical list is scrolled to its end, meaning the visible extent plus the offset
 * reaches the total range; a null list counts as not at the bottom.
 */
package com.sydera.gimeiwallper.model_comment.utils_recycler_view;

import android.support.v7.widget.RecyclerView;

public class RecyclerViewUtils {

    //列表是否已滑到底部
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }
}
