/*
 * Plays the video whose path arrives in the "url" extra and offers three uses for it: transparent
 * theme, desktop live wallpaper or call video. The theme and call choices forward the same path as
 * "url" to their screens. The wallpaper choice clears the current wallpaper, stores the path in
 * "video_path" and opens the system live wallpaper picker. When the picker returns, the user is
 * sent to the desktop, and the shared player is released when this screen is destroyed.
 */
package com.sydera.gimeiwallper.model_mine.more_set.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_service.LiveWallpaperService;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.WallUtil;
import com.sydera.gimeiwallper.model_call.activity.SetCallVideoActivity;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeActivity;

public class LoopListDetailActivity extends BaseFullActivity implements View.OnClickListener {

    private IjkVideoView ijkVideoView;
    private String path;
    /**
     * Request code for the live wallpaper picker, matched in onActivityResult.
     */
    private int SET_WALL_PAGE = 100;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_loop_list_detail);
    }

    @Override
    public void initView() {
        ijkVideoView = (IjkVideoView) findViewById(R.id.videoPlayer);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.txtTransparentTheme).setOnClickListener(this);
        findViewById(R.id.txtDesktopWallpaper).setOnClickListener(this);
        findViewById(R.id.txtCallShow).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // getStringExtra gives null when the caller sent no "url". The value is used unchanged for
        // playback and passed on to every choice.
        path = getIntent().getStringExtra("url");
        ijkVideoView.setUrl(path);
        // Registering with VideoViewManager lets onDestroy release this player through the
        // manager's instance.
        ijkVideoView.addToVideoViewManager();
        ijkVideoView.start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.txtTransparentTheme:
                Intent toTransTheme = new Intent();
                toTransTheme.putExtra("url", path);
                toTransTheme.setClass(LoopListDetailActivity.this, TransThemeActivity.class);
                startActivity(toTransTheme);
                break;
            case R.id.txtDesktopWallpaper:
                // Before the picker opens, power saving is set to false, since the switch screen's
                // toast says power saving pauses the dynamic wallpaper. The chosen path is also
                // saved as "video_path".
                WallUtil.clearWallpaper(LoopListDetailActivity.this);
                SharedPreferencesUtils.setBooleanDate("video_power_saving", false);
                SharedPreferencesUtils.setStringDate("video_path",path);
                Intent intent = new Intent();
                // API 16 and up: there ACTION_CHANGE_LIVE_WALLPAPER can
                // preselect this app's LiveWallpaperService. Older versions only get the general
                // live wallpaper chooser.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(LoopListDetailActivity.this, LiveWallpaperService.class));
                } else {
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                }
                startActivityForResult(intent, SET_WALL_PAGE);
                break;
            case R.id.txtCallShow:
                Intent toCallShow = new Intent();
                toCallShow.putExtra("url", path);
                toCallShow.setClass(LoopListDetailActivity.this, SetCallVideoActivity.class);
                startActivity(toCallShow);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for any result code, so the desktop is shown whether the user applied the
        // wallpaper or backed out of the picker.
        if (requestCode == SET_WALL_PAGE) {
            WallUtil.toDesktop(LoopListDetailActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player that initData registered through addToVideoViewManager.
        VideoViewManager.instance().releaseVideoPlayer();
    }
}
