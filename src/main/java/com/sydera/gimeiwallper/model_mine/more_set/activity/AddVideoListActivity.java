/*
 * Hosts a LocalFragment created with argument 1 and keeps a list of strings saved in
 * SharedPreferences under "loop_list_json" as a Gson-serialized LoopListBean. initData restores
 * any saved bean, so the public list starts from the stored entries. The save button writes the
 * current list back into the bean, stores it and closes the screen.
 */
package com.sydera.gimeiwallper.model_mine.more_set.activity;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.model_home.fragment.LocalFragment;
import com.sydera.gimeiwallper.model_mine.more_set.bean.LoopListBean;

import java.util.ArrayList;
import java.util.List;

public class AddVideoListActivity extends BaseFullActivity implements View.OnClickListener {

    public TextView txtSave;
    /**
     * Holds the bean read in initData so that save rewrites that same object; it stays a new,
     * empty bean when nothing was stored.
     */
    private LoopListBean loopListBean = new LoopListBean();
    public List<String> list = new ArrayList<>();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_video_list);
    }

    @Override
    public void initView() {
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, LocalFragment.newInstance(1)).commit();

        txtSave = (TextView) findViewById(R.id.txtSave);
        txtSave.setOnClickListener(this);
    }

    @Override
    public void initData() {
        txtSave.setText("保存(0)");

        String loopJson = SharedPreferencesUtils.getStringDate("loop_list_json");
        // Only a non-empty stored string is parsed; otherwise list stays the empty ArrayList
        // created with the field.
        if (loopJson.length() > 0) {
            loopListBean = new Gson().fromJson(loopJson, LoopListBean.class);
            list = loopListBean.list;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSave:
                // The current list is attached before serializing so that the stored JSON carries
                // it.
                loopListBean.list = list;
                Gson gson = new Gson();
                String json = gson.toJson(loopListBean);
                SharedPreferencesUtils.setStringDate("loop_list_json", json);
                finish();
                break;

            default:
                break;
        }
    }
}
