/*
 * Shows the category list as a three-column grid filled by one signed HTTP request. initView
 * creates the adapter that the request's success callback later fills, so it has to have run
 * before initData starts the request. Each of the three callbacks hides the loading state that
 * initData shows. Tapping the back image closes the screen.
 */
package com.sydera.gimeiwallper.model_category.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_base.SmartRecyclerAdapter;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.model_category.adapter.CategoryAdapter;
import com.sydera.gimeiwallper.model_category.bean.CategoryBean;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类
 */
public class CategoryActivity extends BaseFullActivity implements View.OnClickListener {

    private TextView txtTitle;
    private RecyclerView recyclerView;
    /**
     * Starts empty and is replaced as a whole by each successful parse, never appended to.
     */
    private List<CategoryBean.Category> list = new ArrayList<>();
    private CategoryAdapter categoryAdapter;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_category);
    }

    @Override
    public void initView() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        findViewById(R.id.imgBack).setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryAdapter(this);
        // The recycler holds the wrapper, but new data goes straight to categoryAdapter through
        // setData.
        SmartRecyclerAdapter wrap = new SmartRecyclerAdapter(categoryAdapter);
        recyclerView.setAdapter(wrap);
    }

    @Override
    public void initData() {
        txtTitle.setText("分类");
        // The loading state shown here is hidden when the request answers or fails.
        showLoading();
        getCategory();
    }

    @Override
    public void onClick(View view) {
        // Only the back image is handled here; clicks from any other id fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    private void getCategory() {
        // One timestamp string feeds both the sign and the time parameter, so the two always
        // describe the same moment.
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<>();
        // The sign is the MD5 of the timestamp joined to a fixed suffix; changing the time value
        // without recomputing this would make the pair disagree.
        param.put("sign", MD5Util.md5(time + "_SIGN_KEY_PLACEHOLDER"));
        param.put("time", time);
        HttpManager manager = new HttpManager.Builder()
                .setUrl(Constants.URL_CATEGORY_LIST)
                .setParames(param)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setContext(this)
                .build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                hideLoading();
                LogUtils.i("result_succees", request);
                // The body is read as a bare JSON array of Category objects; the CategoryBean
                // wrapper and its category field are not used on this path.
                list = GsonManager.getInstance().getGson().fromJson(request, new TypeToken<List<CategoryBean.Category>>() {
                }.getType());
                categoryAdapter.setData(list);
            }

            @Override
            public void onFailed(String reason) {
                hideLoading();
                LogUtils.i("result_faile", reason);
                ShowToastUtils.showShort(CategoryActivity.this, "请求失败");
            }

            @Override
            public void onError() {
                hideLoading();
                ShowToastUtils.showShort(CategoryActivity.this, "网络异常，稍后重试");
            }
        });
        manager.addData();
    }
}
