/*
 * Lists hot search entries from SearchTagBean, each with a rank icon, the search text and a
 * divider line. As in the history list, clicks go to the hosting context, which must implement
 * View.OnClickListener. Each row carries its position as a tag so the context can tell which entry
 * was clicked. Every bind sets the icon and the divider explicitly, so a recycled row never keeps
 * the state of the row it showed before.
 */
package com.sydera.gimeiwallper.model_search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_data.search.SearchTagBean;

import java.util.ArrayList;
import java.util.List;

public class HotSearchAdapter extends RecyclerView.Adapter<HotSearchAdapter.ViewHolder> {

    /**
     * setData replaces this list, and the positions stored as click tags index into it.
     */
    private List<SearchTagBean.HotSearch> list = new ArrayList<>();
    private Context context;

    public HotSearchAdapter(Context context){
        this.context = context;
    }

    public void setData(List<SearchTagBean.HotSearch> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public HotSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot_search,null);
        return new HotSearchAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HotSearchAdapter.ViewHolder holder, int position) {
        SearchTagBean.HotSearch hotSearch = list.get(position);
        // Only positions 0 to 5 get a numbered icon; a recycled row further down drops its old one.
        switch (position) {
            case 0:
                holder.imgHotSearch.setImageResource(R.mipmap.icon_hot_01);
                break;
            case 1:
                holder.imgHotSearch.setImageResource(R.mipmap.icon_hot_02);
                break;
            case 2:
                holder.imgHotSearch.setImageResource(R.mipmap.icon_hot_03);
                break;
            case 3:
                holder.imgHotSearch.setImageResource(R.mipmap.icon_hot_04);
                break;
            case 4:
                holder.imgHotSearch.setImageResource(R.mipmap.icon_hot_05);
                break;
            case 5:
                holder.imgHotSearch.setImageResource(R.mipmap.icon_hot_06);
                break;
            default:
                holder.imgHotSearch.setImageDrawable(null);
                break;
        }

        holder.txtHotSearch.setText(hotSearch.content);

        // The last two positions drop the divider. With 10 entries, rows 8 and 9 hide it; with a
        // single entry only row 0 does.
        if(position == list.size() - 1 || position == list.size() -2){
            holder.viewLine.setVisibility(View.GONE);
        }else{
            holder.viewLine.setVisibility(View.VISIBLE);
        }

        // The tag goes on relaHotSearch, the same view that gets the listener, so the click
        // handler reads the position from the clicked view.
        holder.relaHotSearch.setTag(position);
        holder.relaHotSearch.setOnClickListener((View.OnClickListener) context);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView txtHotSearch;
        public ImageView imgHotSearch;
        private View viewLine;
        public RelativeLayout relaHotSearch;

        public ViewHolder(View itemView) {
            super(itemView);

            txtHotSearch = itemView.findViewById(R.id.txtHotSearch);
            imgHotSearch = itemView.findViewById(R.id.imgHotSearch);
            viewLine = itemView.findViewById(R.id.viewLine);
            relaHotSearch = itemView.findViewById(R.id.relaHotSearch);
        }
    }
}
