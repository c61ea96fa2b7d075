/*
 * Shows an update prompt as a translucent full-screen overlay around a 258 by 450 dp card inflated
 * from dialog_update. setData fills in the version line and the first update note and builds the
 * button row from the force flag. Tapping update leads to downloadApk, which swaps the buttons for
 * the ForceProgress bar and routes progress through handler to that bar; on success it installs
 * the downloaded file and finishes the activity. The Activity passed to setData is used for
 * permission checks, the settings screen, the download manager and finishing.
 */
package com.sydera.gimeiwallper.model_comment.view_version;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_comment.utils_http.down.HttpDownloadManager;
import com.sydera.gimeiwallper.model_comment.utils_install.InstallApk;
import com.sydera.gimeiwallper.model_comment.utils_permission.PermissionUtils;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;
import com.sydera.gimeiwallper.model_data.about_version.VersionData;

import java.util.List;

public class VersionDialogView extends FrameLayout{

    private TextView versionName;
    private TextView versionTag;
    private RelativeLayout submit;
    private ForceProgress progress;
    private View root;
    private Context context;
    /**
     * Set only by setData; if it is null, the download callbacks end the process with System.exit
     * instead of finishing an activity.
     */
    private Activity act;

    public VersionDialogView(@NonNull Context context) {
        this(context, null);
    }

    public VersionDialogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VersionDialogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);

        versionName = (TextView) root.findViewById(R.id.dialog_version_name);
        versionTag = (TextView) root.findViewById(R.id.dialog_version_content);
        submit = (RelativeLayout) root.findViewById(R.id.dialog_version_submit);
        progress = (ForceProgress) root.findViewById(R.id.dialog_version_progress);

        LayoutParams params = new LayoutParams(ScreenUtils.dip2px(context, 258), ScreenUtils.dip2px(context, 450));
        params.gravity = Gravity.CENTER;
        // Alpha 104 of 255 darkens whatever lies behind the card.
        setBackgroundColor(Color.argb(104, 0, 0, 0));
        addView(root, params);
    }

    public void setData(VersionData data, Activity act) {
        this.act = act;
        versionName.setText(String.format(context.getResources().getString(R.string.version_name), data.version));
        // update_info needs at least one entry; only the first is shown, and an empty array
        // throws.
        versionTag.setText(data.update_info[0]);
        // Only force == 1 gives the single centred update button; every other value, including 2
        // or a negative, gets the cancel-and-update row.
        switch (data.force) {
            case 1:
                addSubmit(true, data);
                break;
            default:
                addSubmit(false, data);
                break;
        }
    }

    /**
     * Buttons are appended to submit on each call, so setData is meant to run once per view.
     */
    private void addSubmit(boolean isForce, VersionData data) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (isForce) {
            TextView btnForce = new TextView(context);
            btnForce.setText(context.getResources().getText(R.string.version_submit));
            btnForce.setTextColor(context.getResources().getColor(R.color.color_00132a));
            btnForce.setBackgroundResource(R.drawable.rectangle_corners_5097f3_5);
            btnForce.setPadding(20, 5, 20, 5);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // The forced layout has no cancel button, no dismiss on tapping the card and no
            // permission check before downloading.
            submit.addView(btnForce, params);
            btnForce.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadApk(data);
                }
            });
        } else {
            RelativeLayout.LayoutParams paramsCancel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            TextView btnCancel = new TextView(context);
            btnCancel.setText(context.getResources().getText(R.string.version_submit_cancel));
            btnCancel.setTextColor(context.getResources().getColor(R.color.color_5097f3));
            btnCancel.setBackgroundResource(R.drawable.rectangle_corners_null_5);
            btnCancel.setPadding(20, 5, 20, 5);
            paramsCancel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsCancel.addRule(RelativeLayout.CENTER_VERTICAL);
            submit.addView(btnCancel, paramsCancel);

            RelativeLayout.LayoutParams paramsForce = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            TextView btnForce = new TextView(context);
            btnForce.setText(context.getResources().getText(R.string.version_submit));
            btnForce.setTextColor(context.getResources().getColor(R.color.color_00132a));
            btnForce.setBackgroundResource(R.drawable.rectangle_corners_5097f3_5);
            btnForce.setPadding(20, 5, 20, 5);
            paramsForce.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsForce.addRule(RelativeLayout.CENTER_VERTICAL);
            submit.addView(btnForce, paramsForce);

            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the whole overlay, not just the card; nothing is removed, so it can be
                    // made visible again.
                    setVisibility(GONE);
                }
            });
            btnForce.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If any of the three storage and phone-state permissions is denied, the user
                    // is sent to this app's system settings page instead of downloading; request
                    // code 55555 comes back to the activity's onActivityResult.
                    List<String> permissLess = PermissionUtils.findDeniedPermissions(act, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (permissLess != null && permissLess.size() > 0) {
                        Toast.makeText(act, "抖音美女视频需要获取您的手机相应权限", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", act.getPackageName(), null);
                        intent.setData(uri);
                        act.startActivityForResult(intent, 55555);
                    } else {
                        downloadApk(data);
                    }
                }
            });
            // root is the card itself, so in the optional layout any tap on the card that a child
            // does not consume closes the overlay.
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(GONE);
                }
            });
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 0xeee carries the percentage in arg1; routing it through the handler makes
            // setProgress run on the handler's thread.
            if (msg.what == 0xeee) {
                progress.setProgress(msg.arg1);
            }
        }
    };

    private void downloadApk(final VersionData data) {
        // The button row and the progress bar share one slot: one is hidden as the other appears,
        // and onFailure swaps them back.
        submit.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        HttpDownloadManager manager = new HttpDownloadManager(act);
        manager.setDownloadListener(new HttpDownloadManager.ProgressDownloadListener() {
            @Override
            public void onProgress(long totalSize, long doneSize) {
                // The percentage is computed as a float and then truncated: 512 of 2048 bytes
                // gives 0.25 * 100 = 25. A totalSize of 0 gives NaN, cast to 0, when doneSize is
                // 0, and Infinity, cast to Integer.MAX_VALUE, otherwise.
                int number = ((int) ((float) doneSize / totalSize * 100));
                // The system notification is posted only when force is exactly 0, so other
                // non-forced values show progress only in the bar.
                if (data.force == 0) {
                    DownloadNotification.notify(context, number + "%", number);
                }
                Message message = new Message();
                message.what = 0xeee;
                message.arg1 = number;
                handler.sendMessage(message);
            }

            @Override
            public void onSucceed(String savePath) {
                DownloadNotification.cancel(context);
                InstallApk.installApk(context, savePath);
                progress.setVisibility(GONE);
                // After handing off to the installer the app leaves: the activity finishes, or the
                // whole process exits if no activity was given.
                if (act == null) {
                    System.exit(0);
                } else {
                    act.finish();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progress.setVisibility(GONE);
                submit.setVisibility(VISIBLE);
                // Failure also leaves the screen, and the notification is cancelled only in the
                // activity branch.
                if (act == null) {
                    System.exit(0);
                } else {
                    act.finish();
                    setVisibility(View.GONE);
                    DownloadNotification.cancel(context);
                }
            }
        });
        manager.startDownload(data.down_url, data.version, data.md5);
    }

}
