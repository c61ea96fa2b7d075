package com.sydera.gimeiwallper.model_local.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_local.bean.VideoInfo;
import com.sydera.gimeiwallper.model_video_detail.RotateInFullscreenController;

import java.util.ArrayList;
import java.util.List;

/**
 * One full-screen page per local video. The hosting activity starts the visible page's player
 * (R.id.videoPlayer); the three "set as" buttons go to the activity's onClick, so the context must
 * be a View.OnClickListener (VideoDetailActivity).
 */
public class LocalVideoDetailAdapter extends RecyclerView.Adapter<LocalVideoDetailAdapter.ViewHolder> {
    private Context context;
    private List<VideoInfo> list = new ArrayList<>();
    /**
     * The page the screen opened on.
     */
    private int curPosition;

    public LocalVideoDetailAdapter(Context context) {
        this.context = context;
    }

    public void setRefreshData(List<VideoInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_local_video_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoInfo videoInfo = list.get(position);
        holder.videoPlayer.setUrl(videoInfo.path);
        // A frame of the file shows until the activity starts this page's player.
        Glide.with(context).load(videoInfo.path).into(holder.controller.getThumb());
        holder.videoPlayer.setVideoController(holder.controller);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        Glide.with(context).clear(holder.controller.getThumb());
        holder.videoPlayer.release();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public IjkVideoView videoPlayer;
        public RotateInFullscreenController controller;

        public ViewHolder(View itemView) {
            super(itemView);
            videoPlayer = (IjkVideoView) itemView.findViewById(R.id.videoPlayer);
            // Registered so VideoViewManager.getCurrentVideoPlayer() returns it once it plays.
            videoPlayer.addToVideoViewManager();
            controller = new RotateInFullscreenController(context);
            View.OnClickListener listener = (View.OnClickListener) context;
            itemView.findViewById(R.id.txtDesktopWallpaper).setOnClickListener(listener);
            itemView.findViewById(R.id.txtTransparentTheme).setOnClickListener(listener);
            itemView.findViewById(R.id.txtCallShow).setOnClickListener(listener);
        }
    }
}
