/*
 * Adapts a list of comment records to RecyclerView rows. Each row shows an avatar, nickname,
 * content and time, and reply comments also show the comment they reply to. The adapter owns its
 * list: setList replaces it and setMoreList grows it, and each is followed by a full refresh. A
 * row tap passes the record's user id, comment id, an empty path and a nickname to the listener
 * from setClikListen, which has to be set before rows are tapped.
 */
package com.sydera.gimeiwallper.model_recomment.popwindow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.VqsApplication;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_data.about_comment.CommentData;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 评论 列表
 * </p>
 */
public class PopCommentListAdapter extends RecyclerView.Adapter<PopCommentListAdapter.PopCommentHolder> {
    private String TAG = PopCommentListAdapter.class.getSimpleName();
    private Context context;
    /**
     * 评论集合
     */
    private List<CommentData> list;


    public PopCommentListAdapter(Context context) {
        // Starts as an empty list rather than null, so getItemCount and setMoreList work before
        // any data arrives.
        this.list = new ArrayList<>();
        this.context = context;
    }

    @Override
    public PopCommentListAdapter.PopCommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with a null parent, so the row is created without layout params from the
        // RecyclerView.
        return new PopCommentListAdapter.PopCommentHolder(LayoutInflater.from(context).inflate(R.layout.item_pop_comment, null));
    }

    @Override
    public void onBindViewHolder(final PopCommentListAdapter.PopCommentHolder holder, int position) {
        final CommentData commentData = list.get(position);
        holder.setData(commentData);
        // This is attached after setData returns, so it replaces the listener setData puts on the
        // same itemView and is the one that runs on a tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always sends the outer info record's user id, id and nickname, even on reply
                // rows whose shown author comes from info1. The path argument is passed as empty.
                clikListen.onClik(commentData.info.userid, commentData.info.id, "", commentData.info.nickname);
            }
        });

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class PopCommentHolder extends RecyclerView.ViewHolder {

        /**
         * 默认条目，有人回复的评论
         **/
        //头像
        private ImageView icon;
        //姓名
        private TextView name;
        //评论内容
        private TextView content;
        // 时间
        private TextView time;
        // 动画图标
        private ImageView heart;
        // 点赞数量
        private TextView heartCount;
        // 被回复人的评论的部分
        private RelativeLayout oldParent;
        // 被回复人名称
        private TextView oldName, oldComment;

        public PopCommentHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.item_pop_comment_icon);
            this.heart = itemView.findViewById(R.id.item_pop_comment_heart);
            this.name = itemView.findViewById(R.id.item_pop_comment_name);
            this.content = itemView.findViewById(R.id.item_pop_comment_content);
            this.time = itemView.findViewById(R.id.item_pop_comment_time);
            this.heartCount = itemView.findViewById(R.id.item_pop_comment_count);
            this.oldParent = itemView.findViewById(R.id.item_pop_comment_other_group);
            this.oldName = itemView.findViewById(R.id.item_pop_comment_old_name);
            this.oldComment = itemView.findViewById(R.id.item_pop_comment_old_comment);

        }

        /**
         * 设置数据
         **/
        public void setData(CommentData data) {
            // Placeholder and error both fall back to the same default avatar. circleCrop runs
            // after centerCrop, so the image is first cropped to fill the view and then cut to a
            // circle.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.mipmap.bg_tx)
                    .error(R.mipmap.bg_tx)
                    .centerCrop()
                    .circleCrop();
            // Level 1 is a top-level comment and is drawn from info alone. Any other level is
            // treated as a reply: the author comes from info1, and info fills the quoted block.
            if (data.level == 1) {
                Glide.with(VqsApplication.context)
                        .load(data.info.avatar)
                        .apply(options)
                        .into(icon);
                name.setText(data.info.nickname);
                content.setText(data.info.content);
                // Hiding the quoted block matters because holders are recycled. A row last used
                // for a reply would otherwise keep showing the old quote.
                oldParent.setVisibility(View.GONE);
            } else {
                Glide.with(VqsApplication.context)
                        .load(data.info1.avatar)
                        .apply(options)
                        .into(icon);
                name.setText(data.info1.nickname);
                content.setText(data.info1.content);
                oldParent.setVisibility(View.VISIBLE);
                oldName.setText(data.info.nickname);
                oldComment.setText(data.info.content);

            }
            // The time always comes from info, also on reply rows.
            time.setText(data.info.create_time);

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clikListen == null)
                        return;

                }
            });

        }

        /**
         * Parses the shown like count, adds or subtracts one, and writes the result back. For
         * example, "12" with isAdd true becomes 13. A value that does not parse, such as null or
         * "1.2k", is logged and the label is left unchanged.
         */
        private void changeHeart(boolean isAdd, String number) {
            int num;
            try {
                num = Integer.parseInt(number);
                if (isAdd) {
                    num++;
                } else {
                    num--;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getLocalizedMessage());
                return;
            }
            heartCount.setText(String.valueOf(num));


        }
    }

    /**
     * 获取数据源
     **/
    public List<CommentData> getList() {
        // Returns the live list rather than a copy, so a caller's edits show only after the
        // adapter is notified.
        return list;
    }

    /**
     * 设置数据源
     **/
    public void setList(List<CommentData> list) {
        // A null or empty list is ignored, so this call can never clear the rows that are already
        // shown.
        if (list == null || list.isEmpty())
            return;
        // Keeps the caller's list object itself, so later setMoreList calls append into that same
        // list.
        this.list = list;

        notifyDataSetChanged();
    }

    /**
     * 追加数据源
     **/
    public void setMoreList(List<CommentData> list) {
        if (list == null || list.isEmpty())
            return;
        // Appends to the current list; if setList was never called, that is the list made in the
        // constructor. A null or empty batch is skipped without a refresh.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    private CommentClikListen clikListen;

    /**
     * 设置条目点击回调
     **/
    public void setClikListen(CommentClikListen clikListen) {
        this.clikListen = clikListen;
    }


    /**
     * 列表条目点击事件
     **/
    public interface CommentClikListen {
        /**
         * userId 用户id
         * commentId 回复的评论id
         * path 头像
         * name 昵称
         *
         * @param userId
         * @param commentId
         * @param path
         * @param name
         */
        void onClik(String userId, String commentId, String path, String name);
    }

}
