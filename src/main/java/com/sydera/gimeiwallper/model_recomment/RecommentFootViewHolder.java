/*
 * Plain holder that only wraps the given item view, with no data binding or behavior.
 */
package com.sydera.gimeiwallper.model_recomment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecommentFootViewHolder extends RecyclerView.ViewHolder {
    public RecommentFootViewHolder(View itemView) {
        super(itemView);
    }
}
