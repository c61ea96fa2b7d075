/*
 * Shows a list of VideoInfo items as a grid of rounded Glide thumbnails, and sends each tap either
 * to the detail screen or to a selection mode. Callers pass the list and a type through setData,
 * and the check-mode flag through setIsShowCheck. Each bind sizes the cell from the screen width,
 * takes the item's selected flag from checkedPaths, and sets click and long-click listeners. In
 * check mode the context must be an AddVideoListActivity, because the tap handler casts it to
 * update that activity's path list and save label. A long press opens a delete confirmation for
 * the item's path.
 */
package com.sydera.gimeiwallper.model_local.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.ConfirmDialog;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;
import com.sydera.gimeiwallper.model_local.VideoDetailActivity;
import com.sydera.gimeiwallper.model_local.bean.LocalVideoInfo;
import com.sydera.gimeiwallper.model_local.bean.VideoInfo;
import com.sydera.gimeiwallper.model_mine.more_set.activity.AddVideoListActivity;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.ViewHolder> {
    private Context context;
    private List<VideoInfo> list = new ArrayList<>();
    /**
     * Sent to the detail screen as the "type" extra. When it is 1, the whole list also goes into
     * the Intent.
     */
    private int type;
    /**
     * Only 0 makes a tap open the detail screen, and only 1 shows the check icons.
     */
    private int isShowCheck = 0;
    /**
     * Count of selections made through this adapter, shown in the host's save label. It is only
     * decremented while positive, so it never drops below zero.
     */
    private int checkNum = 0;
    /**
     * Paths selected in check mode through this adapter; each bind takes an item's selected flag
     * from it.
     */
    private List<String> checkedPaths = new ArrayList<>();

    public LocalVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show here.
     * notifyDataSetChanged then redraws every cell.
     */
    public void setData(List<VideoInfo> list, int type) {
        this.list = list;
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so cells already bound keep their old icon visibility until
     * they are bound again.
     */
    public void setIsShowCheck(int isShowCheck) {
        this.isShowCheck = isShowCheck;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item root's own layout params are dropped. The cell
        // size is set in onBindViewHolder instead.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_local_video, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each cell is a third of the screen wide and 1.5 times as tall. For a 1080 px screen,
        // width is 360 and height is (360 / 2) * 3 = 540. The integer halving means a width of 361
        // also gives 540.
        int width = ScreenUtils.getScreenWidth(context) / 3;
        int height = (width / 2) * 3;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        holder.imgVideo.setLayoutParams(layoutParams);
        holder.imgVideo.setPadding(AndroidUtil.dip2px(context, 1.0F), AndroidUtil.dip2px(context, 1.0F),
                AndroidUtil.dip2px(context, 1.0F), AndroidUtil.dip2px(context, 1.0F));
        final VideoInfo videoInfo = list.get(position);
        // The selected flag and the check icon follow this adapter's selection, so a cell bound
        // again or recycled for another item shows that item's own state.
        videoInfo.isShowCheck = checkedPaths.contains(videoInfo.path) ? 1 : 0;
        holder.imgCheck.setImageResource(videoInfo.isShowCheck == 1 ? R.mipmap.ic_checked : R.mipmap.ic_checked_false);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.img_default).error(R.mipmap.img_default).centerCrop()
                .transform(new RoundedCorners(AndroidUtil.dip2px(context, 3.0F)));
        // Glide gets the video file path, not videoImg. The default image shows while the load
        // runs and if it fails.
        Glide.with(context).load(videoInfo.path).apply(requestOptions).into(holder.imgVideo);
        if (isShowCheck == 1) {
            holder.imgCheck.setVisibility(View.VISIBLE);
        } else {
            holder.imgCheck.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowCheck == 0) {
                    // The index and type tell the detail screen which item to open. For type 1 the
                    // current list travels as a serializable LocalVideoInfo, so every VideoInfo in
                    // it has to stay serializable.
                    Intent intent = new Intent();
                    intent.putExtra("index", position);
                    intent.putExtra("type", type);
                    if (type == 1) {
                        LocalVideoInfo localVideoInfo = new LocalVideoInfo();
                        localVideoInfo.list = list;
                        intent.putExtra("localVideoInfo", localVideoInfo);
                    }
                    intent.setClass(context, VideoDetailActivity.class);
                    context.startActivity(intent);
                } else {
                    if (videoInfo.isShowCheck == 0) {
                        videoInfo.isShowCheck = 1;
                        checkedPaths.add(videoInfo.path);
                        checkNum++;
                        // Before adding, the host's list is checked for this path, so the host
                        // never gets the same path twice from here.
                        if (!((AddVideoListActivity) context).list.contains(videoInfo.path)) {
                            ((AddVideoListActivity) context).list.add(videoInfo.path);
                        }
                        holder.imgCheck.setImageResource(R.mipmap.ic_checked);
                    } else {
                        if (checkNum > 0) {
                            checkNum--;
                        }
                        videoInfo.isShowCheck = 0;
                        // Deselecting takes the path out of both this adapter's selection and the
                        // host's list.
                        checkedPaths.remove(videoInfo.path);
                        ((AddVideoListActivity) context).list.remove(videoInfo.path);
                        holder.imgCheck.setImageResource(R.mipmap.ic_checked_false);
                    }
                    ((AddVideoListActivity) context).txtSave.setText("保存(" + checkNum + ")");
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the tap listener does not also fire.
                ConfirmDialog confirmDialog = new ConfirmDialog(context);
                confirmDialog.show();
                confirmDialog.setType(0);
                confirmDialog.setVideoPath(videoInfo.path);
                confirmDialog.setTitle("删除确认");
                confirmDialog.setContent("确定要删除该视频壁纸吗");
                return true;
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the cell's Glide request so an earlier load cannot paint into a cell that now
        // shows another item.
        if (holder.imgVideo != null) {
            Glide.with(context).clear(holder.imgVideo);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgVideo;
        public ImageView imgCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            imgVideo = (ImageView) itemView.findViewById(R.id.imgVideo);
            imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
        }
    }
}
