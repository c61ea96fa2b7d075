/*
 * Lets the user type a search word or pick one from hot tags or past searches, then opens
 * SearchResultActivity with the word as "tag" and a category id of "0" as "tid". Past searches
 * live in SharedPreferences under "history_search_list" as the JSON of a LoopListBean. initData
 * reads that list. addHistorySearch and the clear button write the whole list back and hand it to
 * the history adapter. Hot tags come from a SearchTagBean passed in the intent, and taps on tag
 * and history items reach onClick with the item's position in the view's tag.
 */
package com.sydera.gimeiwallper.model_search.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.model_data.search.SearchTagBean;
import com.sydera.gimeiwallper.model_mine.more_set.bean.LoopListBean;
import com.sydera.gimeiwallper.model_search.adapter.HistorySearchAdapter;
import com.sydera.gimeiwallper.model_search.adapter.HotSearchAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */

public class SearchActivity extends BaseFullActivity implements View.OnClickListener {

    private EditText editSearch;
    private ImageView imgDelete;
    private RecyclerView historyRecyclerView;
    private RecyclerView hotRecyclerView;
    private HotSearchAdapter hotSearchAdapter;
    private HistorySearchAdapter historySearchAdapter;

    /**
     * Newest first, and at most six entries once addHistorySearch has run; initData may replace it
     * with the stored list.
     */
    private List<String> historySearchs = new ArrayList<>();
    private List<SearchTagBean.HotSearch> hotSearchs = new ArrayList<>();
    /**
     * searchWord and tid are set just before toSearchResult copies them into the intent.
     */
    public String searchWord;
    public String tid;//分类id

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initView() {
        editSearch = (EditText) findViewById(R.id.editSearch);
        imgDelete = (ImageView) findViewById(R.id.imgDelete);
        historyRecyclerView = (RecyclerView) findViewById(R.id.historyRecyclerView);
        hotRecyclerView = (RecyclerView) findViewById(R.id.hotRecyclerView);

        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtSearch).setOnClickListener(this);
        findViewById(R.id.txtClear).setOnClickListener(this);
        imgDelete.setOnClickListener(this);

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text is trimmed, so a box holding only spaces keeps the delete icon hidden.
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
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs after search().
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // When the stored string is empty or null, Gson returns null and the history keeps the
        // empty list created with the field.
        LoopListBean loopListBean = new Gson().fromJson(SharedPreferencesUtils.getStringDate("history_search_list"), LoopListBean.class);
        if (loopListBean != null) {
            // The loaded list object itself becomes historySearchs, so later adds and clears
            // change it in place before it is written back.
            historySearchs = loopListBean.list;
        }

        // The SearchTagBean extra's hot_search list feeds the hot tags; it is null when the tag
        // screen's request has not succeeded, and the hot list then stays empty.
        SearchTagBean searchTagBean = (SearchTagBean) getIntent().getSerializableExtra("searchTagBean");
        if (searchTagBean != null) hotSearchs = searchTagBean.hot_search;

        hotRecyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        hotRecyclerView.setLayoutManager(layoutManager);
        hotSearchAdapter = new HotSearchAdapter(SearchActivity.this);
        hotRecyclerView.setAdapter(hotSearchAdapter);
        // setData receives either the field's initial empty list or the list taken from the extra.
        hotSearchAdapter.setData(hotSearchs);

        historyRecyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        historyRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        historySearchAdapter = new HistorySearchAdapter(SearchActivity.this);
        historyRecyclerView.setAdapter(historySearchAdapter);
        historySearchAdapter.setData(historySearchs);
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

            case R.id.txtClear:
                // The same list object is emptied, so the adapter and the saved JSON both see an
                // empty list; the key keeps a stored empty list rather than being removed.
                historySearchs.clear();
                LoopListBean loopListBean = new LoopListBean();
                loopListBean.list = historySearchs;
                Gson gson = new Gson();
                SharedPreferencesUtils.setStringDate("history_search_list", gson.toJson(loopListBean));
                historySearchAdapter.setData(historySearchs);
                ShowToastUtils.showShort(SearchActivity.this, "已清空历史搜索");
                break;

            case R.id.relaHotSearch://热搜标签
                tid = "0";
                // The tag carries the tapped item's position in hotSearchs.
                int hotTag = (int) view.getTag();
                searchWord = hotSearchs.get(hotTag).content;
                // Hot-tag and history picks fill the box and open results, but unlike search()
                // they do not add the word to the history.
                editSearch.setText(searchWord);
                if (!TextUtils.isEmpty(hotSearchs.get(hotTag).content)) {
                    toSearchResult();
                } else {
                    ShowToastUtils.showShort(this, "请输入关键词");
                }
                break;

            case R.id.txtHistorySearch:
                tid = "0";
                int history = (int) view.getTag();
                searchWord = historySearchs.get(history);
                editSearch.setText(searchWord);
                if (!TextUtils.isEmpty(searchWord)) {
                    toSearchResult();
                } else {
                    ShowToastUtils.showShort(this, "请输入关键词");
                }
                break;

        }
    }

    //搜索
    private void search() {
        tid = "0";
        // Trimmed before use, so "  cat " is searched and stored as "cat".
        searchWord = editSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(searchWord)) {
            addHistorySearch(searchWord);
            toSearchResult();
        } else {
            ShowToastUtils.showShort(SearchActivity.this, "请输入关键词");
        }
    }

    //跳转到搜索结果
    private void toSearchResult() {
        Intent intent = new Intent();
        intent.putExtra("tid", tid);
        intent.putExtra("tag", searchWord);
        // Only tid and tag travel in the intent; SearchResultActivity reads both in its initData.
        intent.setClass(SearchActivity.this, SearchResultActivity.class);
        startActivity(intent);
    }

    //添加历史搜索
    private void addHistorySearch(String searchWord) {

        // Example: with six entries and a new word, the last and oldest is dropped and the word
        // goes to the front, keeping six; a word already listed drops nothing and keeps its place.
        if (historySearchs.size() == 6 && !historySearchs.contains(searchWord)) {
            historySearchs.remove(historySearchs.size() - 1);
        }

        if (!historySearchs.contains(searchWord)) {
            historySearchs.add(0, searchWord);
        }

        // The list is saved and the adapter refreshed even when the word was already present and
        // nothing changed.
        LoopListBean loopListBean = new LoopListBean();
        loopListBean.list = historySearchs;
        Gson gson = new Gson();
        String json = gson.toJson(loopListBean);
        SharedPreferencesUtils.setStringDate("history_search_list", json);
        historySearchAdapter.setData(historySearchs);

    }
}
