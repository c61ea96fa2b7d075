/*
 * Binds video entries into cards sized to half the screen width. When ad views have been loaded,
 * an entry flagged as advertising shows one of them in place of the cover image. Play counts above
 * 10000 are shortened with a "w" suffix. Tapping a non-ad card opens VideoPlayDetailActivity with
 * the whole list, the tapped position and whichever paging and filter values the owner has stored
 * through the setters. Those setters only store values and do not refresh the view, so they take
 * effect on the next tap.
 */
package com.sydera.gimeiwallper.model_category.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.MathUtil;
import com.sydera.gimeiwallper.model_category.view.RCRelativeLayout;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;
import com.sydera.gimeiwallper.model_data.VideoDetailBean;
import com.sydera.gimeiwallper.model_data.VideoInfoBean;
import com.sydera.gimeiwallper.model_video_detail.VideoPlayDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> {
    private Context context;
    /**
     * setData stores the caller's list reference, so the owner and this adapter share one list
     * object.
     */
    private List<VideoInfoBean> list = new ArrayList<>();
    private List<NativeExpressADView> adViewlist = new ArrayList<>();
    private int page;
    /**
     * -1 marks "no category"; the click handler forwards cid only when it is positive.
     */
    private int cid = -1;
    private String type;
    private String tid;
    private String searchWord;//搜索的关键字
    private String mid;

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<VideoInfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 页数
     *
     * @param page
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public void setNativeExpressADView(List<NativeExpressADView> list) {
        adViewlist = list;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_local_video, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final VideoInfoBean videoInfo = list.get(position);
        //根据屏幕和图片的宽高比，重置图片的显示比例，完美显示
        holder.relaVideoInfo.setVisibility(View.VISIBLE);
        // Worked example: a 1080 px screen at density 3 gives 8 dp = 24 px, so width = (1080 - 24)
        // / 2 = 528 and height = 264 * 3 = 792. Halving before multiplying uses integer division,
        // so an odd width such as 527 gives 263 * 3 = 789.
        int width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 8.0F)) / 2;
        int height = (width / 2) * 3;
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, height);
        holder.relaItem.setLayoutParams(relativeParams);

        // Only the value 1 takes the ad branch; any other value is drawn as a normal video card.
        if (videoInfo.getIs_advertising() == 1) {
            holder.container.setVisibility(View.VISIBLE);
            holder.relaVideo.setVisibility(View.GONE);

            // With no ads loaded yet, the container is shown but left empty;
            // setNativeExpressADView rebinds every row once ads arrive.
            if (adViewlist.size()>0){
                // The ad index comes from the position: divide by 6, reduce to 0–9, then wrap by
                // the number of loaded ads. For example, position 66 gives 11, then 1; position 12
                // gives 2, which stays 2 with 3 ads and becomes 0 with 2 ads.
                int temp = position / 6;
                while (temp >9){
                    temp = temp % 10;
                }
                // fewer ads than expected may have been loaded
                temp = temp % adViewlist.size();
                NativeExpressADView adView = adViewlist.get(temp);
                if (holder.container.getChildCount() > 0) {
                    holder.container.removeAllViews();
                }
                // A view can have only one parent. Many positions map to the same ad view, so it
                // is detached from whichever cell held it before; that cell is left without it.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                holder.container.addView(adView);
                // The ad is rendered again on every bind, after it has been attached to this cell.
                adView.render();
            }
        } else {
            holder.relaVideo.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.GONE);
            RequestOptions options = new RequestOptions();
            // The default image serves as both placeholder and error image, and the cover is
            // cropped and given 4 dp rounded corners.
            options.placeholder(R.mipmap.img_default).error(R.mipmap.img_default).centerCrop().transform(new RoundedCorners(AndroidUtil.dip2px(context, 4.0F)));
            Glide.with(context).load(videoInfo.getCover()).apply(options).into(holder.imgVideo);
        }

        holder.txtVideoName.setText(videoInfo.getTitle());
        // For example, 25300 becomes 2.53 and is shown through the "0.0" pattern with a "w"
        // suffix. A count of exactly 10000 is not above the limit, so it is shown in full.
        if (videoInfo.getView_count() > 10000.0) {
            holder.txtPlayNum.setText(MathUtil.formatNumber((videoInfo.getView_count() / 10000.0), "0.0") + "w");
        } else {
            holder.txtPlayNum.setText("" + videoInfo.getView_count());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoDetailBean videoDetailBean = new VideoDetailBean();
                // The list handed on includes the ad entries, so position indexes the same list
                // the detail screen receives.
                videoDetailBean.list = list;
                if (videoInfo.getIs_advertising() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("video_detail", videoDetailBean);
                    intent.putExtra("position", position);
                    // The cid and tid blocks are independent; when both apply, type is put twice
                    // with the same value.
                    if (cid > 0) {
                        intent.putExtra("cid", cid);
                        intent.putExtra("type", type);
                    }
                    if (!TextUtils.isEmpty(tid)) {
                        intent.putExtra("tid", tid);
                        intent.putExtra("searchWord",searchWord);//搜索的关键字
                        intent.putExtra("type", type);
                    }
                    // page is always sent. mid is sent whenever it is non-null, while tid must
                    // also be non-empty.
                    intent.putExtra("page", page);
                    if (mid != null) {
                        intent.putExtra("mid", mid);
                    }
                    intent.setClass(context, VideoPlayDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the Glide request stops a slow cover load from landing in a holder that now
        // shows another row.
        if (holder.imgVideo != null) {
            Glide.with(context).clear(holder.imgVideo);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The views are looked up once per inflated item and reused on every bind of that holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgVideo;
        public RelativeLayout relaVideoInfo, relaItem,relaVideo;
        public TextView txtVideoName, txtPlayNum;
        public RCRelativeLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            imgVideo = (ImageView) itemView.findViewById(R.id.imgVideo);
            relaVideoInfo = (RelativeLayout) itemView.findViewById(R.id.relaVideoInfo);
            relaItem = (RelativeLayout) itemView.findViewById(R.id.relaItem);
            txtVideoName = (TextView) itemView.findViewById(R.id.txtVideoName);
            txtPlayNum = (TextView) itemView.findViewById(R.id.txtPlayNum);
            relaVideo = (RelativeLayout)itemView.findViewById(R.id.relaVideo);
            container = (RCRelativeLayout) itemView.findViewById(R.id.container);
        }
    }
}
