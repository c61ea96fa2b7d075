/*
 * Lists the device's videos from the MediaStore in a three-column grid, never in check mode.
 * initData queries on a background thread and looks up each row's thumbnail path. It keeps rows
 * with positive duration and size whose file FileUtils reports present and whose title plus size
 * has not been kept already. It then posts the list to the main-thread handler as message 1. The
 * handler reverses the list, binds it with type 1 so taps carry the whole list to the detail
 * screen, and toggles the no-data view. A pull to refresh reruns the scan and hides the spinner
 * after a fixed 3 seconds. An UPDATE_DOWNLOAD broadcast reruns the scan without the spinner.
 */
package com.sydera.gimeiwallper.model_local.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_local.adapter.LocalVideoAdapter;
import com.sydera.gimeiwallper.model_local.bean.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyLocalFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private LocalVideoAdapter localVideoAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the latest scan result from the handler. The adapter keeps this same list object.
     */
    private List<VideoInfo> localList = new ArrayList<>();
    private BroadcastReceiver broadcastReceiver;
    private static final int REFRESH_COMPLETE = 2019;
    private RelativeLayout relaNoData;
    /**
     * Bound to the constructing thread's Looper, so message 1 from the scan thread is handled on
     * the main thread, where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each scan fills its own list and hands it over here, so overlapping scans
                    // never share one list and each list is reversed exactly once.
                    localList = (List<VideoInfo>) msg.obj;
                    // A null result is skipped, and the previous list stays on screen.
                    if (localList != null) {
                        // Reversing in place flips the provider's row order: rows A, B, C show as
                        // C, B, A.
                        Collections.reverse(localList);
                        // Type 1 makes the adapter put this list into the detail Intent on a tap.
                        localVideoAdapter.setData(localList, 1);
                        if (localList.size() == 0) {
                            relaNoData.setVisibility(View.VISIBLE);
                        } else {
                            relaNoData.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Only stops the spinner. The list itself changes when message 1 arrives.
                case REFRESH_COMPLETE:
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_local, container, false);
    }

    @Override
    public void initView(View rootView) {
        registerUpdataReceiver();
        relaNoData = (RelativeLayout) rootView.findViewById(R.id.relaNoData);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        localVideoAdapter = new LocalVideoAdapter(getActivity());
        // Always 0, so taps here open the detail screen instead of selecting.
        localVideoAdapter.setIsShowCheck(0);
        SmartRecyclerAdapter smartRecyclerAdapter = new SmartRecyclerAdapter(localVideoAdapter);
        recyclerView.setAdapter(smartRecyclerAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_999999, R.color.color_999999, R.color.color_999999,
                R.color.color_999999, R.color.color_999999);
    }

    @Override
    public void initData() {
        // Filled on the worker thread only; the list the adapter shows is replaced on the main thread.
        final List<VideoInfo> scanList = new ArrayList<>();
        // Starts a new thread on every call, so a refresh and a broadcast can scan at the same
        // time. Each scan posts its own list, and the one that finishes last is what stays shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With storage not mounted, nothing is posted and the grid keeps its current list.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Cursor cursor = null;
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    // A null projection returns all columns, and a null sort order leaves the row
                    // order to the provider. The fragment's context is used, since getActivity() is
                    // null once the user has left the screen.
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        // On an empty cursor, isAfterLast is true right away, so the loop never
                        // runs and an empty list is posted, which shows the no-data view.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            // getColumnIndexOrThrow throws IllegalArgumentException if a column is
                            // missing from the all-columns result.
                            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                            // Duration is read with getInt and widened to long. Width and height
                            // are used only in the log line below.
                            long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                            int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                            int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                            int image_id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                            // A second query for each video asks the thumbnails table for rows
                            // whose VIDEO_ID equals this video's _ID, passed as a selection
                            // argument.
                            String[] thumbColumns = new String[]{MediaStore.Video.Thumbnails.DATA,
                                    MediaStore.Video.Thumbnails.VIDEO_ID};
                            String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
                            String[] selectionArgs = new String[]{image_id + ""};
                            Cursor thumbCursor = context.getContentResolver().query(
                                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                                    selection, selectionArgs, null);
                            // Stays empty when the video has no thumbnail row. The thumbnail
                            // cursor is closed whether or not it had a row.
                            String uri_thumb = "";
                            if (thumbCursor != null && thumbCursor.moveToFirst()) {
                                uri_thumb = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                            }
                            if (thumbCursor != null) {
                                thumbCursor.close();
                            }
                            LogUtils.i("video_type", "---" + name + "---" + width + ":" + height);
                            // A row is skipped if duration or size is zero or less, if an earlier
                            // kept row has the same title and size, or if FileUtils.fileIsExists
                            // reports false. For example, two files titled clip, each 2048 bytes,
                            // in different folders: only the first one is kept.
                            if (duration > 0 && size > 0 && !isExist(scanList, name, size) && FileUtils.fileIsExists(path)) {
                                VideoInfo videoInfo = new VideoInfo();
                                // Only path, size, title, duration and thumbnail are set. id, date
                                // and resolution keep their zero or null defaults.
                                videoInfo.path = path;
                                videoInfo.size = size;
                                videoInfo.fileName = name;
                                videoInfo.duration = duration;
                                videoInfo.videoImg = uri_thumb;
                                scanList.add(videoInfo);
                            }
                            cursor.moveToNext();
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // obtainMessage puts scanList in obj, and sendToTarget queues it on the
                        // handler's thread. Nothing is posted when the video query returns a null
                        // cursor.
                        handler.obtainMessage(1, scanList).sendToTarget();
                    }
                }
            }
        }).start();
    }

    /**
     * Walks every kept row, matching on both title and size. Each check costs time linear in the
     * kept list, so a whole scan does quadratic comparisons.
     */
    private boolean isExist(List<VideoInfo> list, String name, long filesize) {
        boolean isExist = false;
        for (int i = 0; i < list.size(); i++) {
            VideoInfo videoInfo = list.get(i);
            if (videoInfo.fileName.equals(name) && videoInfo.size == filesize) {
                isExist = true;
            }
        }
        return isExist;
    }

    @Override
    public void onRefresh() {
        // Rescans at once. The spinner stops after 3 seconds whether or not the scan has posted
        // its list.
        initData();
        handler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 3000L);
    }

    private void registerUpdataReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sydera.gimeiwallper.UPDATE_DOWNLOAD");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initData();
            }
        };
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            // Unregistered from the same activity the receiver was registered on in initView.
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }
}
