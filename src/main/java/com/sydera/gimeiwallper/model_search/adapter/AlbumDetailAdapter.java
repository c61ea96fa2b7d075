/*
 * Binds a list of VideoInfoBean items to cover cards showing a title and a view count, each card
 * half the screen wide. Tapping a card wraps the whole list in a VideoDetailBean and opens
 * VideoPlayDetailActivity at that card's position, marked with the isAlbum extra. The header view
 * is only stored and handed back through getHeaderView.
 */
package com.sydera.gimeiwallper.model_search.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.MathUtil;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;
import com.sydera.gimeiwallper.model_data.VideoDetailBean;
import com.sydera.gimeiwallper.model_data.VideoInfoBean;
import com.sydera.gimeiwallper.model_video_detail.VideoPlayDetailActivity;

import java.util.ArrayList;

public class AlbumDetailAdapter extends RecyclerView.Adapter<AlbumDetailAdapter.ViewHolder> {

    /**
     * setData replaces this list rather than copying it, and the click handler passes this same
     * list on to the player screen.
     */
    private ArrayList<VideoInfoBean> list = new ArrayList<>();
    private Context context;

    private View mHeaderView;

    public AlbumDetailAdapter(Context context) {
        this.context = context;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // getItemCount and onBindViewHolder count only list entries, so positions map directly to
        // list indexes and no row is inserted here (a wrapping SmartRecyclerAdapter shows the header).
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setData(ArrayList<VideoInfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public AlbumDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent leaves the card size to the layout params set in
        // onBindViewHolder.
        View view = LayoutInflater.from(context).inflate(R.layout.item_local_video, null);
        return new AlbumDetailAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumDetailAdapter.ViewHolder holder, final int position) {
        final VideoInfoBean videoInfoBean = list.get(position);

        holder.relaVideoInfo.setVisibility(View.VISIBLE);

        // Cards are half the screen wide and five thirds as tall, and the division by 3 happens
        // first in integers. A 1080 px screen gives 540 by 900, and so does a 1081 px screen,
        // since 1081 / 2 is also 540.
        int width = ScreenUtils.getScreenWidth(context) / 2;
        int height = width / 3 * 5;
        RelativeLayout.LayoutParams relayoutParams = new RelativeLayout.LayoutParams(width,
                height);
        holder.relaVideo.setLayoutParams(relayoutParams);
        holder.relaVideo.setPadding(AndroidUtil.dip2px(context, 2),
                AndroidUtil.dip2px(context, 2),
                AndroidUtil.dip2px(context, 2),
                AndroidUtil.dip2px(context, 2));

        RequestOptions options = new RequestOptions();
        // The default image shows while loading and on failure; the cover is cropped to fill and
        // then given 3 dp rounded corners.
        options.placeholder(R.mipmap.img_default)
                .error(R.mipmap.img_default)
                .centerCrop()
                .transform(new RoundedCorners(AndroidUtil.dip2px(context, 3)));

        Glide.with(context).load(videoInfoBean.getCover()).
                apply(options).into(holder.imgVideo);

        holder.txtVideoName.setText(videoInfoBean.getTitle());
        // Counts above 10000 are shown in units of ten thousand with one decimal and a w suffix,
        // so 12345 becomes 1.2345 before formatting with the 0.0 pattern. Exactly 10000 takes the
        // plain branch and prints 10000.
        if (videoInfoBean.getView_count() > 10000) {
            holder.txtPlayNum.setText(MathUtil.formatNumber(((double) videoInfoBean.getView_count()
                    / 10000), "0.0") + "w");
        } else {
            holder.txtPlayNum.setText("" + videoInfoBean.getView_count());
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position sent is the one captured at bind time, so it indexes the same list
                // the player receives.
                VideoDetailBean videoDetailBean = new VideoDetailBean();
                videoDetailBean.list = list;

                Intent intent = new Intent();
                intent.putExtra("video_detail", videoDetailBean);
                intent.putExtra("position", position);
                intent.putExtra("isAlbum", "isAlbum");
                intent.setClass(context, VideoPlayDetailActivity.class);
                context.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgVideo;
        public RelativeLayout relaVideo,relaVideoInfo;
        public TextView txtVideoName,txtPlayNum;

        public ViewHolder(View itemView) {
            super(itemView);

            imgVideo = itemView.findViewById(R.id.imgVideo);

            relaVideoInfo = itemView.findViewById(R.id.relaVideoInfo);
            relaVideo = itemView.findViewById(R.id.relaVideo);

            txtVideoName = itemView.findViewById(R.id.txtVideoName);
            txtPlayNum = itemView.findViewById(R.id.txtPlayNum);

        }
    }

}
