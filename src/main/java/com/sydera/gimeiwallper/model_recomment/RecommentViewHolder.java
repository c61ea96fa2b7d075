/*
 * Binds one full-screen recommendation item, which is either a feed ad drawn by the ad SDK or a
 * video played by an IjkVideoView with a rotating fullscreen controller. The constructor finds the
 * views and registers this holder as their click listener once. setData then switches visibility
 * between the two modes, fills names, counts and the avatar, and stores the bean that later click
 * handlers read. Like and follow send HTTP requests and share opens a popup, while the call-show,
 * wallpaper and theme buttons post the video URL on the RxBus. clearGlide runs when the holder is
 * recycled, so image loads stop and the player is released.
 */
package com.sydera.gimeiwallper.model_recomment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.VqsApplication;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.LoginDialog;
import com.sydera.gimeiwallper.byl_util.MathUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.model_comment.URLContent;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_comment.utils_share_preference.SharePreferenceManager;
import com.sydera.gimeiwallper.model_comment.view_heart.ClikMoreHeartView;
import com.sydera.gimeiwallper.model_comment.view_music_player.PlayerGroup;
import com.sydera.gimeiwallper.model_data.VideoInfoBean;
import com.sydera.gimeiwallper.model_data.about_rxbus.ExchangeDataTag;
import com.sydera.gimeiwallper.model_data.about_rxbus.RxBusExchangeData;
import com.sydera.gimeiwallper.model_recomment.popwindow.PopWindowManager;
import com.sydera.gimeiwallper.model_register.RegisterActivity;
import com.sydera.gimeiwallper.model_video_detail.RotateInFullscreenController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private String TAG = RecommentViewHolder.class.getSimpleName();
    private Activity activity;
    private IjkVideoView ijkVideoView;
    private View itemView;
    private LinearLayout lineBottom;
    private TextView videoUserName;
    private TextView videoDesc;
    private TextView musicName;
    private TextView videoTag;
    private ImageView videoUserIcon;
    private ImageView videoUserAdd;
    private TextView videoHeart;
    private TextView videoChat;
    private TextView videoShare;
    private FrameLayout txtTransparentTheme;
    private FrameLayout txtDesktopWallpaper;
    private FrameLayout txtCallShow;
    private PlayerGroup playerGroup;
    /**
     * Adapter position from the last setData call, or -1 before any binding; getTag reads it.
     */
    private int tag = -1;
    /**
     * Set and read only through setShowing and isShowing; nothing inside this class checks it.
     */
    private boolean isShowing = false;
    private ClikMoreHeartView moreHeartView;
    /**
     * Bean from the last binding; the click handlers, the like submission and the follow request
     * all read it, so they act on whichever item was bound most recently.
     */
    private VideoInfoBean videoInfoBean;
    /**
     * Created once per holder with the application context and reused for every video binding; its
     * thumbnail view receives the cover image.
     */
    private RotateInFullscreenController controller;

    private FrameLayout videoLayout;
    private ImageView download;

    /**
     * Runs once per holder, so everything set here applies to every item the holder is later bound
     * to.
     */
    public RecommentViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        ijkVideoView = (IjkVideoView) itemView.findViewById(R.id.videoPlayer);
        videoLayout = itemView.findViewById(R.id.videoLayout);
        lineBottom = (LinearLayout) itemView.findViewById(R.id.lineBottom);
        videoUserName = (TextView) itemView.findViewById(R.id.item_recommend_video_user_name);
        videoUserName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        videoDesc = (TextView) itemView.findViewById(R.id.item_recommend_video_desc);
        musicName = (TextView) itemView.findViewById(R.id.item_recommend_music_name);
        videoTag = (TextView) itemView.findViewById(R.id.item_recommend_video_tag);
        videoUserIcon = (ImageView) itemView.findViewById(R.id.item_recommend_video_user_icon);
        videoUserAdd = (ImageView) itemView.findViewById(R.id.item_recommend_video_user_add);
        videoHeart = (TextView) itemView.findViewById(R.id.item_recommend_video_heart);
        videoChat = (TextView) itemView.findViewById(R.id.item_recommend_video_chat);
        videoShare = (TextView) itemView.findViewById(R.id.item_recommend_video_share);
        playerGroup = (PlayerGroup) itemView.findViewById(R.id.item_recommend_music_player);
        download = itemView.findViewById(R.id.item_recommend_download);
        txtTransparentTheme = itemView.findViewById(R.id.txtTransparentTheme);
        txtDesktopWallpaper = itemView.findViewById(R.id.txtDesktopWallpaper);
        txtCallShow = itemView.findViewById(R.id.txtCallShow);
        moreHeartView = (ClikMoreHeartView) itemView.findViewById(R.id.item_recommend_heart);
        // Listeners are registered once and onClick dispatches on view id; videoChat is left out
        // because setData gives it its own listener on each video binding.
        videoHeart.setOnClickListener(this);
        txtCallShow.setOnClickListener(this);
        videoShare.setOnClickListener(this);
        txtDesktopWallpaper.setOnClickListener(this);
        txtTransparentTheme.setOnClickListener(this);
        videoUserAdd.setOnClickListener(this);
        controller = new RotateInFullscreenController(VqsApplication.context);
        // Player settings made here, such as allowing playback on mobile networks and screen scale
        // mode 3, carry over to every later video URL.
        ijkVideoView.addToVideoViewManager();
        ijkVideoView.setPlayOnMobileNetwork(true);
        ijkVideoView.setScreenScale(3);

    }

    public void setData(Context context, final VideoInfoBean data, Activity activity, final RecVideoAdapter.PopClik popClik, int position) {
        this.tag = position;//记录位置
        this.activity = activity;
        videoInfoBean = data;

        View child = new View(context);
        RequestOptions requestOptions = new RequestOptions();
        // One options object serves the avatar load in both modes: bg_tx is the placeholder and
        // the error image, and the picture is center-cropped and then cut to a circle.
        requestOptions.placeholder(R.mipmap.bg_tx).error(R.mipmap.bg_tx).centerCrop().circleCrop();
        //广告
        if (data.ad != null) {
            // Ad mode hides the bottom bar, the player and the heart-burst view and shows the ad
            // container; the video branch sets the opposite visibilities, so each binding fully
            // resets the mode.
            lineBottom.setVisibility(View.GONE);
            ijkVideoView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            moreHeartView.setVisibility(View.GONE);
            View view = data.ad.getAdView();
            // An Android view can have only one parent, so the SDK's ad view is detached from any
            // earlier container before addView, for example after the same ad was shown in another
            // holder; removeAllViewsInLayout empties that old parent without requesting a layout
            // pass.
            ViewGroup p = (ViewGroup) (view.getParent());
            if (p != null) {
                p.removeAllViewsInLayout();
            }
            // Clearing the container also drops the buttons that initAdViewAndAction added for the
            // previously bound ad, so buttons never pile up.
            videoLayout.removeAllViews();
            videoLayout.addView(view);
            //处理标题，描述，图片，互动按钮
            Glide.with(context).load(data.ad.getIcon()).apply(requestOptions).into(videoUserIcon);
            // Counts above 10000 are shown in units of ten thousand with a w suffix: 12345 becomes
            // 1.2345, which is formatted with pattern 0.0. Exactly 10000 fails the strict
            // comparison and is shown as 10000.
            if (data.ad.getAppCommentNum() > 10000) {
                double comm_num = data.ad.getAppCommentNum() / 10000.0;
                String numComm = MathUtil.formatNumber(comm_num, "0.0") + "w";
                videoChat.setText(numComm);
            } else {
                videoChat.setText("" + data.ad.getAppCommentNum());
            }


            // In ad mode the heart label is filled from the same comment count as the chat label.
            if (data.ad.getAppCommentNum() > 10000) {
                double comm_num = data.ad.getAppCommentNum() / 10000.0;
                String numComm = MathUtil.formatNumber(comm_num, "0.0") + "w";
                videoHeart.setText(numComm);
            } else {
                videoHeart.setText(data.ad.getAppCommentNum() + "");
            }

            // Name and description are blanked so that text from a previously bound video does not
            // stay on the ad.
            videoUserName.setText("");
            videoDesc.setText("");

            // Runs after the ad view has been added because the buttons are added to the same
            // FrameLayout later, and later children draw on top of it.
            initAdViewAndAction(data.ad, videoLayout);

        } else {
            // The cover loads into the controller's thumbnail view, which is the same view
            // clearGlide clears on recycle.
            Glide.with(context).load(data.getCover()).into(controller.getThumb());
            lineBottom.setVisibility(View.VISIBLE);
            ijkVideoView.setVisibility(View.VISIBLE);
            moreHeartView.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            //设置视频地址
            ijkVideoView.setUrl(data.getView_url());
            ijkVideoView.setVideoController(controller);
            //初始化设置其它数据
            videoUserName.setText(data.getNickname());
            videoDesc.setText(data.getTitle());
            musicName.setText(data.getTitle());
            // setSelected(true) is what starts a marquee scroll on a TextView whose layout sets
            // marquee ellipsizing.
            musicName.setSelected(true);
            Glide.with(context).load(data.getAvatar()).apply(requestOptions).into(videoUserIcon);

            // The listener is replaced on every video binding. It forwards the comment count and
            // video id to popClik only when the bound bean has is_advertising 0. The adapter's
            // wrapper records this holder as current before it passes the tap on.
            videoChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((popClik != null) && videoInfoBean.getIs_advertising() == 0) {
                        popClik.editClikListen(String.valueOf(data.getComment_num()), String.valueOf(data.getVid()));
                    }
                }
            });

            // Uses the same ten-thousand rule as the ad branch: 25000 comments give 2.5, which is
            // formatted with pattern 0.0 and shown with a w suffix.
            if (data.getComment_num() > 10000) {
                double comm_num = data.getComment_num() / 10000.0;
                String numComm = MathUtil.formatNumber(comm_num, "0.0") + "w";
                videoChat.setText(numComm);
            } else {
                videoChat.setText("" + data.getComment_num());
            }


            // A like count shortened this way cannot later be adjusted by changeHeartNumber, which
            // needs plain integer text.
            if (data.getLike_num() > 10000) {
                double comm_num = data.getLike_num() / 10000.0;
                String numComm = MathUtil.formatNumber(comm_num, "0.0") + "w";
                videoHeart.setText(numComm);
            } else {
                videoHeart.setText(data.getLike_num() + "");
            }
        }

        // Set in both modes. A multi-tap on the heart-burst view only ever likes and never
        // unlikes, because praise is skipped while the heart is already selected. A single tap
        // does nothing.
        moreHeartView.setHeartClik(new ClikMoreHeartView.HeartClik() {
            @Override
            public void heartMoreClik() {
                if (!videoHeart.isSelected()) {
                    praise();
                }
            }

            @Override
            public void heartOneClik() {
            }
        });

    }


    /**
     * Called by the adapter's onViewRecycled. It cancels the avatar and thumbnail loads, hides the
     * controller, and stops and releases the player, so an item that has scrolled away stops
     * playback.
     */
    public void clearGlide() {
        if (videoUserIcon != null) {
            Glide.with(VqsApplication.context).clear(videoUserIcon);
        }
        if (controller.getThumb() != null) {
            controller.hide();
            Glide.with(VqsApplication.context).clear(controller.getThumb());
        }
        if (ijkVideoView != null) {
            ijkVideoView.stopPlayback();
            ijkVideoView.release();
        }
    }


    /**
     * 绑定广告
     */
    private void initAdViewAndAction(TTDrawFeedAd ad, FrameLayout container) {
        //创建广告交互区域view
        Button action = new Button(VqsApplication.context);
        // Both buttons are created anew with the application context on each ad binding; setData's
        // removeAllViews has already removed the previous ones.
        action.setText(ad.getButtonText());

        Button btTitle = new Button(VqsApplication.context);
        btTitle.setText(ad.getTitle());

        // Each button is three times the first dip2px value wide and equal to it high, and the
        // second value serves as the right and bottom margin; with a first value w, each button is
        // 3w by w.
        int btWight = AndroidUtil.dip2px(VqsApplication.context, 50);
        int btHight = AndroidUtil.dip2px(VqsApplication.context, 10);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                btWight * 3, btWight);
        // The action button sits in the bottom end corner and the title button in the bottom start
        // corner of the ad container.
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        lp.rightMargin = btHight;
        lp.bottomMargin = btHight;
        container.addView(action, lp);

        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
                btWight * 3, btWight);
        lp1.gravity = Gravity.START | Gravity.BOTTOM;
        lp1.rightMargin = btHight;
        lp1.bottomMargin = btHight;
        container.addView(btTitle, lp1);

        //可以被点击的view
        List<View> clickViews = new ArrayList<>();
        clickViews.add(btTitle);
        //触发创意广告的view
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(action);
        // The SDK receives the container plus two lists: the title button as a click view and the
        // action button as a creative view. All three callbacks are empty, so this class reacts to
        // none of the ad events.
        ad.registerViewForInteraction(container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });
    }


    /**
     * Writes the caller's text as given, without the w formatting that setData applies; the
     * adapter calls this on the holder where the comment popup was opened.
     */
    public void changeCommendNumber(String number) {
        try {
            videoChat.setText(number);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
    }


    /**
     * 关注
     */
    public void attentionPosition() {
        // Hides the follow button; RecVideoAdapter.setAttention calls this on its current holder.
        try {
            videoUserAdd.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关注提交
     *
     * @param context
     * @param type
     * @param userId
     */
    private void sendAttention(Context context, String type, String userId) {
        // Sends a follow request for userId with the given type; onClick always passes type "1".
        Map<String, String> param = new HashMap<>(3);
        // The login check here reads the user id from SharePreferenceManager, while praise checks
        // a token from SharedPreferencesUtils, so the two actions use different stores.
        int id = SharePreferenceManager.getInstance(context).getUserId();
        if (id == 0) {//用户未登录
            RegisterActivity.gotoRegisterActivity(context);
        } else {//用户登录
            param.put("a", String.valueOf(id));
            param.put("b", userId);
            param.put("c", type);
            // On success the follow button is hidden; failures and errors only log, so the button
            // stays visible for another try.
            HttpManager manager = new HttpManager.Builder().setUrl(URLContent.URL_CHANGE_FOLLOW).setParames(param).setContext(context).setUserType(HttpManager.UserType.TYPE_OBJECT).build();
            manager.setListener(new HttpManagerListen() {
                @Override
                public void onSucceed(String request) {
                    LogUtils.e(TAG, "attention succeed");
                    videoUserAdd.setVisibility(View.GONE);
                }

                @Override
                public void onFailed(String reason) {
                    LogUtils.e(TAG, "attention failed");
                }

                @Override
                public void onError() {
                    LogUtils.e(TAG, "attention error");

                }
            });
            manager.addData();
        }
    }

    /**
     * Changes the like label by one from its current text: "25" becomes 26 when isAdd is true and
     * 24 otherwise. Text that is not a plain integer, such as 1.2w, makes parseInt throw; the
     * exception is logged and the label stays unchanged.
     */
    public void changeHeartNumber(boolean isAdd, String text) {
        int number;
        try {
            number = Integer.parseInt(text);
            if (isAdd) {
                number++;
            } else {
                number--;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
            return;
        }
        videoHeart.setText(String.valueOf(number));
    }

    /**
     * The music controls only forward to playerGroup and do nothing when that view was not found.
     */
    public void pauseMusic() {
        if (playerGroup != null) {
            playerGroup.pausePlay();
        }
    }

    public TextView getVideoHeart() {
        return videoHeart;
    }

    public void startMusic() {
        if (playerGroup != null) {
            playerGroup.startPlay();
        }
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void stopMusic() {
        if (playerGroup != null) {
            playerGroup.stopPlay();
        }
    }

    public ClikMoreHeartView getMoreHeartView() {
        return moreHeartView;
    }

    /**
     * Returns the same view as getVideoHeart.
     */
    public TextView getVideoHeartIcon() {
        return videoHeart;
    }

    public int getTag() {
        return tag;
    }

    /**
     * 点赞
     */
    public void praise() {
        // Like and unlike share one entry point. Without a stored user_token a login dialog opens.
        // Otherwise praise_type 2 is sent when the heart is already selected and 1 when it is not.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getStringDate("user_token"))) {
            LoginDialog loginDialog = new LoginDialog(activity);
            loginDialog.show();
        } else {
            String select;
            if (videoHeart.isSelected()) {
                select = "2";
            } else {
                select = "1";
            }
            // The heart's selected state does not change here; submitPraise flips it only after a
            // true reply, so a second tap before the reply sends the same type again.
            submitPraise(select);
        }
    }

    private void submitPraise(String select) {
        // The request is signed with the MD5 of the timestamp joined to a fixed suffix, and that
        // same timestamp is sent as time, so both come from this one value.
        String currentTime = TimeUtil.getTimestamp(System.currentTimeMillis());
        String str = currentTime + "_SIGN_SALT_PLACEHOLDER";
        Map<String, String> map = new HashMap<>();
        map.put("praise_type", select);
        map.put("sign", MD5Util.md5(str));
        map.put("time", currentTime);
        // The uid comes from SharedPreferencesUtils and the vid from the bean of the last binding.
        map.put("uid", SharedPreferencesUtils.getStringDate("user_id"));
        map.put("vid", String.valueOf(videoInfoBean.getVid()));
        HttpManager manager = new HttpManager.Builder()
                .setParames(map)
                .setContext(VqsApplication.context)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setUrl(Constants.URL_SUBMIT_PRASISE)
                .build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                LogUtils.i("request_result", "--" + request);
                // Boolean.parseBoolean accepts only the text true, in any letter case, as success;
                // any other body shows the failure toast and leaves the heart as it was.
                boolean result = Boolean.parseBoolean(request);
                if (result) {
                    // The selected flag is flipped first and then passed to changeHeartNumber, so
                    // a new like adds one to the shown count and an unlike subtracts one.
                    if (videoHeart.isSelected()) {
                        videoHeart.setSelected(false);
                        ShowToastUtils.showShort(activity, "取消点赞");
                    } else {
                        videoHeart.setSelected(true);
                        ShowToastUtils.showShort(activity, "点赞成功");
                    }
                    changeHeartNumber(videoHeart.isSelected(), videoHeart.getText().toString());
                } else {
                    ShowToastUtils.showShort(activity, "点赞失败");
                }
            }

            // Failed and error replies only log or do nothing, so the heart keeps its previous
            // state and count.
            @Override
            public void onFailed(String reason) {
                LogUtils.i("request_result", "--" + reason);
            }

            @Override
            public void onError() {

            }
        });
        manager.addData();
    }

    @Override
    public void onClick(View view) {
        // Like and share are ignored for beans flagged as advertising, while follow is sent for
        // any bean. The last three buttons post the bound video URL on the RxBus, tagged with the
        // action for whichever subscriber handles that tag.
        switch (view.getId()) {
            case R.id.item_recommend_video_heart:
                if (videoInfoBean.getIs_advertising() == 0) {
                    praise();
                }
                break;
            case R.id.item_recommend_video_share:
                if (videoInfoBean.getIs_advertising() == 0) {
                    PopWindowManager.getInstance().getPopShare().PopWindowShare(activity, String.valueOf(videoInfoBean.getVid()));
                }
                break;
            case R.id.item_recommend_video_user_add:
                sendAttention(activity, "1", String.valueOf(videoInfoBean.getUserid()));
                break;
            case R.id.txtCallShow:
                RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.SHOW_CALL_VIDEO, videoInfoBean.getView_url()));
                break;
            case R.id.txtDesktopWallpaper:
                RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.SET_DESKTOP_WALLPAPER, videoInfoBean.getView_url()));
                break;
            case R.id.txtTransparentTheme:
                RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.SET_TRANS_THEME, videoInfoBean.getView_url()));
                break;
        }
    }
}
