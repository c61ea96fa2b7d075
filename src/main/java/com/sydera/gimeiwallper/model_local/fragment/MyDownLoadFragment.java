/*
 * Shows the videos in the shared MyVideoList.list as a three-column grid, with the check mode
 * taken from its arguments. A pull to refresh or an UPDATE_DOWNLOAD broadcast starts a
 * VideoLoadAsyncTask over the GiMei folder on external storage. After a fixed delay, the handler
 * calls initData to rebind the shared list and stops the spinner. Nothing here waits for the task
 * to finish, so the delay alone orders the scan before the rebind. initView registers the
 * receiver, and onDestroy unregisters it and cancels the latest task.
 */
package com.sydera.gimeiwallper.model_local.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFragment;
import com.sydera.gimeiwallper.byl_base.SmartRecyclerAdapter;
import com.sydera.gimeiwallper.model_local.MyVideoList;
import com.sydera.gimeiwallper.model_local.VideoLoadAsyncTask;
import com.sydera.gimeiwallper.model_local.adapter.LocalVideoAdapter;
import com.sydera.gimeiwallper.model_local.bean.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyDownLoadFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private LocalVideoAdapter localVideoAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int isShowCheck;
    private List<VideoInfo> list = new ArrayList<>();
    private BroadcastReceiver broadcastReceiver;
    private VideoLoadAsyncTask videoLoadAsyncTask;
    private RelativeLayout relaNoData;
    private static final int REFRESH_COMPLETE = 2019;
    /**
     * Created without a Looper, so it runs on the thread that builds the fragment, normally the
     * main thread. REFRESH_COMPLETE rebinds first and then hides the spinner.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    initData();
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Stores the check-mode flag in the arguments Bundle, which initView reads back. The fragment
     * must be created this way, or getArguments() returns null there.
     */
    public static MyDownLoadFragment newInstance(int isShowCheck) {
        Bundle args = new Bundle();
        args.putInt("isShowCheck", isShowCheck);
        MyDownLoadFragment fragment = new MyDownLoadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_down_load, container, false);
    }

    @Override
    public void initView(View rootView) {
        // The receiver is registered on the activity, so onDestroy has to unregister it from that
        // same activity.
        registerUpdataReceiver();
        isShowCheck = getArguments().getInt("isShowCheck");
        relaNoData = (RelativeLayout) rootView.findViewById(R.id.relaNoData);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Three columns, to match the adapter's third-of-screen cell width.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        localVideoAdapter = new LocalVideoAdapter(getActivity());
        localVideoAdapter.setIsShowCheck(isShowCheck);
        SmartRecyclerAdapter smartRecyclerAdapter = new SmartRecyclerAdapter(localVideoAdapter);
        recyclerView.setAdapter(smartRecyclerAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_999999, R.color.color_999999, R.color.color_999999,
                R.color.color_999999, R.color.color_999999);
    }

    @Override
    public void initData() {
        // The scan stores the list reversed, so no screen flips it under another. The adapter receives
        // this same list object with type 0, so no list is put in the detail Intent.
        if (MyVideoList.list.size() == 0) {
            // An empty shared list shows the no-data view. The adapter still gets the list, so the
            // grid empties too.
            relaNoData.setVisibility(View.VISIBLE);
        } else {
            relaNoData.setVisibility(View.GONE);
        }
        localVideoAdapter.setData(MyVideoList.list, 0);
    }

    @Override
    public void onRefresh() {
        // The list is rebound after 3 seconds whether or not the task has finished. A second pull
        // before then posts a second message, so initData runs twice.
        getDownloadData();
        handler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 3000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoLoadAsyncTask != null) {
            // Passing true lets a running task's worker be interrupted. The field keeps only the
            // latest task, so earlier ones are not cancelled here.
            videoLoadAsyncTask.cancel(true);
        }
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    private void getDownloadData() {
        // The storage directory File turns into its absolute path followed by /GiMei/.
        String path = Environment.getExternalStorageDirectory() + "/GiMei/";
        // A new task is built on every call, since an AsyncTask can execute only once.
        videoLoadAsyncTask = new VideoLoadAsyncTask(path);
        videoLoadAsyncTask.execute();
    }

    private void registerUpdataReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sydera.gimeiwallper.UPDATE_DOWNLOAD");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getDownloadData();
                // Uses a shorter 1-second delay than the manual refresh. setRefreshing(false) is
                // harmless when no spinner is showing.
                handler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000L);
            }
        };
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }
}
