/*
 * Scans a folder tree in the background for video files and publishes the result through the
 * static MyVideoList.list. doInBackground clears its own list, walks the tree from the constructor
 * path with getVideoFile, and reverses the discovery order. It then copies the result into the
 * shared list; the UI-thread callbacks add nothing.
 */
package com.sydera.gimeiwallper.model_local;

import android.os.AsyncTask;

import com.sydera.gimeiwallper.model_local.bean.VideoInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 异步任务，获取文件夹下的所有视频路径  ----- 本地视频所有的视频
 */

public class VideoLoadAsyncTask extends AsyncTask<Void,Integer,List<VideoInfo>> {
    private List<VideoInfo> list = new ArrayList<>();
    private String path = "";

    public VideoLoadAsyncTask(String path) {
        this.path = path;
    }

    /**
     * 获取文件夹下的所有文件路径
     *
     * @param list
     * @param file
     * @return
     */
    public static List<VideoInfo> getVideoFile(final List<VideoInfo> list, File file) {

        // listFiles serves only to visit each entry: its returned array is ignored, and results
        // build up in list. A name ending in "_xmsp" or "mp4", e.g. "a.mp4", becomes an entry.
        // Other directories, e.g. "Movies", are searched recursively, and other files are skipped.
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // 文件名
                String fileName = file.getName();

                if (!fileName.endsWith("_xmsp") && !fileName.endsWith("mp4")) {
                    //判断是不是文件夹 是的话------递归
                    if (file.isDirectory()) {
                        getVideoFile(list, file);

                    }
                } else {
                    //获取所有视频文件
                    VideoInfo videoInfo = new VideoInfo();
                    long usableSpace = file.getUsableSpace();
                    videoInfo.path = file.getAbsolutePath();
                    //加入数据源
                    list.add(videoInfo);
                    return true;
                }

                return false;
            }
        });

        return list;
    }


    @Override
    protected List<VideoInfo> doInBackground(Void... voids) {
        // If the path doesn't exist or isn't a directory, listFiles returns null without calling
        // the filter, and both lists end empty.
        File baseFile = new File(path);
        //清空数据
        list.clear();
        getVideoFile(list, baseFile);
        //本地视频数据
        MyVideoList.list.clear();
        Collections.reverse(list);
        MyVideoList.list.addAll(list);
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the shared list
        // is where the result is read.
        cancel(true);
        return list;
    }

    @Override
    protected void onPostExecute(List<VideoInfo> videoInfos) {
        super.onPostExecute(videoInfos);

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
}
