/*
 * Fills a grid with TransThemeBean items, where each cell is either a native express ad or a video
 * cover. setData and setNativeExpressADView each replace their list and redraw every cell. The
 * item count comes only from the bean list, so ad slots are beans flagged is_advertising == 1 and
 * the ad views only fill them. Binding sizes each cell, chooses which of the two layouts is
 * visible, and sets a click that opens a screen chosen by the host activity's class.
 */
package com.sydera.gimeiwallper.model_call.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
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
import com.qq.e.ads.nativ.NativeExpressADView;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.model_call.activity.CallVideoListActivity;
import com.sydera.gimeiwallper.model_call.activity.SetCallVideoActivity;
import com.sydera.gimeiwallper.model_category.view.RCRelativeLayout;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;
import com.sydera.gimeiwallper.model_data.found.TransThemeBean;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeActivity;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeListActivity;

import java.util.ArrayList;
import java.util.List;

public class CallVideoListAdapter extends RecyclerView.Adapter<CallVideoListAdapter.ViewHolder> {

    private Context context;
    private List<TransThemeBean> list = new ArrayList<>();
    /**
     * Empty until setNativeExpressADView runs, so ad cells bound before then show an empty
     * container.
     */
    private List<NativeExpressADView> adViewlist = new ArrayList<>();

    public CallVideoListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TransThemeBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    /**
     * Ads are picked by position and wrap around however many views the SDK handed over.
     */
    public void setNativeExpressADView(List<NativeExpressADView> ad) {
        this.adViewlist = ad;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's XML layout params, so the cell size is set
        // in onBindViewHolder instead.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_local_video, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TransThemeBean transThemeBean = list.get(position);

        // The name and play-count overlay is hidden for every cell.
        holder.relaVideoInfo.setVisibility(View.GONE);

        // Two columns share the screen width less 8dp, and the height is the halved width times 3,
        // using integer division. For example, a 1080 px screen where 8dp is 24 px gives (1080 -
        // 24) / 2 = 528 wide and 264 * 3 = 792 tall.
        int width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 8)) / 2;
        int height = (width / 2) * 3;
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(width, height);
        holder.relaVideo.setLayoutParams(relParams);

        if (transThemeBean.is_advertising == 1) {
            holder.container.setVisibility(View.VISIBLE);
            holder.relaVideo.setVisibility(View.GONE);
            if (adViewlist.size() > 0) {
                // Every six positions move to the next ad, wrapped into 0..9 and then into the
                // ads loaded. For example, position 75 gives 12, which becomes 2; with only two ads
                // loaded, 2 becomes 0. One pass of % 10 already lands in range.
                int adIndex = position / 6;
                while (adIndex > 9) {
                    adIndex = adIndex % 10;
                }
                NativeExpressADView ad = adViewlist.get(adIndex % adViewlist.size());
                // Drops whatever ad this recycled cell showed before.
                if (holder.container.getChildCount() > 0) {
                    holder.container.removeAllViews();
                }
                // Indexes wrap, so one ad view can serve several positions, and a view may have
                // only one parent. It is taken out of its previous cell first, or addView would
                // throw.
                if (ad.getParent() != null) {
                    ((ViewGroup) ad.getParent()).removeView(ad);
                }
                holder.container.addView(ad);
                ad.render();
            }

        } else {
            holder.relaVideo.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.GONE);
            // Placeholder and error share the default image, and the cover is center-cropped
            // before its 4dp corners are rounded.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.img_default)
                    .error(R.mipmap.img_default)
                    .centerCrop()
                    .transform(new RoundedCorners(AndroidUtil.dip2px(context, 4)));
            Glide.with(context)
                    .load(transThemeBean.cover_url)
                    .apply(options)
                    .into(holder.imgVideo);
        }

        // The listener captures this position's bean, so each rebind replaces it with the current
        // item's data.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("url", transThemeBean.url);
                intent.putExtra("image_url", transThemeBean.cover_url);
                intent.putExtra("type", 1);
                // The target screen follows the host: the call-video list opens
                // SetCallVideoActivity, the theme list opens TransThemeActivity, and any other
                // context leaves the intent without a class.
                if (context instanceof CallVideoListActivity) {
                    intent.setClass(context, SetCallVideoActivity.class);
                } else if (context instanceof TransThemeListActivity) {
                    intent.setClass(context, TransThemeActivity.class);
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Clearing the Glide request stops a pending cover load from landing in a view that is now
        // reused for another item.
        super.onViewRecycled(holder);

        if (holder.imgVideo != null) {
            Glide.with(context).clear(holder.imgVideo);
        }

    }


    /**
     * Looks up the cell's views once; txtVideoName and txtPlayNum are found here but never filled
     * by this adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout relaVideo;
        public ImageView imgVideo;
        public RelativeLayout relaVideoInfo;
        public TextView txtVideoName;
        public TextView txtPlayNum;
        public RCRelativeLayout container;


        public ViewHolder(View itemView) {
            super(itemView);
            imgVideo = itemView.findViewById(R.id.imgVideo);
            relaVideoInfo = itemView.findViewById(R.id.relaVideoInfo);
            relaVideo = itemView.findViewById(R.id.relaVideo);

            txtVideoName = itemView.findViewById(R.id.txtVideoName);
            txtPlayNum = itemView.findViewById(R.id.txtPlayNum);
            container = itemView.findViewById(R.id.container);
        }
    }
}
