/*
 * Update prompt that lists release notes, downloads the new APK when the update button is tapped
 * and shows its progress. Once the dialog is shown, setData fills in title, version and notes, and
 * hides the close button for forced updates. downloadApk then reads the URL, version and checksum
 * from the stored VersionData. Progress reaches the views through handler. Success installs the
 * APK and failure restores the button, and both then finish the owning activity.
 */
package com.sydera.gimeiwallper.byl_util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.SmartRecyclerAdapter;
import com.sydera.gimeiwallper.model_comment.utils_http.down.HttpDownloadManager;
import com.sydera.gimeiwallper.model_comment.utils_install.InstallApk;
import com.sydera.gimeiwallper.model_comment.view_version.DownloadNotification;
import com.sydera.gimeiwallper.model_data.about_version.VersionData;
import com.sydera.gimeiwallper.model_home.adapter.VersionAdapter;

public class UpdateProgressDialog extends Dialog implements View.OnClickListener {

    private Activity context;
    private TextView txtTitle, txtProgress, txtVersion;
    private ProgressBar progressBar;
    private ImageView imgClose, imgUpdate;
    private RelativeLayout relaProgress, relaBg;
    private RecyclerView recyclerView;
    private VersionAdapter versionAdapter;
    /**
     * Set by setData. downloadApk reads force, down_url, version and md5 from it, so setData has
     * to run before the update button is tapped.
     */
    private VersionData versionData;

    public UpdateProgressDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public UpdateProgressDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_progress_dialog);
        initView();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        relaProgress = findViewById(R.id.relaProgress);
        imgUpdate = findViewById(R.id.imgUpdate);
        txtVersion = findViewById(R.id.txtVersion);
        txtTitle = findViewById(R.id.txtTitle);
        progressBar = findViewById(R.id.progressBar);
        txtProgress = findViewById(R.id.txtProgress);
        relaBg = findViewById(R.id.relaBg);
        imgClose = findViewById(R.id.imgClose);

        imgClose.setOnClickListener(this);
        imgUpdate.setOnClickListener(this);

        // The panel is the window width minus a 50dp margin, and its height is five quarters of
        // that width. Example: a 1080px window with a 150px margin gives 930 wide and 930/4*5 =
        // 1160 high, because the integer division runs first.
        int widthWindow = AndroidUtil.getWindowWidth(context) - AndroidUtil.dip2px(context, 50);
        int heightView = (widthWindow / 4) * 5;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widthWindow,
                heightView);
        relaBg.setLayoutParams(lp);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.imgUpdate:
                downloadApk();
                break;
        }
    }

    /**
     * Uses views found in initView, so it must be called after onCreate, that is, after the dialog
     * is shown.
     */
    public void setData(VersionData data) {
        versionData = data;
        txtTitle.setText("发现新版本");
        txtVersion.setText(data.version);
        // force 1 removes the close button, leaving the update button as the only control.
        if (data.force == 1){
            imgClose.setVisibility(View.GONE);
        }else {
            imgClose.setVisibility(View.VISIBLE);
        }
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        versionAdapter = new VersionAdapter(context);
        SmartRecyclerAdapter smartAdapter = new SmartRecyclerAdapter(versionAdapter);
        recyclerView.setAdapter(smartAdapter);
        // Notes are handed to VersionAdapter only after the wrapping SmartRecyclerAdapter is
        // attached to the list.
        versionAdapter.setData(data.update_info);
    }

    private void downloadApk() {
        imgUpdate.setVisibility(View.GONE);
        relaProgress.setVisibility(View.VISIBLE);
        HttpDownloadManager httpDownloadManager = new HttpDownloadManager(context);

        httpDownloadManager.setDownloadListener(new HttpDownloadManager.ProgressDownloadListener() {

            @Override
            public void onProgress(long total, long read) {
                // Example: read 512 of total 2048 gives 25. If total is 0, the float division
                // yields NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                int pro = (int) (((float) read / total) * 100);
                // The system notification is updated only when force is 0. Forced updates show
                // progress only inside the dialog.
                if (versionData.force == 0){
                    DownloadNotification.notify(context, pro + "%", pro);
                }
                // Progress goes through handler so that the view changes run on the handler's
                // thread, whichever thread calls onProgress. The what value must match the check
                // in handleMessage.
                Message msg = new Message();
                msg.what = 3822;
                msg.arg1 = pro;
                handler.sendMessage(msg);
            }

            @Override
            public void onSucceed(String path) {
                // The notification is removed before installation starts. The activity is then
                // finished, or the process exits if no activity is held.
                DownloadNotification.cancel(context);
                InstallApk.installApk(context,path);
                relaProgress.setVisibility(View.VISIBLE);
                if (context == null) {
                    System.exit(0);
                }else {
                    context.finish();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // The update button comes back, but the activity is still finished right after.
                // The notification is cancelled only in the non-null branch.
                relaProgress.setVisibility(View.GONE);
                imgUpdate.setVisibility(View.VISIBLE);
                if (context == null) {
                    System.exit(0);
                }else {
                    context.finish();
                    DownloadNotification.cancel(context);
                }
            }
        });
        httpDownloadManager.startDownload(versionData.down_url, versionData.version, versionData.md5);
    }

    /**
     * Shows the same progress views that downloadApk switches on, for callers that drive progress
     * themselves.
     */
    public void setShowProgress() {
        relaProgress.setVisibility(View.VISIBLE);
        imgUpdate.setVisibility(View.GONE);
    }

    public void setMaxProgress(int max){
        progressBar.setMax(max);
    }

    public void setUpdateProgress(int progress){
        progressBar.setProgress(progress);
    }

    public void setTextProgress(String progress){
        txtProgress.setText(progress);
    }

    // 在主线程刷新下载进度
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs the dialog,
        // and this method runs there. Messages with any other what value are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3822){
                setUpdateProgress(msg.arg1);
                setTextProgress(msg.arg1+"%");
            }
        }
    };


}
