/*
 * Grid adapter for the loop-list video thumbnails. Each cell is sized to a third of the screen in
 * both directions, loaded by Glide from the stored address, and shows a delete icon in edit mode.
 * Taps are not handled here: relaVideo gets its position as tag and the context, cast to a click
 * listener, as its listener, so the context must implement View.OnClickListener, as
 * VideoLoopListActivity does.
 */
package com.sydera.gimeiwallper.model_mine.more_set.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoLoopListAdapter extends RecyclerView.Adapter<VideoLoopListAdapter.ViewHolder> {

    private Context context;
    private List<String> list = new ArrayList<>();
    /**
     * 1 shows the delete icon; any other value hides it.
     */
    private int isShowDelete = 0;

    public VideoLoopListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> list) {
        // Does not notify, so the caller must trigger a redraw itself.
        this.list = list;
    }

    public void setIsShowDelete(int isShowDelete) {
        this.isShowDelete = isShowDelete;
        // Rebinds every cell so each visible one shows or hides its delete icon.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_local_video, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        // On a 1080 x 1920 screen each thumbnail is 360 x 640.
        RelativeLayout.LayoutParams imgVideoParam = new RelativeLayout.LayoutParams(screenWidth / 3, screenHeight / 3);
        holder.imgVideo.setLayoutParams(imgVideoParam);

        Glide.with(context)
                .load(list.get(position))
                .into(holder.imgVideo);

        if (isShowDelete == 1) {
            holder.imgDelete.setVisibility(View.VISIBLE);
        } else {
            holder.imgDelete.setVisibility(View.GONE);
        }

        // The bind-time position, read back as an int by the activity's click handler.
        holder.relaVideo.setTag(position);
        // The cast throws if the context does not implement View.OnClickListener.
        holder.relaVideo.setOnClickListener((View.OnClickListener) context);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgVideo;
        public ImageView imgDelete;
        public RelativeLayout relaVideo;

        public ViewHolder(View itemView) {
            super(itemView);
            imgVideo = (ImageView) itemView.findViewById(R.id.imgVideo);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            relaVideo = (RelativeLayout) itemView.findViewById(R.id.relaVideo);
        }
    }
}
