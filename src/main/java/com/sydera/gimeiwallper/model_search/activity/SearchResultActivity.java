package com.sydera.gimeiwallper.model_search.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.model_home.adapter.LocalPagerAdapter;
import com.sydera.gimeiwallper.model_search.fragment.SearchNewFragment;
import com.sydera.gimeiwallper.model_search.fragment.SearchRankingFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseFullActivity implements View.OnClickListener {

    private EditText editSearch;
    private ImageView imgDelete;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private String[] tabs;
    private List<Fragment> list = new ArrayList<>();
    private LocalPagerAdapter localPagerAdapter;
    private SearchRankingFragment searchRankingFragment;
    private SearchNewFragment searchNewFragment;
    public String searchWord;
    public String tid;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search_result);
    }

    @Override
    public void initView() {

        editSearch = (EditText) findViewById(R.id.editSearch);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        imgDelete = (ImageView) findViewById(R.id.imgDelete);

        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtSearch).setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().trim().length() > 0) {
                    imgDelete.setVisibility(View.VISIBLE);
                } else {
                    imgDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        search();
                        break;
                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // The "tag" and "tid" extras are what SearchActivity sends; without them, searchWord and
        // tid stay null until a new search.
        if (getIntent().hasExtra("tag")) {
            searchWord = getIntent().getStringExtra("tag");
            editSearch.setText(searchWord);
            // Puts the cursor after the passed word so typing continues at its end.
            editSearch.setSelection(searchWord.length());
            imgDelete.setVisibility(View.VISIBLE);
        }

        if (getIntent().hasExtra("tid")) {
            tid = getIntent().getStringExtra("tid");
        }

        // The tab titles must follow the fragment order below: index 0 ranking, index 1 new.
        tabs = getResources().getStringArray(R.array.search_result);
        searchRankingFragment = new SearchRankingFragment();
        searchNewFragment = new SearchNewFragment();

        list.add(searchRankingFragment);
        list.add(searchNewFragment);
        localPagerAdapter = new LocalPagerAdapter(getSupportFragmentManager(), list, tabs);
        viewPager.setAdapter(localPagerAdapter);
        slidingTabLayout.setViewPager(viewPager, tabs);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtSearch:
                search();
                break;
            case R.id.imgDelete:
                editSearch.setText("");
                break;
        }
    }

    //搜索
    private void search() {
        // A search typed here clears the tag id to "0", as SearchActivity sends.
        tid = "0";
        searchWord = editSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(searchWord)) {
            // Only the fragment of the current page is re-initialised here; the other tab is not
            // refreshed by this call.
            if (viewPager.getCurrentItem() == 0) {
                searchRankingFragment.initData();
            } else {
                searchNewFragment.initData();
            }
        } else {
            ShowToastUtils.showShort(SearchResultActivity.this, "请输入关键词");
        }
    }
}
