/*
 * Base fragment that builds its view tree once and returns the same root on later onCreateView
 * calls. It also owns one loading dialog, created lazily and shown or hidden through showLoading
 * and hideLoading.
 */
package com.sydera.gimeiwallper.byl_base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydera.gimeiwallper.byl_util.ProgressDialog;

/**
 * Base of the app's fragments. The root view is built once per fragment: createView, then
 * initView(root), then initData(); when the pager asks for the view again the same root is reused.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach, so subclasses can use it from createView, initView and initData onward.
     */
    protected Context context;
    private View rootView;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call builds the view through the three abstract steps. A later call detaches
        // the cached root from its old parent first, because a view can have only one parent and
        // adding it again would throw.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
            initView(rootView);
            initData();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initView(View rootView);

    public abstract void initData();

    //显示加载框
    public void showLoading() {
        // Before attach or after detach there is no activity to host the dialog, so nothing is
        // shown.
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        // The isShowing check lets callers call this repeatedly without stacking dialogs.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setImageViewLoading();
        }
    }

    //隐藏加载框（可重复调用）
    public void hideLoading() {
        // Safe to call before any showLoading, since the dialog may still be null.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
