/*
 * Base activity that removes the title bar and runs full screen before it builds its content. It
 * also keeps one lazily created loading dialog and dismisses it when the activity is destroyed.
 */
package com.sydera.gimeiwallper.byl_base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.sydera.gimeiwallper.byl_util.ProgressDialog;

/**
 * Full-screen base of the app's activities. onCreate calls setContentView(), initView() and
 * initData() in that order, so initData can use the views found in initView.
 */
public abstract class BaseFullActivity extends FragmentActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before any content is set, which is why this comes
        // before setContentView().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView();
        initView();
        initData();
    }

    public abstract void setContentView();

    public abstract void initView();

    public abstract void initData();

    //显示加载框
    public void showLoading() {
        // Created once and reused, so repeated calls share a single dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // No dialog is shown while the activity is finishing, because its window is on its way
        // out.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setImageViewLoading();
        }
    }

    //隐藏加载框（可重复调用）
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity's window goes away, so the dialog does not
        // outlive it.
        hideLoading();
        super.onDestroy();
    }
}
