/*
 * Previews a video wallpaper and controls it. It loops the video passed in the intent and shows
 * the power-saving and sound states from SharedPreferences, and the user can toggle both. Each
 * toggle writes the preference, then sends a broadcast with the new value under an action chosen
 * by WallUtil.isAvilible. The lifecycle methods pause, resume and release the player, and resume
 * reapplies the saved sound setting.
 */
package com.sydera.gimeiwallper;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.WallUtil;
import com.sydera.gimeiwallper.model_comment.utils_volume.VolumeManager;
import com.sydera.gimeiwallper.model_home.activity.HomeActivity;

public class WallPaperPrewActivity extends BaseFullActivity implements View.OnClickListener {
    private ImageView imgVolume;
    private IjkVideoView ijkVideoView;
    private TextView txtSavePower;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_wall_paper_prew);
    }

    @Override
    public void initView() {
        ijkVideoView = findViewById(R.id.ijkVideoView);
        txtSavePower = findViewById(R.id.txtSavePower);
        imgVolume = findViewById(R.id.imgVolume);
        findViewById(R.id.imgClose).setOnClickListener(this);
        findViewById(R.id.btnSavePower).setOnClickListener(this);
        findViewById(R.id.btnCloseWallpaper).setOnClickListener(this);
        findViewById(R.id.imgGoApp).setOnClickListener(this);
        imgVolume.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The "fileName" extra goes to the player as its URL; if the extra is missing, path is
        // null.
        String path = getIntent().getStringExtra("fileName");
        ijkVideoView.setUrl(path);
        ijkVideoView.setLooping(true);
        ijkVideoView.setScreenScale(3);
        ijkVideoView.start();
        if (SharedPreferencesUtils.getBooleanDate("video_power_saving")) {
            txtSavePower.setText(R.string.txt_close_power_save);
        } else {
            txtSavePower.setText(R.string.txt_open_power_save);
        }

        //声音
        if (SharedPreferencesUtils.getIntDate("desktop_video_sound") == 0) {
            imgVolume.setSelected(false);
            ijkVideoView.setVolume(0, 0);
        } else {
            imgVolume.setSelected(true);
            VolumeManager.getInstance(this).OpenVolume();
            ijkVideoView.setVolume(1, 1);
        }
    }

    @Override
    public void onClick(View view) {
        // This one Intent serves both the save-power broadcast and the HomeActivity launch; the
        // volume branch builds a new one.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btnCloseWallpaper:
                AndroidUtil.clearWallpaper(this);
                finish();
                break;
            case R.id.btnSavePower:
            //省电
            if (SharedPreferencesUtils.getBooleanDate("video_power_saving")) {
                txtSavePower.setText(R.string.txt_open_power_save);
                SharedPreferencesUtils.setBooleanDate("video_power_saving", false);
            } else {
                SharedPreferencesUtils.setBooleanDate("video_power_saving", true);
                txtSavePower.setText(R.string.txt_close_power_save);
            }
            if (WallUtil.isAvilible(this)) {
                intent.setAction("com.dordario.plug");
            } else {
                intent.setAction("com.sydera.gimeiwallper");
            }
            intent.putExtra("action", "save_power");
            // The flag is read back after it is written, so the broadcast carries the new value.
            intent.putExtra("video_power_save", SharedPreferencesUtils.getBooleanDate("video_power_saving"));
            sendBroadcast(intent);
            break;
            case R.id.imgClose:
                // Goes to the home screen and releases the shared player before finishing, rather
                // than waiting for onDestroy.
                WallUtil.toDesktop(this);
                VideoViewManager.instance().releaseVideoPlayer();
                finish();
                break;
            case R.id.imgGoApp:
                intent.setClass(this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.imgVolume:
                // 0 becomes 1 and any other value becomes 0. The broadcast sends the stored int,
                // read back after the write.
                if (SharedPreferencesUtils.getIntDate("desktop_video_sound") == 0) {
                    imgVolume.setSelected(true);
                    SharedPreferencesUtils.setIntDate("desktop_video_sound", 1);
                    VolumeManager.getInstance(this).OpenVolume();
                    ijkVideoView.setVolume(1, 1);
                } else {
                    imgVolume.setSelected(false);
                    SharedPreferencesUtils.setIntDate("desktop_video_sound", 0);
                    ijkVideoView.setVolume(0, 0);
                }

                intent = new Intent();
                if (WallUtil.isAvilible(this)) {
                    intent.setAction("com.dordario.plug");
                } else {
                    intent.setAction("com.sydera.gimeiwallper");
                }
                intent.putExtra("action", "video_sound");
                intent.putExtra("is_sound", SharedPreferencesUtils.getIntDate("desktop_video_sound"));
                sendBroadcast(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sound is reapplied from the stored value on each resume, the same way initData applies
        // it.
        ijkVideoView.resume();
        if (SharedPreferencesUtils.getIntDate("desktop_video_sound") == 0) {
            ijkVideoView.setVolume(0, 0);
        } else {
            VolumeManager.getInstance(this).OpenVolume();
            ijkVideoView.setVolume(1, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ijkVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoViewManager.instance().releaseVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // The player manager handles back first; the activity closes only when onBackPressed
        // returns false.
        if (!VideoViewManager.instance().onBackPressed()) {
            super.onBackPressed();
        }
    }

}
