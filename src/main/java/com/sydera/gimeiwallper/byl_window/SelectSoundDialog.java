/*
 * Shows a small, undimmed panel near the bottom of the screen with two sound icons, used when
 * setting a live wallpaper. Clicks on both icons go to the hosting Context, which must implement
 * View.OnClickListener. The dialog itself only positions its window and can shake the panel
 * through setAnim.
 */
package com.sydera.gimeiwallper.byl_window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_util.AnimUtil;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;

/**
 * 描述：选择设置静音动态壁纸的对话框
 */

public class SelectSoundDialog extends Dialog {
    private Context context;
    private Window window;
    private ImageView mSoundShow;
    private ImageView mSoundClose;
    private String videoUrl = "";
    private RelativeLayout mWallSoundLayout;
    private int setType;

    public SelectSoundDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public SelectSoundDialog(Context context) {
        this(context, R.style.recommend_isntall_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_sound);
        initView();
    }

    private void initView() {
        window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        mWallSoundLayout = (RelativeLayout) findViewById(R.id.set_wall_sound_layout);
        mSoundShow = (ImageView) findViewById(R.id.dialog_sound_show);
        mSoundClose = (ImageView) findViewById(R.id.dialog_sound_close);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0f;
        wl.x = 0;
        // With bottom gravity, y is an offset up from the bottom edge, so the panel floats 120 dp
        // above it, converted to pixels for the screen density.
        wl.y = ScreenUtils.dip2px(context, 120);
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER;
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // The cast throws ClassCastException in onCreate if the constructor's context does not
        // implement View.OnClickListener; the host tells the two icons apart by view id.
        mSoundShow.setOnClickListener(((View.OnClickListener) context));
        mSoundClose.setOnClickListener(((View.OnClickListener) context));
    }

    /**
     * mWallSoundLayout is assigned only in onCreate, so this must be called after the dialog has
     * been created by its first show, or it works on a null view.
     */
    public void setAnim() {
        AnimUtil.startShakeByPropertyAnim(mWallSoundLayout, 0.9f, 1.1f, 10f, 800);
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setType(int setType) {
        this.setType = setType;
    }

}
