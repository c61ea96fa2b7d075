/*
 * Binds a list of categories to grid cells. setData swaps in the list and redraws. Each bind loads
 * the icon with Glide and sets a tap that launches CategoryDetailActivity with the category's id
 * and name. Recycling a cell cancels its image load.
 */
package com.sydera.gimeiwallper.model_category.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_category.activity.CategoryDetailActivity;
import com.sydera.gimeiwallper.model_category.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of categories, each an icon over its name. A tap opens that category's detail tabs.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so the grid shows nothing before setData. setData keeps the caller's list
     * itself, not a copy.
     */
    private List<CategoryBean.Category> list = new ArrayList<>();

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CategoryBean.Category> list) {
        this.list = list;
        // Rebinds every visible cell; there is no per-item diff.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below can capture this row's category.
        final CategoryBean.Category category = list.get(position);
        holder.txtCategoryName.setText(category.name);
        RequestOptions options = new RequestOptions();
        // The default image shows while loading and if loading fails; centerCrop fills the cell
        // and cuts off any overflow.
        options.placeholder(R.mipmap.img_default).error(R.mipmap.img_default).centerCrop();
        Glide.with(context).load(category.icon).apply(options).into(holder.imgCategory);
        // A new listener is set on every bind, so a recycled cell opens the category it now shows,
        // not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // HeatFragment, NewFragment and RankingFragment read "cid" from the activity's
                // intent; "name" is the screen title.
                Intent intent = new Intent(context, CategoryDetailActivity.class);
                intent.putExtra("cid", category.id);
                intent.putExtra("name", category.name);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels a pending load and frees the image, so a late result can't land in a cell that
        // now shows another category.
        Glide.with(context).clear(holder.imgCategory);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgCategory;
        public TextView txtCategoryName;

        public ViewHolder(View itemView) {
            super(itemView);
            imgCategory = (ImageView) itemView.findViewById(R.id.imgCategory);
            txtCategoryName = (TextView) itemView.findViewById(R.id.txtCategoryName);
        }
    }
}
