/*
 * Bound download service. A caller gets the service through DownLoadBinder, then calls
 * startDownLoad, which checks the storage folder and enqueues an OkHttp request. The body is
 * streamed to a temporary file and renamed into place. Every outcome, including early failures, is
 * reported only by a broadcast limited to this app's package.
 */
package com.sydera.gimeiwallper.byl_service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Bound service that downloads a video to FileUtils.SDPATH + StringUtils.splitString(url) + ".mp4"
 * on OkHttp's background thread. The outcome is broadcast with action
 * "RecommendPlayerListFragment" and extra "state": "success" (with "downPath", the file),
 * "file" when the storage folder can't be written, or "fail".
 */
public class BaseDownLoadService extends Service {
    /**
     * Receivers must register for this action string to hear download results.
     */
    public static final String ACTION_DOWN_STATE = "RecommendPlayerListFragment";
    /**
     * The binder returns the service object itself, so callers in the same process call
     * startDownLoad directly.
     */
    private final DownLoadBinder binder = new DownLoadBinder();
    /**
     * One client is reused for every download made by this service.
     */
    private final OkHttpClient client = new OkHttpClient();

    public class DownLoadBinder extends Binder {
        public BaseDownLoadService getService() {
            return BaseDownLoadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void startDownLoad(String url) {
        File dir = new File(FileUtils.SDPATH);
        // Any of three failures sends "file": no write permission, a folder that neither exists
        // nor can be created, or a folder that cannot be written.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
            sendState("file", null);
            return;
        }
        // The file name comes only from the URL, so downloading the same URL again replaces the
        // earlier file.
        final String downPath = FileUtils.SDPATH + StringUtils.splitString(url) + ".mp4";
        Request request;
        try {
            // OkHttp rejects malformed or non-HTTP URLs here with IllegalArgumentException, which
            // is reported as "fail" before any request is made.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            sendState("fail", null);
            return;
        }
        // Returns at once. The callbacks below run on an OkHttp worker thread, so broadcasts are
        // sent from there.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendState("fail", null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Written under a temporary name first, so a half-written file is never taken
                // for a finished download.
                File temp = new File(downPath + ".tmp");
                try (ResponseBody body = response.body()) {
                    // A non-2xx status counts as failure, even though the server answered.
                    if (!response.isSuccessful() || body == null) {
                        sendState("fail", null);
                        return;
                    }
                    // Both streams close when the copy loop ends or throws, before the rename is
                    // attempted.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    File file = new File(downPath);
                    // Any old file is removed first, because File.renameTo may not replace an
                    // existing target.
                    if (file.exists()) {
                        file.delete();
                    }
                    // A failed rename becomes an IOException, so it takes the same cleanup path as
                    // a failed copy.
                    if (!temp.renameTo(file)) {
                        throw new IOException("rename failed: " + downPath);
                    }
                    sendState("success", downPath);
                } catch (IOException e) {
                    // The partial temporary file is removed, so only complete downloads ever carry
                    // the final name.
                    temp.delete();
                    sendState("fail", null);
                }
            }
        });
    }

    private void sendState(String state, String downPath) {
        Intent intent = new Intent(ACTION_DOWN_STATE);
        // Limiting the broadcast to this package keeps other apps from receiving it.
        intent.setPackage(getPackageName());
        intent.putExtra("state", state);
        // On every outcome except "success", downPath is null.
        intent.putExtra("downPath", downPath);
        sendBroadcast(intent);
    }
}
