/*
 * Binds a list of albums to rows: onBindViewHolder fills the title and count text, loads up to
 * three covers with Glide and attaches a click listener that starts AlbumDetailActivity, and
 * onViewRecycled cancels the cover loads. setData swaps the backing list and redraws every row.
 * The list starts empty, so getItemCount is 0 until data arrives.
 */
package com.sydera.gimeiwallper.model_search.adapter;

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
import com.sydera.gimeiwallper.model_data.search.AlbumBean;
import com.sydera.gimeiwallper.model_search.activity.AlbumDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per album: its title, video count and the covers of its first videos. A tap opens the
 * album with the String extra "album_id".
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    private Context context;
    /**
     * setData stores the caller's list itself, so the caller's later edits show only after another
     * notify.
     */
    private List<AlbumBean> list = new ArrayList<>();

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AlbumBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AlbumBean album = list.get(position);
        holder.txtAlbumTitle.setText(album.title);
        // The count is turned into text here, so an int num becomes, for example, 5 followed by
        // the suffix.
        holder.txtAlbumNum.setText(album.num + "个视频");
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.img_default).error(R.mipmap.img_default).centerCrop();
        // Cells without a video keep an empty, invisible slot so the row widths stay equal.
        for (int i = 0; i < holder.imgCovers.length; i++) {
            // With a null video list every slot is cleared; with two videos, slots 0 and 1 load
            // covers and slot 2 is cleared and hidden.
            ImageView img = holder.imgCovers[i];
            if (album.video != null && i < album.video.size()) {
                img.setVisibility(View.VISIBLE);
                Glide.with(context).load(album.video.get(i).getCover()).apply(options).into(img);
            } else {
                // A recycled holder may still carry a load or bitmap from an earlier album;
                // clearing stops it landing in an empty slot.
                Glide.with(context).clear(img);
                img.setVisibility(View.INVISIBLE);
            }
        }
        // A fresh listener on each bind captures this row's album, so a reused holder opens the
        // album it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AlbumDetailActivity.class);
                intent.putExtra("album_id", album.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        for (ImageView img : holder.imgCovers) {
            // Cancels loads for rows leaving the screen and lets Glide release their bitmaps.
            Glide.with(context).clear(img);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAlbumTitle, txtAlbumNum;
        public ImageView[] imgCovers;

        public ViewHolder(View itemView) {
            super(itemView);
            txtAlbumTitle = (TextView) itemView.findViewById(R.id.txtAlbumTitle);
            txtAlbumNum = (TextView) itemView.findViewById(R.id.txtAlbumNum);
            // The array order decides which video index each cover shows, and its length of three
            // caps the covers per row.
            imgCovers = new ImageView[]{(ImageView) itemView.findViewById(R.id.imgCover1),
                    (ImageView) itemView.findViewById(R.id.imgCover2),
                    (ImageView) itemView.findViewById(R.id.imgCover3)};
        }
    }
}
