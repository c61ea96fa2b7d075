/*
 * Shows past search strings as rows of tappable text. Clicks are not handled here: each row's text
 * view gets the hosting context as its listener and carries its position as a tag, so the activity
 * looks up the entry itself.
 */
package com.sydera.gimeiwallper.model_search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydera.gimeiwallper.R;

import java.util.ArrayList;
import java.util.List;

public class HistorySearchAdapter extends RecyclerView.Adapter<HistorySearchAdapter.ViewHolder> {

    private List<String> list = new ArrayList<>();
    private Context context;

    public HistorySearchAdapter(Context context){
        this.context = context;
    }

    public void setData(List<String> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public HistorySearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_search,null);
        return new HistorySearchAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistorySearchAdapter.ViewHolder holder, int position) {
        holder.txtHistorySearch.setText(list.get(position));
        holder.txtHistorySearch.setTag(position);
        // The context passed to the constructor must implement View.OnClickListener, or this cast
        // throws ClassCastException on the first bind.
        holder.txtHistorySearch.setOnClickListener((View.OnClickListener) context);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView txtHistorySearch;

        public ViewHolder(View itemView) {
            super(itemView);

            txtHistorySearch = itemView.findViewById(R.id.txtHistorySearch);

        }
    }
}
