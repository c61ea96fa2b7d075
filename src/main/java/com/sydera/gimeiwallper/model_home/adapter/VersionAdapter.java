/*
 * Shows an array of strings as a RecyclerView list with one row per element, each row inflated
 * from item_version and filled through its txtContent TextView. setData must be called before the
 * list is laid out, because contents stays null until then and getItemCount reads its length.
 */
package com.sydera.gimeiwallper.model_home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydera.gimeiwallper.R;

public class VersionAdapter extends RecyclerView.Adapter<VersionAdapter.ViewHolder> {
    private Context context;
    private String[] contents;

    public VersionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole array and redraws every row; the adapter keeps the caller's array rather
     * than a copy.
     */
    public void setData(String[] contents){
        this.contents = contents;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_version, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes straight into contents, so it must lie in 0..contents.length-1,
        // which getItemCount guarantees.
        holder.txtContent.setText(contents[position]);
    }

    @Override
    public int getItemCount() {
        return contents.length;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtContent;
        public ViewHolder(View itemView) {
            super(itemView);
            txtContent = (TextView) itemView.findViewById(R.id.txtContent);
        }
    }
}
