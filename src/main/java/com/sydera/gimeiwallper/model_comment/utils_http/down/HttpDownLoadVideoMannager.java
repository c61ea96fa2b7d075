/*
 * Downloads a video into an .mp4 file under ROOT_DIR and reports progress, success and failure to
 * a ProgressDownloadListener. startDownload builds a one-off OkHttp client whose network
 * interceptor wraps each response body in ProgressResponseBody. It then builds a Retrofit instance
 * whose callbacks run on AsyncTask's thread pool, and the body is copied to disk there. Success
 * and failure reach the listener through mainHandler, while progress calls go straight from the
 * interceptor's listener. startDownload sets fileRoot and file and the callbacks read them, so
 * each call replaces them.
 */
package com.sydera.gimeiwallper.model_comment.utils_http.down;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sydera.gimeiwallper.byl_util.StringUtils;
import com.sydera.gimeiwallper.model_comment.utils_http.ApiService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 *<p>Retrofit下载工具类
 */

public class HttpDownLoadVideoMannager {

    private Activity activity;

    private ApiService api;

    private String TAG = HttpDownLoadVideoMannager.class.getSimpleName();

    private ProgressDownloadListener downloadListener;

    private File fileRoot;

    private File  file;

    /** The listener hears the result on the main thread, where the callers touch their views. */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public  static  String  ROOT_DIR  = Environment.getExternalStorageDirectory().getPath()+"/GiMei/";

    public  HttpDownLoadVideoMannager(Activity act){

        this.activity = act;
    }


    public  void  startDownload(final String videoUrl){

        // mkdir creates only the last directory level and its result is not checked; if it fails,
        // opening the output file fails later and ends in onFailure.
        fileRoot = new File(ROOT_DIR);

        if ( !fileRoot.exists()  ){

            fileRoot.mkdir();
        }
        String  urlWithoutQuery  = videoUrl.split("\\?")[0];

        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(urlWithoutQuery+"/");

        OkHttpClient okHttpClient = new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Response orginalResponse = chain.proceed(chain.request());

                //包装响应体并返回
                return orginalResponse.newBuilder().body(new ProgressResponseBody(orginalResponse.body(), new ProgressListener() {
                    @Override
                    public void onProgress(long progress, long total, boolean done) {

                        if (downloadListener!=null){

                            // The wrapped body's counters are forwarded with total first, matching
                            // ProgressDownloadListener's order.
                            downloadListener.onProgress(total,progress);
                        }
                    }
                })).build();
            }
        }).build();

        // The answer is handled on a worker thread, so the body is copied to the file off the UI thread.
        Retrofit retrofit = builder.client(okHttpClient).callbackExecutor(AsyncTask.THREAD_POOL_EXECUTOR).build();

        api = retrofit.create(ApiService.class);

        try {
            // Any exception from building the name only shows a Toast, and the download still
            // proceeds. Toast.makeText needs a Looper thread, so this path needs startDownload to
            // be called on a thread such as the main thread.
            file = new File(fileRoot,StringUtils.splitString(videoUrl)+".mp4");

        }catch (Exception e){

            Toast.makeText(activity,"请设置手机的读写权限",Toast.LENGTH_SHORT).show();
        }

        Call<ResponseBody> call =  api.downLoad(videoUrl);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                FileOutputStream fileOutputStream = null;

                try{

                    InputStream is =  response.body().byteStream();

                    // The path is rebuilt from videoUrl, and any earlier file with that name is
                    // removed before writing.
                    file = new File(fileRoot,StringUtils.splitString(videoUrl)+".mp4");
                    if (file.exists()){
                        file.delete();
                    }

                    fileOutputStream = new FileOutputStream(file);
                    BufferedInputStream  bis = new BufferedInputStream(is);

                    // The body is copied in 1 KB chunks, with a flush after each write.
                    byte[] buffer = new byte[1024];
                    int len ;
                    while ((len = bis.read(buffer))!=-1){

                        fileOutputStream.write(buffer,0,len);
                        fileOutputStream.flush();
                    }

                    fileOutputStream.close();
                    bis.close();
                    is.close();

                    // The path is captured in a final local so the posted Runnable can use it on
                    // the main thread.
                    final String path = file.getAbsolutePath();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadListener != null) {
                                downloadListener.onSucceed(path);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    // a failed read or write leaves the file and the connection open: close them
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException ignored) {
                    }
                    if (response.body() != null) {
                        response.body().close();
                    }
                    // A partly written file is removed before the failure is reported.
                    if (file!=null && file.exists()){
                        file.delete();
                    }

                    postFailure(e);

                }

                Log.e(TAG,"success");

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // This runs when no usable response arrived; any file already at that path is
                // deleted too.
                if (file!=null && file.exists()){
                    file.delete();
                }
                Log.e(TAG,"failure");

                postFailure(t);
            }
        });

    }

    /** Hands a failure to the listener on the main thread. */
    private void postFailure(final Throwable error) {
        // Posting keeps onFailure on the main thread, whether the failure came from onResponse or
        // from onFailure.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onFailure(error);
                }
            }
        });
    }

    public void  setDownloadListener(ProgressDownloadListener downloadListener){

        this.downloadListener = downloadListener;
    }


    /**
     * 下载监听接口
     */
    public interface  ProgressDownloadListener {
     void  onProgress(long  total , long  current);

     void  onSucceed(String  filePath);

     void  onFailure(Throwable  error);
    }

}
