/*
 * A settings screen of toggle rows, each backed by a SharedPreferences key: desktop video sound is
 * an int of 1 or 0, while power saving, call video and transparent theme are booleans. initData
 * paints each switch icon from its stored value, and onClick flips the stored value and the icon
 * together. Sound and power-saving changes are also broadcast so that a receiver can apply them.
 * Turning the transparent theme off clears it, and turning it on opens the theme list. Other rows
 * open the loop list screen or a confirmation dialog.
 */
package com.sydera.gimeiwallper.model_mine.more_set.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_util.ConfirmDialog;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.WallUtil;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeListActivity;
import com.sydera.gimeiwallper.model_trans_theme.service.FloatingVideoService;

public class FunctionSwitchActivity extends BaseFullActivity implements View.OnClickListener {

    private TextView txtTitle;
    /**
     * Switch icons: each shows bg_switch_check when its preference is on and bg_switch_uncheck
     * otherwise.
     */
    private ImageView imgSound, imgLockScreen, imgCallVideo, imgTransTheme, imgPowerSave;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_function_switch);
    }

    @Override
    public void initView() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgSound = (ImageView) findViewById(R.id.imgSound);
        imgLockScreen = (ImageView) findViewById(R.id.imgLockScreen);
        imgCallVideo = (ImageView) findViewById(R.id.imgCallVideo);
        imgTransTheme = (ImageView) findViewById(R.id.imgTransTheme);
        imgPowerSave = (ImageView) findViewById(R.id.imgPowerSave);

        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.relaSound).setOnClickListener(this);
        findViewById(R.id.relaWhiteList).setOnClickListener(this);
        findViewById(R.id.relaSoundAbnormal).setOnClickListener(this);
        findViewById(R.id.relaLockScreen).setOnClickListener(this);
        findViewById(R.id.relaCallVideo).setOnClickListener(this);
        findViewById(R.id.relaTransTheme).setOnClickListener(this);
        findViewById(R.id.relaPowerSave).setOnClickListener(this);
        findViewById(R.id.relaDoubleClick).setOnClickListener(this);
        findViewById(R.id.relaCloseWallpaper).setOnClickListener(this);
        findViewById(R.id.relaLoopList).setOnClickListener(this);

    }

    @Override
    public void initData() {
        txtTitle.setText("功能设置");

        // Sound is stored as an int, and only exactly 1 counts as on, so any other stored value
        // shows the switch off.
        if (SharedPreferencesUtils.getIntDate("desktop_video_sound") == 1) {
            imgSound.setImageResource(R.mipmap.bg_switch_check);
        } else {
            imgSound.setImageResource(R.mipmap.bg_switch_uncheck);
        }

        if (SharedPreferencesUtils.getBooleanDate("video_power_saving")) {
            imgPowerSave.setImageResource(R.mipmap.bg_switch_check);
        } else {
            imgPowerSave.setImageResource(R.mipmap.bg_switch_uncheck);
        }

        if (SharedPreferencesUtils.getBooleanDate("is_show_call_video")) {
            imgCallVideo.setImageResource(R.mipmap.bg_switch_check);
        } else {
            imgCallVideo.setImageResource(R.mipmap.bg_switch_uncheck);
        }

        if (SharedPreferencesUtils.getBooleanDate("is_show_trans_theme")) {
            imgTransTheme.setImageResource(R.mipmap.bg_switch_check);
        } else {
            imgTransTheme.setImageResource(R.mipmap.bg_switch_uncheck);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.relaSound:
                // The new state is the inverse of the stored one. It is written before the
                // broadcast reads it back for "is_sound", so the extra carries the new state. For
                // example, a stored 1 becomes 0 and is_sound is sent as 0.
                if (SharedPreferencesUtils.getIntDate("desktop_video_sound") == 1) {
                    imgSound.setImageResource(R.mipmap.bg_switch_uncheck);
                    SharedPreferencesUtils.setIntDate("desktop_video_sound", 0);
                } else {
                    imgSound.setImageResource(R.mipmap.bg_switch_check);
                    SharedPreferencesUtils.setIntDate("desktop_video_sound", 1);
                }
                // WallUtil.isAvilible picks the broadcast action: "com.dordario.plug" when it
                // returns true, the app's own package action otherwise. The "action" extra names
                // which setting changed.
                Intent soundIntent = new Intent();
                if (WallUtil.isAvilible(FunctionSwitchActivity.this)) {
                    soundIntent.setAction("com.dordario.plug");
                } else {
                    soundIntent.setAction("com.sydera.gimeiwallper");
                }
                soundIntent.putExtra("action", "video_sound");
                soundIntent.putExtra("is_sound", SharedPreferencesUtils.getIntDate("desktop_video_sound"));
                sendBroadcast(soundIntent);
                break;
            case R.id.relaCallVideo:
                // The call video toggle only updates the preference and the icon; no broadcast is
                // sent.
                if (SharedPreferencesUtils.getBooleanDate("is_show_call_video")) {
                    imgCallVideo.setImageResource(R.mipmap.bg_switch_uncheck);
                    SharedPreferencesUtils.setBooleanDate("is_show_call_video", false);

                } else {
                    imgCallVideo.setImageResource(R.mipmap.bg_switch_check);
                    SharedPreferencesUtils.setBooleanDate("is_show_call_video", true);
                }
                break;
            case R.id.relaTransTheme:
                // When turning off, the theme is cleared either by a CLEAR_TRANS broadcast or by
                // FloatingVideoService.clearService, depending on WallUtil.isAvilible. The flag
                // becomes false after that.
                if (SharedPreferencesUtils.getBooleanDate("is_show_trans_theme")) {
                    imgTransTheme.setImageResource(R.mipmap.bg_switch_uncheck);
                    if (WallUtil.isAvilible(this)) {
                        Intent transThemeIntent = new Intent();
                        transThemeIntent.setAction("com.dordario.plug.CLEAR_TRANS");
                        sendBroadcast(transThemeIntent);
                    } else {
                        FloatingVideoService.clearService();
                    }
                    SharedPreferencesUtils.setBooleanDate("is_show_trans_theme", false);
                } else {
                    // When turning on, TransThemeListActivity opens and the flag is set to true
                    // straight away, without waiting for a theme to be picked there.
                    imgTransTheme.setImageResource(R.mipmap.bg_switch_check);
                    startActivity(new Intent(FunctionSwitchActivity.this, TransThemeListActivity.class));
                    SharedPreferencesUtils.setBooleanDate("is_show_trans_theme", true);
                }
                break;
            case R.id.relaPowerSave:
                // Follows the same pattern as sound: flip the boolean, toast the new state, then
                // broadcast it.
                if (SharedPreferencesUtils.getBooleanDate("video_power_saving")) {
                    imgPowerSave.setImageResource(R.mipmap.bg_switch_uncheck);
                    SharedPreferencesUtils.setBooleanDate("video_power_saving", false);
                    ShowToastUtils.showShort(FunctionSwitchActivity.this, "已关闭省电模式");
                } else {
                    imgPowerSave.setImageResource(R.mipmap.bg_switch_check);
                    SharedPreferencesUtils.setBooleanDate("video_power_saving", true);
                    ShowToastUtils.showShort(FunctionSwitchActivity.this, "已开启省电，动态壁纸暂停");
                }
                // The action is chosen by WallUtil.isAvilible, as in the sound case. The
                // "video_power_save" extra carries the value just written above.
                Intent save_power = new Intent();
                if (WallUtil.isAvilible(FunctionSwitchActivity.this)) {
                    save_power.setAction("com.dordario.plug");
                } else {
                    save_power.setAction("com.sydera.gimeiwallper");
                }
                save_power.putExtra("action", "save_power");
                save_power.putExtra("video_power_save", SharedPreferencesUtils.getBooleanDate("video_power_saving"));
                sendBroadcast(save_power);
                break;
            case R.id.relaCloseWallpaper:
                // Shows a confirmation dialog; its title and message are set after show() is
                // called.
                final ConfirmDialog confirmDialog = new ConfirmDialog(FunctionSwitchActivity.this);
                confirmDialog.show();
                confirmDialog.setTitle("关闭视频壁纸");
                confirmDialog.setContent("关闭视频壁纸，桌面将不会有视频特效，是否关闭？");
                break;
            case R.id.relaLoopList:
                // Opens VideoLoopListActivity with no extras.
                Intent intent = new Intent();
                intent.setClass(FunctionSwitchActivity.this, VideoLoopListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
