/*
 * Shows a vertically paged video feed whose pages come from an HTTP list endpoint, with
 * pull-to-refresh and load-more driven by the shared pageNum and isLoading fields. A comment panel
 * slides up over the feed, loads that video's comments and opens a dialog for a new comment or a
 * reply, and oldUserId records which of the two it is. Bus events start other screens, start ad or
 * wallpaper downloads, or handle an install prompt. A bound download service and a broadcast
 * receiver carry a wallpaper download through to saved preferences. initData relies on views that
 * initView looks up, and onDestroy releases the receiver, the observer, the service binding and
 * the bus subscriptions.
 */
package com.sydera.gimeiwallper.model_recomment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.VqsApplication;
import com.sydera.gimeiwallper.byl_base.BaseFragment;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_rxbus.RxBusDownGuangGaoApk;
import com.sydera.gimeiwallper.byl_service.BaseDownLoadService;
import com.sydera.gimeiwallper.byl_service.LiveWallpaperService;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_util.ResourcesUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.WallUtil;
import com.sydera.gimeiwallper.byl_window.InstallApkDialog;
import com.sydera.gimeiwallper.byl_window.SelectSoundDialog;
import com.sydera.gimeiwallper.model_call.activity.SetCallVideoActivity;
import com.sydera.gimeiwallper.model_comment.PageTag;
import com.sydera.gimeiwallper.model_comment.URLContent;
import com.sydera.gimeiwallper.model_comment.utils_deep_copy.DeepCopyList;
import com.sydera.gimeiwallper.model_comment.utils_dialog.CommentListDialog;
import com.sydera.gimeiwallper.model_comment.utils_download.DownloadManager;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_install.InstallApk;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_recycler_view.RecyclerViewUtils;
import com.sydera.gimeiwallper.model_comment.utils_recycler_view.StopClikView;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_comment.utils_share_preference.SharePreferenceManager;
import com.sydera.gimeiwallper.model_comment.utils_volume.VolumeManager;
import com.sydera.gimeiwallper.model_data.VideoInfoBean;
import com.sydera.gimeiwallper.model_data.about_comment.CommentData;
import com.sydera.gimeiwallper.model_data.about_rxbus.ExchangeDataTag;
import com.sydera.gimeiwallper.model_data.about_rxbus.RxBusExchangeData;
import com.sydera.gimeiwallper.model_recomment.popwindow.PopComment;
import com.sydera.gimeiwallper.model_recomment.popwindow.PopCommentListAdapter;
import com.sydera.gimeiwallper.model_recomment.popwindow.PopWindowManager;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推荐页视频页面
 */
public class RecomVideoFragment extends BaseFragment {

    /**
     * When ARG_PARAM1 holds a non-empty string, initView uses it as the feed URL in place of the
     * default listUrl.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String TAG = RecomVideoFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private LinearLayoutManager manager;
    private RecVideoAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private StopClikView stopClikView;
    private SettingsContentObserver settingsContentObserver;
    private ImageView imageView;
    /**
     * An empty string makes showEditPop open the composer for a new top-level comment; a non-empty
     * user id makes it open a reply to that user.
     */
    private String oldUserId = "";  //我的评论页面id
    private CommentListDialog dialog;
    private RelativeLayout relativeLayout;
    private View cancel;
    private RecyclerView recyclerViewComment;
    private PopCommentListAdapter popCommentListAdapter;
    private PopComment popComment;
    private TextView popTitle;
    /**
     * hideList replaces this with a new empty JSONObject each time; it is sent to the server only
     * if DeepCopyList reports some field that is not null.
     */
    private JSONObject object;
    /**
     * Deep copy of the loaded comments: a page-1 load replaces it, and later pages are appended.
     */
    private List<CommentData> commentlist = new ArrayList<>();
    /**
     * The next feed page to request. It starts at 1, goes up by one only after a response is
     * accepted, and a pull-to-refresh sets it back to 1.
     */
    private int pageNum = 1;
    /** True while a page request is out, so the end of the list asks for one page at a time. */
    private boolean isLoading;
    private int commentPageNum = 1;
    private Disposable rxBus = null;
    private Disposable rxDownApk = null;
    private Disposable rxVideoList = null;
    /**
     * A value of 0 means no ad download has been started. A non-zero id is cleared in
     * DownloadManager before a new download begins, so only the latest one keeps running.
     */
    private long downloadId = 0;
    private InstallApkDialog installApkDialog;
    private SelectSoundDialog selectSoundDialog;
    /**
     * Request code for the live-wallpaper picker; onActivityResult sends the user to the home
     * screen when the picker returns.
     */
    private int SET_WALL_PAGE = 100;
    /**
     * Set from the DOWN_VIDEO_PLAY event and read by toSetAnimWall once the download broadcast
     * reports success.
     */
    private Constants.SoundModel SOUND_MODE = Constants.SoundModel.SOUND_CLOSE;    //实时视频声音
    private DownLoadStateCast downLoadStateCast;
    /**
     * Request code for the app-details settings screen; coming back from it sets isFirst to false.
     */
    private final int SETTING_ENTER = 1023;
    /**
     * Stays true until the user has come back from the settings screen. While true, a "file"
     * download state opens settings and DOWN_VIDEO_PLAY skips the storage-permission check. After
     * that, both only show a toast.
     */
    private boolean isFirst = true;
    private DownloadManager downloadManager;
    private String listUrl = URLContent.URL_PLAYER_LIST;


    public RecomVideoFragment() {
    }


    /**
     * param1, if not empty, becomes the feed URL when the view is built.
     */
    public static RecomVideoFragment newInstance(String param1, String param2) {
        RecomVideoFragment fragment = new RecomVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_player_list, container, false);
    }

    @Override
    public void initView(View rootView) {
        // Binding with BIND_AUTO_CREATE delivers the service asynchronously in onServiceConnected.
        // Until then serDown is null and a wallpaper download request only shows a failure toast.
        downloadManager = new DownloadManager(getActivity());
        Intent intent = new Intent();
        intent.setClass(getActivity(), BaseDownLoadService.class);
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);

        // The download service reports its results through broadcasts with this action; the
        // receiver is unregistered in onDestroy.
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("RecommendPlayerListFragment");
        downLoadStateCast = new DownLoadStateCast();
        getActivity().registerReceiver(downLoadStateCast, mfilter);

        installApkDialog = new InstallApkDialog(getActivity());
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(ARG_PARAM1))) {
            listUrl = getArguments().getString(ARG_PARAM1);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.f_recommend_player_recycler);
        imageView = (ImageView) rootView.findViewById(R.id.f_recommend_no_voice);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.f_recommend_player_refresh);
        stopClikView = (StopClikView) rootView.findViewById(R.id.f_recommend_stop);
        initCommentView(rootView);
        // The sound icon starts deselected and the volume starts closed. showVolume, called later
        // from initData, sets the icon again from VolumeManager's model.
        imageView.setSelected(false);
        VolumeManager.getInstance(VqsApplication.context).CloseVolume();
    }

    @Override
    public void initData() {
        // The adapter must exist before addData attaches it to the list. getData then asks for the
        // first page, which is page 1 because pageNum starts at 1.
        adapter = new RecVideoAdapter(getActivity());
        adapter.setPopClik(new RecVideoAdapter.PopClik() {
            @Override
            public void editClikListen(String commmentCount, String videoId) {
                showList(commmentCount, videoId);
            }
        });
        dialog = new CommentListDialog(context);
        popComment = PopWindowManager.getInstance().getPopComment(context);
        addData();
        getData(pageNum);
        reciverRxBus();
        showVolume();
        registerVolumeChangeReceiver();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Handles the return from an install prompt. If the install flag is set and
        // WallUtil.isAvilible reports true, the saved path and the flag are cleared. Otherwise the
        // install dialog opens again with the saved path, and it keeps doing so on every resume
        // until the flag is cleared.
        super.onResume();
        String netPath = SharedPreferencesUtil.instanseShareUtil().getVideoNetPath(getActivity());
        boolean clickWith = SharedPreferencesUtil.instanseShareUtil().getInstallApk(getActivity());
        boolean isHas = WallUtil.isAvilible(context);
        if (clickWith) {
            if (isHas) {
                SharedPreferencesUtil.instanseShareUtil().setVideoNetPath(getActivity(), "");
                SharedPreferencesUtil.instanseShareUtil().setInstallApk(getActivity(), false);
            } else {
                showInstallDialog(netPath);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showInstallDialog(String videoUrl) {
        installApkDialog.setVideoUrl(videoUrl);
        installApkDialog.show();
    }

    private void showList(String commmentCount, String videoId) {
        // The panel becomes visible and slides from 1280 pixels below its resting place up to 0
        // over 200 ms.
        relativeLayout.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(relativeLayout, "translationY", 1280, 0);
        animator.setDuration(200);
        animator.start();
        // oldUserId is reset after the comment list is set up, so the composer opened by
        // showEditPop is for a top-level comment.
        initCommentData(commmentCount, videoId);
        oldUserId = "";
        showEditPop(videoId, "", "", "", "");
    }

    /* 添加adapter*/
    private void addData() {
        // A vertical LinearLayoutManager together with a PagerSnapHelper makes each fling settle
        // on a single item, so the feed scrolls one video at a time.
        manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        PagerSnapHelper snapHelper = new PagerSnapHelper();  //pagerSnap             仿抖音效果
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setHasFixedSize(true);
        // A pull-to-refresh restarts at page 1. Any later page still in flight is then dropped
        // when its reply arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                getData(pageNum);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, the overlay is hidden if the first visible item has
                // changed or no item is fully visible. For example, settling from item 0 onto item
                // 1 gives firstItemPosition 1, which differs from 0, so the overlay hides and
                // lastPlayPosition becomes 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstItemPosition = manager.findFirstVisibleItemPosition();
                    int firstCompletePosition = manager.findFirstCompletelyVisibleItemPosition();
                    if (firstItemPosition != lastPlayPosition || firstCompletePosition == -1) {
                        stopClikView.setVisibility(View.GONE);
                        lastPlayPosition = firstItemPosition;
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    //正在滑动
                    LogUtils.e(TAG, "DRAGGING");
                }
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    //fling 
                    LogUtils.e(TAG, "SETTLING");
                    // More data is asked for only when a fling begins at the bottom and no request
                    // is out. Without the isLoading check, each fling at the end would send the
                    // same page again.
                    if (!isLoading && RecyclerViewUtils.isSlideToBottom(recyclerView)) {//最后一个滑动
                        getData(pageNum);
                    }
                }
            }
        });
    }

    private void getData(int page) {
        // The overlay stays visible while the request runs. Parameter a is the user id and b is
        // the page number.
        stopClikView.setVisibility(View.VISIBLE);
        isLoading = true;
        Map<String, String> params = new HashMap<>(2);
        params.put("a", String.valueOf(SharePreferenceManager.getInstance(context).getUserId()));
        params.put("b", String.valueOf(page));
        HttpManager managers = new HttpManager.Builder()
                .setContext(context)
                .setParames(params)
                .setUrl(listUrl)
                .setUserType(HttpManager.UserType.TYPE_LIST)
                .build();
        managers.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                // A later page that a refresh has since replaced is dropped.
                if (page != pageNum) return;
                // For example, with pageNum 3 and page 3 in flight, a refresh sets pageNum to 1.
                // The reply for page 3 then fails the check and is ignored, and the reply for page
                // 1 is accepted and moves pageNum to 2. isLoading stays true until the accepted
                // reply arrives.
                isLoading = false;
                pageNum = pageNum + 1;
                List<VideoInfoBean> data = GsonManager.getInstance().getGson().fromJson(request, new TypeToken<List<VideoInfoBean>>() {
                }.getType());
                stopClikView.setVisibility(View.GONE);
                // Page 1 replaces the adapter's data and stops the refresh spinner; any other page
                // is appended.
                if (page == 1) {
                    adapter.setRefreshData(data);
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.setMoreData(data);
                }
            }

            @Override
            public void onFailed(String reason) {
                // pageNum is not advanced on failure, so the next request asks for the same page
                // again.
                onPageFailed();
                stopClikView.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                onPageFailed();
                stopClikView.setVisibility(View.GONE);
            }
        });
        managers.addData();
    }

    /** A failed request stops the refresh spinner; the end of the list asks the same page again. */
    private void onPageFailed() {
        isLoading = false;
        refreshLayout.setRefreshing(false);
    }

    private void showVolume() {
        LogUtils.i("voice_type", "---" + VolumeManager.getInstance(VqsApplication.context).getVolumeModel());
        // Model 0 shows the icon off, model 2 shows it on, and model 1 shows it on only when
        // VolumeManager's volume count is non-zero. Any other value leaves the icon as it is.
        switch (VolumeManager.getInstance(VqsApplication.context).getVolumeModel()) {
            case 0:
                imageView.setSelected(false);
                break;
            case 1:
                if (VolumeManager.getInstance(VqsApplication.context).getVolumeCount() == 0) {
                    imageView.setSelected(false);
                } else {
                    imageView.setSelected(true);
                }
                break;
            case 2:
                imageView.setSelected(true);
                break;
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap flips the icon and opens or closes the volume through VolumeManager to
                // match the new state.
                if (imageView.isSelected()) {
                    imageView.setSelected(false);
                    VolumeManager.getInstance(VqsApplication.context).CloseVolume();
                } else {
                    imageView.setSelected(true);
                    VolumeManager.getInstance(VqsApplication.context).OpenVolume();
                }
            }
        });
    }

    private void initCommentData(String commmentCount, final String videoId) {
        // Both the cancel button and a tap on the panel background close the comment popup and
        // slide the panel away.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popComment != null) {
                    popComment.dissMiss();
                }
                hideList();
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popComment != null) {
                    popComment.dissMiss();
                }
                hideList();
            }
        });
        popTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The title is filled in with the count passed in; getCommentList later replaces it with
        // the number of items actually loaded.
        popTitle.setText(String.format(context.getResources().getString(R.string.pop_comment), commmentCount));
        // A new adapter is made for each video, so the comments of the previous video never show.
        popCommentListAdapter = new PopCommentListAdapter(context);
        recyclerViewComment.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewComment.setAdapter(popCommentListAdapter);
        getCommentList(context, videoId, 1);
        recyclerViewComment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    //fling                             滑动到底部
                    if (RecyclerViewUtils.isSlideToBottom(recyclerView)) {//最后一个滑动
                    }
                }
            }
        });
        // Tapping a comment stores its author in oldUserId before calling showEditPop, which makes
        // showEditPop open a reply instead of a top-level comment.
        popCommentListAdapter.setClikListen(new PopCommentListAdapter.CommentClikListen() {
            @Override
            public void onClik(String userId, String commmentId, String comment, String name) {
                oldUserId = String.valueOf(userId);
                showEditPop(videoId, userId, commmentId, comment, name);
            }
        });
    }

    private void showEditPop(final String videoId, final String oldUserIds, final String oldCommentId, final String oldComment, String name) {
        // The dismiss callback reads the oldUserId field at the time the popup is dismissed, not
        // the argument passed in. So it opens the top-level composer in mode 1 only if no reply
        // target has been set by then.
        popComment.setReportListen(new PopComment.CommentReportListen() {
            @Override
            public void onDismiss() {
                if (oldUserId == null || oldUserId.isEmpty()) {
                    dialog.showDialog(getActivity(), getResources().getString(R.string.recommend_comment_hint), videoId, oldUserId, oldCommentId, 1);
                    dialog.setListen(new CommentListDialog.EditTextListen() {
                        @Override
                        public void onDissmiss() {
                            // Closing the composer clears the reply target and hides the whole
                            // panel.
                            oldUserId = "";
                            hideList();
                        }
                    });
                    dialog.setCommentListener(commentSent(videoId));
                }

            }
        }).PopWindowComment();
        // With a reply target set, the dialog opens at once in mode 2, with a hint that names the
        // user and with the target's user and comment ids.
        if (oldUserId == null || oldUserId.isEmpty()) {
        } else {
            dialog.showDialog(getActivity(), String.format(getResources().getString(R.string.comment_user_hint), name), videoId, oldUserIds, oldCommentId, 2);
            dialog.setCommentListener(commentSent(videoId));
            dialog.setListen(new CommentListDialog.EditTextListen() {
                @Override
                public void onDissmiss() {
                    oldUserId = "";
                    hideList();
                }
            });
        }
    }

    /* 评论发送成功：重新加载评论列表 */
    private CommentListDialog.SendCommentListener commentSent(final String videoId) {
        // After a comment is sent, page 1 is reloaded. This replaces the list and updates both the
        // panel title and the comment count shown on the video.
        return new CommentListDialog.SendCommentListener() {
            @Override
            public void success() {
                getCommentList(context, videoId, 1);
                ShowToastUtils.showShort(context, "评论成功");
            }

            @Override
            public void faild() {

            }

            @Override
            public void error() {

            }
        };
    }

    private void hideList() {
        // The composer is closed and the change object is reset before the slide-out animation
        // starts, and the popup is dismissed just before it runs.
        dialog.dismiss();
        object = new JSONObject();
        ObjectAnimator animator = ObjectAnimator.ofFloat(relativeLayout, "translationY", 0, 1280);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The panel is set to GONE before the try block, so it is hidden even if sending
                // the change throws.
                relativeLayout.setVisibility(View.GONE);
                try {
                    if (!DeepCopyList.isAllFieldNull(object)) {
                        sendCommmentListChange(object.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        popComment.dissMiss();
        animator.start();
    }

    /**
     * The parameter pageNum hides the feed's field of the same name, so in this method it always
     * means the comment page. Parameter a is the video id, b the page and c the user id.
     */
    private void getCommentList(Context context, String videoId, final int pageNum) {
        Map<String, String> param = new HashMap<>(2);
        param.put("a", videoId);
        param.put("b", String.valueOf(pageNum));
        param.put("c", String.valueOf(SharePreferenceManager.getInstance(context).getUserId()));
        HttpManager manager = new HttpManager.Builder()
                .setParames(param)
                .setUrl(URLContent.URL_COMMENT_LIST)
                .setUserType(HttpManager.UserType.TYPE_LIST)
                .setContext(context)
                .build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                List<CommentData> list = GsonManager.getInstance().getGson().fromJson(request, new TypeToken<List<CommentData>>() {
                }.getType());
                commentPageNum = commentPageNum + 1;
                // On page 1, the title and the video adapter both get the adapter's item count
                // after the replacement. For example, a reply of 20 comments shows 20.
                if (pageNum == 1) {
                    popCommentListAdapter.setList(list);
                    popTitle.setText(String.format(getActivity().getResources().getString(R.string.pop_comment), String.valueOf(popCommentListAdapter.getItemCount())));
                    adapter.setChangeComm(String.valueOf(popCommentListAdapter.getItemCount()));
                    try {
                        // A deep copy keeps commentlist separate from the objects the adapter
                        // holds. If copying fails, the stack trace is printed and commentlist
                        // keeps its previous contents.
                        commentlist = DeepCopyList.deepCopy(list);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    popCommentListAdapter.setMoreList(list);
                    try {
                        commentlist.addAll(DeepCopyList.deepCopy(list));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            // When the request fails or errors, nothing in the panel changes.
            @Override
            public void onFailed(String reason) {

            }

            @Override
            public void onError() {

            }
        });
        manager.addData();
    }

    private void sendCommmentListChange(String change) {
        // Parameter a is the user id and b is the JSON text of the change. The reply is only
        // written to the log.
        Map<String, String> param = new HashMap<>(2);
        param.put("a", String.valueOf(SharePreferenceManager.getInstance(context).getUserId()));
        param.put("b", change);
        HttpManager manager = new HttpManager.Builder()
                .setContext(context)
                .setParames(param)
                .setUrl(URLContent.URL_COMMENT_LIST_CHANGE)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                LogUtils.e(TAG, request);
            }

            @Override
            public void onFailed(String reason) {
                LogUtils.e(TAG, reason);
            }

            @Override
            public void onError() {
                LogUtils.e(TAG, "error");
            }
        });
        manager.addData();
    }

    /**
     * These views must be looked up before showList, initCommentData or hideList use them.
     */
    private void initCommentView(View root) {
        relativeLayout = (RelativeLayout) root.findViewById(R.id.f_recommend_comment_lsit);
        cancel = root.findViewById(R.id.pop_comment_cancel);
        popTitle = (TextView) root.findViewById(R.id.pop_comment_title);
        recyclerViewComment = (RecyclerView) root.findViewById(R.id.pop_comment_recycler);
    }

    private void reciverRxBus() {
        // Both subscriptions are stored so that onDestroy can dispose of them. Otherwise the
        // callbacks would go on firing after the fragment is gone.
        rxBus = RxBus.getDefault().toObservable(RxBusExchangeData.class).subscribe(new Consumer<RxBusExchangeData>() {
            @Override
            public void accept(RxBusExchangeData rxBusExchangeData) throws Exception {
                switch (rxBusExchangeData.getType()) {
                    case ExchangeDataTag.MINE_TO_RECOMMEND:
                    case ExchangeDataTag.RECOMMEND_TO_FOLLOW:
                    case ExchangeDataTag.FOLLOW_TO_RECOMMEND:
                    case ExchangeDataTag.MAIN_ONRESUME:
                        if (PageTag.RECOMMEND_OR_PAGER == 0 && PageTag.PLAY_OR_MINE == 0) {
                        }
                        break;
                    case ExchangeDataTag.ATTENTION_BEAUTY:
                        // The message carries the attention change to the video adapter.
                        adapter.setAttention(rxBusExchangeData.getMsg());
                        break;
                    case ExchangeDataTag.SHOW_CALL_VIDEO:
                        // The call-video and theme screens each get the video URL as the "url"
                        // extra.
                        Intent intent = new Intent();
                        intent.putExtra("url", rxBusExchangeData.getMsg());
                        intent.setClass(getActivity(), SetCallVideoActivity.class);
                        startActivity(intent);
                        break;
                    case ExchangeDataTag.SET_TRANS_THEME:
                        Intent intent1 = new Intent();
                        intent1.putExtra("url", rxBusExchangeData.getMsg());
                        intent1.setClass(getActivity(), TransThemeActivity.class);
                        startActivity(intent1);
                        break;
                    case ExchangeDataTag.SET_DESKTOP_WALLPAPER:
                        // Clears the current wallpaper and turns off the saved power-saving
                        // setting before the picker opens.
                        WallUtil.clearWallpaper(getContext());//布它清除下
                        SharedPreferencesUtils.setBooleanDate("video_power_saving", false);
                        Intent localIntent = new Intent();
                        // On API 16 and above, the picker opens straight on LiveWallpaperService;
                        // older versions get the general live-wallpaper chooser.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            localIntent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                            localIntent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(getActivity(), LiveWallpaperService.class));
                        } else {
                            localIntent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                        }
                        startActivityForResult(localIntent, SET_WALL_PAGE);
                        break;
                    default:
                        break;
                }
            }
        });
        rxDownApk = RxBus.getDefault().toObservable(RxBusDownGuangGaoApk.class).subscribe(new Consumer<RxBusDownGuangGaoApk>() {
            @Override
            public void accept(RxBusDownGuangGaoApk rxBusDownGuangGaoApk) throws Exception {
                switch (rxBusDownGuangGaoApk.getType()) {
                    case ExchangeDataTag.DOWN_GUANGGAO_APK:
                        // The name is built from the current time in milliseconds plus ".apk", so
                        // each download gets its own file name.
                        if (downloadId != 0) {
                            downloadManager.clearCurrentTask(downloadId);
                        }
                        downloadId = downloadManager.download(rxBusDownGuangGaoApk.getUrl(), System.currentTimeMillis() + ".apk", rxBusDownGuangGaoApk.getUrl());
                        break;
                    case ExchangeDataTag.DOWN_VIDEO_PLAY:    //下载壁纸
                        // serDown stays null until the service has connected.
                        if (serDown == null) {
                            ShowToastUtils.showShort(getActivity(), "下载失败");
                        } else {
                            // Permission is checked only after the user has come back from
                            // settings. On the first attempt the download starts, and a missing
                            // permission shows up later as the "file" state in the receiver.
                            if (!isFirst && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {//从授权设置返回后仍无存储权限
                                ShowToastUtils.showShort(getActivity(), "骑士动态桌面需要手机存储权限");
                            } else {
                                // The sound mode is stored here so that toSetAnimWall can save it
                                // when the download succeeds.
                                SOUND_MODE = rxBusDownGuangGaoApk.getSoundModel();
                                ShowToastUtils.showShort(getActivity(), "正在下载视频资源...");
                                serDown.startDownLoad(rxBusDownGuangGaoApk.getUrl());
                            }
                        }
                        break;
                    case ExchangeDataTag.IS_SHOW_INSTALL_APK:
                        showInstallDialog(rxBusDownGuangGaoApk.getUrl());
                        break;
                    case ExchangeDataTag.INSTALL_APK:
                        // The URL and a true flag are saved first so that onResume can check again
                        // after the installer returns. The bundled APK is installed only if
                        // copying it from the assets succeeds.
                        SharedPreferencesUtil.instanseShareUtil().setVideoNetPath(getActivity(), rxBusDownGuangGaoApk.getUrl());
                        SharedPreferencesUtil.instanseShareUtil().setInstallApk(getActivity(), true);
                        boolean boolInstall = ResourcesUtil.copyApkFromAssets(getActivity(), "qishizhushou.apk", FileUtils.SDPATH);
                        if (boolInstall) {
                            InstallApk.installApk(getActivity(), FileUtils.SDPATH + "qishizhushou.apk");
                        }
                        break;
                    case ExchangeDataTag.NOT_INSTALL_APK:
                        // With the flag false, onResume no longer shows the install dialog for
                        // this URL.
                        SharedPreferencesUtil.instanseShareUtil().setVideoNetPath(getActivity(), rxBusDownGuangGaoApk.getUrl());
                        SharedPreferencesUtil.instanseShareUtil().setInstallApk(getActivity(), false);
                        break;
                    case ExchangeDataTag.SHOW_SOUND_DIALOG:
                        rxBusDownGuangGaoApk.getUrl();
                        if (isFirstShow) {
                            isFirstShow = false;
                        }
                        break;
                }
            }
        });


    }

    /*回收*/
    @Override
    public void onDestroy() {
        // Everything registered in initView and initData is released here, before the parent's own
        // teardown.
        unregisterVolumeChangeReceiver();
        if (rxBus != null) {
            rxBus.dispose();
        }
        if (rxDownApk != null) {
            rxDownApk.dispose();
        }
        if (rxVideoList != null) {
            rxVideoList.dispose();
        }
        if (connection != null) {
            getActivity().unbindService(connection);
        }
        if (downLoadStateCast != null) {
            getActivity().unregisterReceiver(downLoadStateCast);
        }
        super.onDestroy();
    }

    /**
     * Re-reads the music stream volume whenever a setting under Settings.System changes. A volume
     * of 0 shows the sound icon off and any other volume shows it on.
     */
    public class SettingsContentObserver extends ContentObserver {
        Context context;

        public SettingsContentObserver(Context ctx, Handler handler) {
            super(handler);
            context = ctx;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Uses the context given to the constructor, which is the fragment's context in
            // registerVolumeChangeReceiver.
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume == 0) {
                imageView.setSelected(false);
            } else {
                imageView.setSelected(true);
            }

        }
    }

    /*注册下声音状态监听*/
    private void registerVolumeChangeReceiver() {
        // The Handler is tied to the looper of the calling thread, so onChange runs there. Passing
        // true also reports changes to descendant URIs of Settings.System.
        settingsContentObserver = new SettingsContentObserver(context, new Handler());
        VqsApplication.context.getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, settingsContentObserver);
    }

    private void unregisterVolumeChangeReceiver() {
        // Uses the same application context resolver that registered the observer, so the observer
        // is actually removed.
        VqsApplication.context.getContentResolver().unregisterContentObserver(settingsContentObserver);
    }

    private void toSetAnimWall(boolean isHas, String videoPath) {
        // Saves the downloaded file path and the sound flag: 0 when SOUND_MODE is SOUND_CLOSE, 1
        // for any other mode.
        SharedPreferencesUtils.setStringDate("video_path", videoPath);
        if (SOUND_MODE == Constants.SoundModel.SOUND_CLOSE) {
            SharedPreferencesUtils.setIntDate("desktop_video_sound", 0);
        } else {
            SharedPreferencesUtils.setIntDate("desktop_video_sound", 1);
        }
    }

    class DownLoadStateCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the "state" extra. "success" stores the wallpaper settings, "file" handles
            // missing storage access, and any other value shows a failure toast.
            if (intent.getAction().equals("RecommendPlayerListFragment")) {
                String stateStr = intent.getStringExtra("state");
                if (stateStr.equals("success")) {
                    // A successful download clears the install flag, so onResume stops prompting.
                    SharedPreferencesUtil.instanseShareUtil().setInstallApk(getActivity(), false);
                    boolean isHas = WallUtil.isAvilible(getActivity());
                    String videoPath = intent.getStringExtra("downPath");
                    toSetAnimWall(isHas, videoPath);
                } else if (stateStr.equals("file")) {
                    // Only before the first visit to settings does this open the app-details
                    // screen. After the user comes back, later "file" states only show a toast.
                    if (!isFirst) {//第一次使用授权状态
                        ShowToastUtils.showShort(getActivity(), "请打开手机的存储");
                    } else {
                        ShowToastUtils.showShort(getActivity(), "骑士视频桌面需要手机存储权限");
                        Intent intent1 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // The "package:" URI points the settings screen at this app's own details
                        // page.
                        intent1.setData(Uri.parse("package:" + context.getPackageName()));
                        startActivityForResult(intent1, SETTING_ENTER);
                    }
                } else {
                    ShowToastUtils.showShort(getActivity(), "视频下载失败");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user is sent to the home screen after the wallpaper picker returns, whatever its
        // result code.
        if (requestCode == SET_WALL_PAGE) {
            WallUtil.toDesktop(getActivity());
        }
        if (requestCode == SETTING_ENTER) {
            // Clearing isFirst makes DOWN_VIDEO_PLAY check the storage permission from now on.
            isFirst = false;
        }
    }

    /**
     * Set once the service connects and left as it is on disconnect; wallpaper downloads go
     * through it.
     */
    private BaseDownLoadService serDown;
    /**
     * Bound in initView and unbound in onDestroy.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serDown = ((BaseDownLoadService.DownLoadBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The scroll listener compares this with the first visible item to decide whether the overlay
     * should hide.
     */
    private int lastPlayPosition = 0;
    private boolean isFirstShow = true;

    private List<VideoInfoBean> list = new ArrayList<>();

    private int curPosition;

    /**
     * Implemented by the hosting activity (MainActivity) for fragment-to-activity events.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int tag);
    }
}
