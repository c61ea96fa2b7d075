/*
 * RecyclerView adapter that shows each VideoInfoBean as one item of the item_recommend layout,
 * with an IjkVideoView player and the uploader's details. Each VideoHolder looks up its views once
 * and creates its own RotateInFullscreenController. onBindViewHolder loads the cover into that
 * controller's thumbnail, attaches the controller to the player, and fills in the avatar and the
 * comment and like counts. setData must supply the list before the RecyclerView asks for items,
 * because getItemCount and onBindViewHolder read it directly. The context must also implement
 * View.OnClickListener, because binding casts it into the chat button's listener.
 */
package com.sydera.gimeiwallper.model_video_detail;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_util.MathUtil;
import com.sydera.gimeiwallper.model_comment.view_heart.ClikMoreHeartView;
import com.sydera.gimeiwallper.model_comment.view_music_player.PlayerGroup;
import com.sydera.gimeiwallper.model_data.VideoInfoBean;

import java.util.List;

/**
 * Binds one item per list entry; the same context is used for every Glide load and every
 * controller.
 */
public class VideoDetailAdapter extends RecyclerView.Adapter<VideoDetailAdapter.VideoHolder> {
    private Context context;
    public VideoDetailAdapter(Context context) {
        this.context=context;
    }
    /**
     * Held by reference, not copied, so later changes to the caller's list show up only after the
     * RecyclerView is told to refresh.
     */
    private List<VideoInfoBean> list;
    public void setData(List<VideoInfoBean> list){
        this.list = list;
    }
    /**
     * Caches one item's views so that binding does not repeat findViewById; a holder is reused for
     * different positions as the list scrolls.
     */
    public class VideoHolder extends RecyclerView.ViewHolder{

        private IjkVideoView ijkVideoView;
        private TextView videoUserName;
        private TextView videoDesc;
        private TextView musicName;
        private ImageView videoUserIcon;
        private ImageView videoUserAdd;
        private TextView videoHeart;
        private TextView videoChat;
        private TextView videoShare;
        private PlayerGroup playerGroup;
        private ImageView download;
        private FrameLayout txtTransparentTheme, txtDesktopWallpaper, txtCallShow;
        private ClikMoreHeartView moreHeartView;
        private ImageView imgPause;
        private int tag = -1;
        private RotateInFullscreenController controller;
        private TextView videoTag;

        VideoHolder(View itemView) {
            super(itemView);
            ijkVideoView =  itemView.findViewById(R.id.videoPlayer);
            int width = itemView.getContext().getResources().getDisplayMetrics().widthPixels;
            videoUserName = itemView.findViewById(R.id.item_recommend_video_user_name);
            videoUserName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            videoDesc = itemView.findViewById(R.id.item_recommend_video_desc);
            musicName = itemView.findViewById(R.id.item_recommend_music_name);
            videoTag = itemView.findViewById(R.id.item_recommend_video_tag);
            videoUserIcon = itemView.findViewById(R.id.item_recommend_video_user_icon);
            videoUserAdd = itemView.findViewById(R.id.item_recommend_video_user_add);
            videoHeart = itemView.findViewById(R.id.item_recommend_video_heart);
            videoChat = itemView.findViewById(R.id.item_recommend_video_chat);
            videoShare = itemView.findViewById(R.id.item_recommend_video_share);
            playerGroup = itemView.findViewById(R.id.item_recommend_music_player);
            download = itemView.findViewById(R.id.item_recommend_download);
            txtTransparentTheme = itemView.findViewById(R.id.txtTransparentTheme);
            txtDesktopWallpaper = itemView.findViewById(R.id.txtDesktopWallpaper);
            txtCallShow = itemView.findViewById(R.id.txtCallShow);
            moreHeartView =  itemView.findViewById(R.id.item_recommend_heart);
            imgPause =  itemView.findViewById(R.id.item_recommend_pause);
            // Each holder gets its own controller, so the cover thumbnail loaded during binding
            // belongs to that item's player.
            controller = new RotateInFullscreenController(context);
            // Registers this player with the library's video view manager once, when the holder is
            // created rather than on each bind.
            ijkVideoView.addToVideoViewManager();
        }


    }
    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend, parent, false);
        return new VideoHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        VideoInfoBean bean = this.list.get(position);
        holder.ijkVideoView.setUrl(bean.getView_url());
        holder.videoUserName.setText(bean.getNickname());
        holder.videoDesc.setText(bean.getTitle());
        holder.musicName.setText(bean.getTitle());
        // Selecting the TextView lets a marquee-ellipsized title scroll; an unselected TextView
        // does not animate.
        holder.musicName.setSelected(true);
        Glide.with(context).load(bean.getCover()).into(holder.controller.getThumb());
        holder.ijkVideoView.setVideoController(holder.controller);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.bg_tx).error(R.mipmap.bg_tx).centerCrop().circleCrop();
        Glide.with(context).load(bean.getAvatar()).apply(requestOptions).into(holder.videoUserIcon);
        // Hides the pause icon on every bind, so a recycled holder does not keep the previous
        // item's state.
        holder.imgPause.setVisibility(View.GONE);
        // Throws ClassCastException if the context does not implement View.OnClickListener.
        holder.videoChat.setOnClickListener((View.OnClickListener) context);
        // Counts strictly above 10000 are shown in units of ten thousand with a "w" suffix. For
        // example, 25300 becomes 2.53, which is formatted with the pattern "0.0" and suffixed with
        // "w". A count of exactly 10000 is shown as the plain text "10000".
        if (bean.getComment_num()>10000){
            holder.videoChat.setText(MathUtil.formatNumber(bean.getComment_num()/10000., "0.0")+"w");
        }else {
            holder.videoChat.setText(bean.getComment_num()+"");
        }
        // Like counts follow the same ten-thousand threshold and "w" suffix as comment counts.
        if (bean.getLike_num()>10000){
            holder.videoHeart.setText(MathUtil.formatNumber(bean.getLike_num()/10000., "0.0")+"w");
        }else {
            holder.videoHeart.setText(bean.getLike_num()+"");
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onViewRecycled(@NonNull VideoHolder holder) {
        super.onViewRecycled(holder);
        if (holder.videoUserIcon != null){
            // Cancels any pending avatar load, so that a late result cannot appear in this view
            // after it is rebound to another item.
            Glide.with(context).clear(holder.videoUserIcon);
        }
    }
}
