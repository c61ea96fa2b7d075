/*
 * Queues an APK download with Android's system download service and cancels such a download by its
 * id. The Context given to the constructor is used by both calls: it locates the app's external
 * files directory and fetches the service. download returns the id the service assigns, and
 * clearCurrentTask needs that id later.
 */
package com.sydera.gimeiwallper.model_comment.utils_download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownloadManager {

    private Context mContext;

    public DownloadManager(Context context){
        this.mContext = context;
    }

    /**
     * 下载文件
     */
    public long  download(String  url ,String fileName,String description){

        // The result stays 0 when the URL is null or empty, so 0 tells the caller that nothing was
        // queued.
        long downloadId = 0;

        if (null==url || url.isEmpty()){
            return  downloadId;
        }
        Uri uri = Uri.parse(url);
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(uri);
        //仅允许在WIFI网络下下载
        request.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_WIFI);
        //下载中及完成后在通知栏显示
        request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS,fileName);
        request.setTitle(fileName);  //设置通知栏上的 标题
        request.setDescription(description);  // 设置 通知栏上的 下载信息描述
        request.setMimeType("application/vnd.android.package-archive");
        android.app.DownloadManager downloadManager = (android.app.DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once, and the system service performs the transfer.
        downloadId = downloadManager.enqueue(request);  //存进downloadService进行下载  返回下载id
        return  downloadId;
    }

    /**
     * 清空下载任务
     */
    public void  clearCurrentTask(long  downloadId){
        android.app.DownloadManager downloadManager = (android.app.DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // An IllegalArgumentException here is printed and swallowed, so the caller gets no
            // sign of failure.
            downloadManager.remove(downloadId);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }


}
