/*
 * Supplies RecommentViewHolder items to a RecyclerView from a list of VideoInfoBean, all of one
 * view type inflated from item_recommend. A refresh replaces the list and a load-more appends to
 * it; both redraw the whole list. When a comment button is tapped, the holder that was tapped
 * becomes the current one, so setAttention and setChangeComm later update that item. Recycled
 * holders clear their images and release their player.
 */
package com.sydera.gimeiwallper.model_recomment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_data.VideoInfoBean;

import java.util.ArrayList;
import java.util.List;

public class RecVideoAdapter extends RecyclerView.Adapter<RecommentViewHolder> {

    private final int TYPE_CONTENT = 0;
    private Activity activity;
    /**
     * This is the live backing list, and getList returns this same object, so changes made through
     * getList appear only after a notify call.
     */
    private List<VideoInfoBean> list;
    private PopClik popClik;
    /**
     * Holder whose comment button was tapped most recently; it stays null until the first tap.
     */
    private RecommentViewHolder currViewHolder;

    public RecVideoAdapter(Activity activity) {
        this.list = new ArrayList<>();
        this.activity = activity;
    }


    public List<VideoInfoBean> getList() {
        return list;
    }

    /**
     * Hides the follow button on the current holder and does nothing before any comment tap.
     */
    public void setAttention(String userId) {
        if (currViewHolder != null) {
            currViewHolder.attentionPosition();
        }
    }

    public void setChangeComm(String number) {
        currViewHolder.changeCommendNumber(number);
    }

    public void setRefreshData(List<VideoInfoBean> list) {
        // A null or empty result returns early, so an empty refresh keeps the old items instead of
        // clearing them.
        if (list == null || list.isEmpty()) return;
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setMoreData(List<VideoInfoBean> list) {
        if (list == null || list.isEmpty()) return;
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public RecommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_recommend, parent, false);
        return new RecommentViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecommentViewHolder recommentViewHolder, int position) {
        // The item whose comments are opened is the current one; a bound item may be one the list prefetched.
        recommentViewHolder.setData(activity, list.get(position), activity, new PopClik() {
            @Override
            public void editClikListen(String commentNum, String vid) {
                currViewHolder = recommentViewHolder;
                if (popClik != null) {
                    popClik.editClikListen(commentNum, vid);
                }
            }
        }, position);
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onViewRecycled(RecommentViewHolder holder) {
        super.onViewRecycled(holder);
        holder.clearGlide();
    }

    public void setPopClik(PopClik popClik) {
        this.popClik = popClik;
    }

    public RecommentViewHolder getViewHolder() {
        return currViewHolder;
    }

    public interface PopClik {
        void editClikListen(String commentNum, String vid);
    }

}
