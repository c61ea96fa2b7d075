/*
 * Loading dialog with a message line and an optional animated GIF. setMessage and
 * setImageViewLoading use views that initView finds, so they only work after onCreate has run,
 * which happens on the first show. Pressing back closes both the dialog and the activity that owns
 * it.
 */
package com.sydera.gimeiwallper.byl_util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sydera.gimeiwallper.R;

public class ProgressDialog extends Dialog implements DialogInterface.OnKeyListener {


    private Activity context;
    private TextView txtMsg;
    private ImageView imgLoading;

    public ProgressDialog(Activity context) {
        this(context, R.style.recommend_isntall_style);
    }

    public ProgressDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        initView();
    }

    private void initView() {
        txtMsg = findViewById(R.id.txtMsg);
        imgLoading = findViewById(R.id.imgLoading);

        setOnKeyListener(this);
    }

    public void setMessage(String strMessage) {
        txtMsg.setText(strMessage);
    }

    public void setImageViewLoading() {
        // Both GIF dimensions are capped to 100dp converted to pixels, and fitCenter keeps the
        // aspect ratio inside that square.
        int viewSize = AndroidUtil.dip2px(context, 100);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.override(viewSize,viewSize).fitCenter();
        Glide.with(context).asGif().load(R.mipmap.img_loading).apply(requestOptions).into(imgLoading);
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        boolean result = false;
        // Only the back key is consumed. Returning false for other keys leaves them to the
        // dialog's default handling.
        switch (i) {
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                context.finish();
                result = true;
                break;
        }
        return result;
    }

}
