/*
 * Shows a dialog that reports whether notification-listener access, phone permissions, overlay
 * drawing and the floating-window permission are granted, and opens the matching settings page
 * when a row is tapped. The constructor stores the activity and layout variant. onCreate inflates
 * the layout and calls initView, which wires the clicks, hides rows according to type and then
 * lets setViewState read each permission once. Labels are never refreshed while the dialog is
 * open. Every tap dismisses the dialog, so a new dialog has to be shown to see any change in
 * state.
 */
package com.sydera.gimeiwallper.byl_util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.model_comment.utils_permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialog extends Dialog implements View.OnClickListener {

    private Activity context;
    private RelativeLayout relaNotice, relaCall;
    private List<String> mPermissionList = new ArrayList<>();
    private TextView txtOpenNotice, txtOpenCall, txtOpenFloat, txtOpenTop;
    private String[] permissions;
    /**
     * Layout variant: 0 shows the notification and call rows, and any other value hides both.
     */
    private int type = 0;


    /**
     * The title feature must be requested before the content view is set, and setContentView only
     * runs later in onCreate, so it is requested here.
     */
    public PermissionDialog(@NonNull Activity context, int type, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.type = type;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public PermissionDialog(Activity context, int type) {
        this(context, type, R.style.dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_dialog_layout);
        initView();
    }

    private void initView() {
        relaCall = findViewById(R.id.relaCall);
        relaNotice = findViewById(R.id.relaNotice);
        txtOpenNotice = findViewById(R.id.txtOpenNotice);
        txtOpenCall = findViewById(R.id.txtOpenCall);
        txtOpenFloat = findViewById(R.id.txtOpenFloat);
        txtOpenTop = findViewById(R.id.txtOpenTop);

        findViewById(R.id.btnOk).setOnClickListener(this);
        txtOpenFloat.setOnClickListener(this);
        txtOpenTop.setOnClickListener(this);
        txtOpenNotice.setOnClickListener(this);
        txtOpenCall.setOnClickListener(this);

        if (type == 0){
            relaNotice.setVisibility(View.VISIBLE);
            relaCall.setVisibility(View.VISIBLE);
        }else {
            relaNotice.setVisibility(View.GONE);
            relaCall.setVisibility(View.GONE);
        }

        // Runs last so that every label view has already been found before its text is set.
        setViewState();
    }

    /**
     * Each check sets the label to the enabled text when granted and to the "go enable" text
     * otherwise. Below API 23 the call and overlay labels keep whatever text the layout defines.
     */
    private void setViewState() {
        if (PermissionUtils.notificationListenerEnable(context, context.getPackageName())) {
            txtOpenNotice.setText("已开启");
        } else {
            txtOpenNotice.setText("去开启");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查该权限是否已经获取
            permissions = new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE, "android.permission.PROCESS_OUTGOING_CALLS"};
            // A non-empty result is treated as at least one of the three permissions still
            // missing.
            mPermissionList = PermissionUtils.checkPermissions(context, permissions);
            if (mPermissionList.size() > 0) {
                // 没有获取权限
                txtOpenCall.setText("去开启");
            } else {
                // 已经获取
                txtOpenCall.setText("已开启");
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                txtOpenTop.setText("去开启");
            } else {
                txtOpenTop.setText("已开启");
            }
        }
        if (PermissionUtils.checkFloatPermission(context)) {
            txtOpenFloat.setText("已开启");
        } else {
            txtOpenFloat.setText("去开启");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOk:
                dismiss();
                break;
            case R.id.txtOpenCall:

                // The call row and the floating row lead to the same permission page.
                PermissionUtils.jumpPermissionPage(context);
                dismiss();
                break;
            case R.id.txtOpenFloat:
                PermissionUtils.jumpPermissionPage(context);
                dismiss();
                break;
            case R.id.txtOpenNotice:
                PermissionUtils.toNotificationAccessSetting(context);
                dismiss();
                break;
            case R.id.txtOpenTop:
                // When WallUtil.isAvilible returns true, the overlay setting is opened for the
                // package in Constants.QISHI_PLUG_PACKAGE; otherwise it is opened for this app's
                // own package.
                if (WallUtil.isAvilible(context)) {
                    PermissionUtils.toTopShowPermission(context, Constants.QISHI_PLUG_PACKAGE);
                }else {
                    PermissionUtils.toTopShowPermission(context, context.getPackageName());
                }
                dismiss();
                break;
        }
    }

}
