/*
 * Lists share targets in a RecyclerView built from two parallel arrays of icon and name resources,
 * and on a tap shares the video's web link through ShareManager. The icon resource doubles as the
 * action key: the click handler switches on it to choose WeChat Moments, WeChat chat, copying a
 * link, or a notice. A shared UMShareListener reports each outcome as a toast on the activity, and
 * an optional ClikListen is told after each tap.
 */
package com.sydera.gimeiwallper.model_recomment.popwindow;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_comment.utils_share.ShareManager;
import com.sydera.gimeiwallper.model_data.VideoInfoBean;

/**
 * <p>
 * 墙纸分享
 * </p>
 */
public class PopShareAdapter extends RecyclerView.Adapter<PopShareAdapter.PopHolder> {

    /**
     * This array runs parallel with names: index i pairs iconsRes[i] with names[i]. getItemCount
     * reads only this array's length, so both arrays must stay the same length.
     */
    private int[] iconsRes = {R.mipmap.icon_share_wechat, R.mipmap.icon_share_pengyou};
    private int[] names = {R.string.pop_wechat, R.string.pop_friend};
    private Activity activity;
    /**
     * ClipboardManager,复制黏贴service
     */
    private ClipboardManager myClipboard;
    /**
     * 要复制粘贴的内容
     */
    private VideoInfoBean link;

    /**
     * 分享结果回调
     */
    private UMShareListener listener;

    @Override
    public PopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopHolder(LayoutInflater.from(activity).inflate(R.layout.item_pop_share, null));
    }

    public PopShareAdapter(final Activity activity, VideoInfoBean linkBean) {
        this.activity = activity;
        //获取ClipboardManager实例
        this.myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        this.link = linkBean;
        // One listener serves all shares from this adapter. Start is only logged, and the other
        // outcomes show a short toast.
        listener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.e("456", "start");
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onBindViewHolder(final PopHolder holder, int position) {
        // Passes the icon id and the resolved name for this position. The icon id later decides
        // what a tap does.
        holder.setData(iconsRes[position], activity.getString(names[position]));
    }

    @Override
    public int getItemCount() {
        return iconsRes.length;
    }


    class PopHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;


        public PopHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.item_pop_share_icon);
            this.name = itemView.findViewById(R.id.item_pop_share_name);
        }

        public void setData(final int iconRes, final String names) {
            // Set as the background rather than the image source, so the icon is drawn stretched
            // to the view's bounds.
            this.icon.setBackgroundResource(iconRes);
            this.name.setText(names);

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id given to setData is one of the constants in the cases. For example,
                    // the second row carries icon_share_pengyou and so shares to WeChat Moments.
                    switch (iconRes) {
                        case R.mipmap.icon_share_pengyou:

                            // The Moments and chat shares both strip HTML from the title with
                            // Html.fromHtml and use the same fixed description. Only the chat
                            // share adds a thumbnail, decoded from a bundled image.
                            ShareManager.getInstance(activity).shareType(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .shareWeb(link.getShare_url())
                                    .setTitle(Html.fromHtml(link.getTitle()).toString())
                                    .setDescription("动态视频桌面,海量美女壁纸,这里应有尽有。")
                                    .setCallback(listener)
                                    .share();
                            if (listen != null) {
                                listen.onClik();
                            }
                            // The callback has run for this tap; the one after the switch is skipped.
                            return;
                        case R.mipmap.icon_share_wechat:
                            ShareManager.getInstance(activity).shareType(SHARE_MEDIA.WEIXIN)
                                    .shareWeb(link.getShare_url())
                                    .setTitle(Html.fromHtml(link.getTitle()).toString())
                                    .setDescription("动态视频桌面,海量美女壁纸,这里应有尽有。")
                                    .setThumb(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.icon_default))
                                    .setCallback(listener)
                                    .share();
                            break;
                        case R.mipmap.icon_share_lianjie:
                            // Copies the view URL as plain text, not the share URL that the WeChat
                            // cases use.
                            ClipData myClip = ClipData.newPlainText("text", link.getView_url());
                            myClipboard.setPrimaryClip(myClip);
                            break;
                        case R.mipmap.icon_share_qq:
                            Toast.makeText(activity, "功能开发中。。。", Toast.LENGTH_SHORT).show();
                            break;
                        case R.mipmap.icon_share_save:
                            Toast.makeText(activity, "功能开发中。。。", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;

                    }
                    // Reached by every case that breaks, including default.
                    if (listen != null) {
                        listen.onClik();
                    }

                }
            });

        }
    }

    private ClikListen listen;

    public void setListen(ClikListen listen) {
        this.listen = listen;
    }

    /**
     * Package-private, so only classes in this package can implement it and pass it to setListen.
     */
    interface ClikListen {
        void onClik();
    }



}
