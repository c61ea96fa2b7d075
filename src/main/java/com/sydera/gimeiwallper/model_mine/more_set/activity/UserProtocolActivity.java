/*
 * Shows the user agreement layout under a fixed title, with the back arrow as the only control
 * wired up, which closes the screen.
 */
package com.sydera.gimeiwallper.model_mine.more_set.activity;

import android.view.View;
import android.widget.TextView;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;

public class UserProtocolActivity extends BaseFullActivity implements View.OnClickListener {

    private TextView txtTitle;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_user_protocol);
    }

    @Override
    public void initView() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    public void initData() {
        txtTitle.setText("用户协议");
    }

    @Override
    public void onClick(View view) {
        // Only imgBack is registered with this listener, so this is the only case that can arrive.
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }
}
