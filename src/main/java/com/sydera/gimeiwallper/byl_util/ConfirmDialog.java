/*
 * A two-button confirmation dialog whose OK action depends on type and on which screen created it.
 * With type 0 it deletes the downloaded file at videoPath and broadcasts a download-list update;
 * otherwise, chosen by the context's class, it clears the wallpaper, logs the user out, or sets
 * videoPath as the ringtone. Callers set type and videoPath before OK is pressed, and setTitle and
 * setContent need the views found in onCreate. Both buttons dismiss the dialog.
 */
package com.sydera.gimeiwallper.byl_util;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_data.about_rxbus.ExchangeDataTag;
import com.sydera.gimeiwallper.model_data.about_rxbus.RxBusExchangeData;
import com.sydera.gimeiwallper.model_home.activity.HomeActivity;
import com.sydera.gimeiwallper.model_mine.more_set.activity.FunctionSwitchActivity;
import com.sydera.gimeiwallper.model_mine.more_set.activity.MoreSetActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private TextView txtTitle, txtContent;
    /**
     * Starts at -1, so a caller that never calls setType gets the context-based branch, not the
     * delete branch.
     */
    private int type=-1;
    private String videoPath;
    public ConfirmDialog(@NonNull Context context) {
        this(context, R.style.recommend_isntall_style);
    }

    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Must be requested before any content is set, which happens later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog_layout);
        initView();
    }

    private void initView() {
        txtTitle = findViewById(R.id.txtTitle);
        txtContent = findViewById(R.id.txtContent);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
    }

    public void setType(int type){
        this.type=type;
    }

    /**
     * txtTitle is only looked up in onCreate, so call this after the dialog has been shown; the
     * same holds for setContent.
     */
    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void setContent(String content) {
        txtContent.setText(content);
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnOk:
                if (type==0){
                   // An empty or null path skips both the delete and the update broadcast.
                   if (!TextUtils.isEmpty(videoPath)) {
                       //删除本地文件
                       FileUtils.deleteFile(videoPath);
                       //更新已下载
                       sendBroadcastUpdate();
                   }
                }else{
                    // The branch is chosen by the runtime class of the context given to the
                    // constructor.
                    if (context instanceof HomeActivity || context instanceof FunctionSwitchActivity){
                        AndroidUtil.clearWallpaper(context);
                    }else if (context instanceof MoreSetActivity){
                        // Clears the same four keys LoginDialog writes on login, posts the
                        // user-info event, then closes the settings screen.
                        SharedPreferencesUtils.setStringDate("user_token","");
                        SharedPreferencesUtils.setStringDate("user_id","");
                        SharedPreferencesUtils.setStringDate("user_head","");
                        SharedPreferencesUtils.setStringDate("user_name","");
                        RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.UPDATE_USER_INFO,""));
                        ((MoreSetActivity)context).finish();
                    }else {
                        setRing();
                    }
                }
                dismiss();
                break;
        }
    }

    /**
     * 更新已下载
     */
    private void sendBroadcastUpdate() {
        Intent intent = new Intent();
        // Any receiver registered for this action is told that the downloaded files changed.
        intent.setAction("com.sydera.gimeiwallper.UPDATE_DOWNLOAD");
        context.sendBroadcast(intent);
    }

    private void setRing() {
        // On releases below Android M this method does nothing.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
            // Changing the default ringtone needs WRITE_SETTINGS; without it the user is sent to
            // the system page to grant it for this package and nothing is set.
            if (!Settings.System.canWrite(context)){
                ShowToastUtils.showShort(context,"需要开启权限才能设置哦");
                String packgename=context.getPackageName();
                Intent in=new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:"+packgename));
                // NEW_TASK lets this start even when the context is not an activity.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(in);
            }else{
                if (videoPath.length() > 0) {
                    File file = new File(videoPath);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, file.getName());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp4");
                    // These flags mark the entry as a ringtone only, not a notification, alarm or
                    // music track.
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // MediaStore takes no file path: the file is copied in
                        values.remove(MediaStore.MediaColumns.DATA);
                        // On Q and later the entry is placed in the shared Ringtones folder
                        // instead of pointing at the file's own path.
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
                    }
                    // The content URI is chosen from the file path: internal storage for internal
                    // paths, external otherwise.
                    Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                            android.os.FileUtils.copy(in, out);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The inserted entry's URI becomes the system default phone ringtone.
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                }
               ShowToastUtils.showShort(context,"设置成功");
            }
        }
    }
}
