/*
 * Shows a centered, undimmed prompt offering to install a recommended app, and reports the user's
 * answer over RxBus instead of returning it. The caller creates the dialog, sets videoUrl and then
 * shows it. onCreate inflates the layout and wires two buttons. Each button posts an
 * RxBusDownGuangGaoApk event tagged install or not-install, carrying that URL, and then dismisses,
 * leaving subscribers on RxBus to act on it.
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
import android.widget.TextView;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_rxbus.RxBusDownGuangGaoApk;
import com.sydera.gimeiwallper.byl_util.WallUtil;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_data.about_rxbus.ExchangeDataTag;

/**
 * 描述：下载推荐APP的对话框
 */

public class InstallApkDialog extends Dialog {

    private TextView txtTitle;
    private Context context;
    private TextView mInstall;
    private TextView notInstall;
    private TextView txtContent;
    private Window window;
    /**
     * Carried in both button events, so it must be set before a button is tapped or the events
     * carry null.
     */
    private String videoUrl;

    public InstallApkDialog(Context context) {
        this(context, R.style.recommend_isntall_style);
    }

    public InstallApkDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Has to run before the content view is set, which happens later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_install_apk);
        initView();
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    private void initView() {
        window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        txtTitle = (TextView) findViewById(R.id.dialog_version_name);
        txtContent = (TextView) findViewById(R.id.txtContent);
        mInstall = (TextView) findViewById(R.id.install_apk);
        notInstall = (TextView) findViewById(R.id.not_install_apk);
        // When WallUtil.isAvilible returns true, the layout's default title and message are
        // replaced with plugin-upgrade wording; otherwise the layout text is kept.
        if (WallUtil.isAvilible(context)) {
            txtTitle.setText("插件升级提示");
            txtContent.setText("发现有新版本插件");
        }
        WindowManager.LayoutParams wl = window.getAttributes();
        // A dim amount of zero leaves the screen behind the dialog undarkened; with x and y at 0
        // and center gravity the dialog sits exactly in the middle.
        wl.dimAmount = 0f;
        wl.x = 0;
        wl.y = 0;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        // Tapping outside dismisses without posting any event, so RxBus subscribers hear nothing
        // in that case.
        setCanceledOnTouchOutside(true);
        mInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INSTALL_APK is posted for the install button and NOT_INSTALL_APK for the decline
                // button. Both carry the same videoUrl, and both close the dialog.
                RxBus.getDefault().post(new RxBusDownGuangGaoApk(ExchangeDataTag.INSTALL_APK, videoUrl));
                dismiss();
            }
        });
        notInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.getDefault().post(new RxBusDownGuangGaoApk(ExchangeDataTag.NOT_INSTALL_APK, videoUrl));
                dismiss();
            }
        });
    }
}
