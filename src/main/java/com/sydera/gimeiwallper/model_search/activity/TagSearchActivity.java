/*
 * Shows a search landing screen. On start it requests hot tags and albums from the server, signing
 * the request with an MD5 of the current timestamp. It fills a single-column album list and lays
 * out a random pick of up to 12 tags as wrapping rows of rounded labels. The success callback
 * stores the parsed SearchTagBean in fields, which randomTag, addTag and toSearchActivity read
 * later. "Swap batch" reruns randomTag on the same tags without a new request. Tapping a tag opens
 * SearchResultActivity, while the search field and search button open SearchActivity with the
 * whole bean.
 */
package com.sydera.gimeiwallper.model_search.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;
import com.sydera.gimeiwallper.model_data.search.AlbumBean;
import com.sydera.gimeiwallper.model_data.search.SearchTagBean;
import com.sydera.gimeiwallper.model_search.adapter.AlbumAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TagSearchActivity extends BaseFullActivity implements View.OnClickListener {


    private EditText editSearch;
    //热门搜索栏
    private LinearLayout lineTag;
    private RecyclerView recyclerView;
    private AlbumAdapter albumAdapter;

    private SearchTagBean searchTagBean;
    /**
     * Every tag from the last response. It stays empty until the request succeeds, and randomTag
     * draws from a copy of it, so it stays whole across swaps.
     */
    private List<SearchTagBean.HotTag> tags = new ArrayList<>();
    /**
     * The tags picked by the latest randomTag call and read by addTag. It is cleared at the start
     * of each pick.
     */
    private List<SearchTagBean.HotTag> list = new ArrayList<>();
    private List<AlbumBean> albumBeans = new ArrayList<>();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_tag_search);
    }

    @Override
    public void initView() {
        editSearch = findViewById(R.id.editSearch);

        lineTag = findViewById(R.id.lineTag);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // One span makes the staggered grid a single vertical column of albums.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        albumAdapter = new AlbumAdapter(this);
        recyclerView.setAdapter(albumAdapter);

        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtSearch).setOnClickListener(this);
        findViewById(R.id.txtExchange).setOnClickListener(this);
        editSearch.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // Without focus the field never opens a keyboard, so a tap only reaches onClick and opens
        // SearchActivity.
        editSearch.setCursorVisible(false);
        editSearch.setFocusable(false);

        // The loading view stays until one of the three request callbacks calls hideLoading.
        showLoading();
        getSearchData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtSearch:
                toSearchActivity();
                break;
            case R.id.txtExchange:
                //换一批
                randomTag(12);
                break;
            case R.id.editSearch:
                toSearchActivity();
                break;

        }
    }

    //获取搜索数据
    private void getSearchData() {
        // The sign is the MD5 of this timestamp followed by a fixed suffix, and the same timestamp
        // is sent as time, so both must come from this one value.
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "_SIGN_SALT_PLACEHOLDER"));
        param.put("time", time);

        HttpManager httpManager = new HttpManager.Builder()
                .setUrl(Constants.URL_SEARCH_TAG)
                .setParames(param)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setContext(this)
                .build();
        httpManager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String result) {

                LogUtils.i("result_succees", result);
                hideLoading();
                // The body is parsed into SearchTagBean: hot_labals feeds the tag rows and
                // album_list feeds the adapter.
                searchTagBean = GsonManager.getInstance().getGson().fromJson(result,
                        new TypeToken<SearchTagBean>() {
                        }.getType());

                tags = searchTagBean.hot_labals;

                albumBeans = searchTagBean.album_list;

                // Tags are drawn only after the tags field is replaced, so the first batch comes
                // from the fresh data.
                randomTag(12);

                albumAdapter.setData(albumBeans);


            }

            @Override
            public void onFailed(String result) {
                hideLoading();
                LogUtils.i("result_faile", result);
                ShowToastUtils.showShort(TagSearchActivity.this, "请求失败");
            }

            @Override
            public void onError() {
                hideLoading();
                ShowToastUtils.showShort(TagSearchActivity.this, "网络异常，稍后重试");
            }
        });
        httpManager.addData();
    }

    //跳转搜索界面
    private void toSearchActivity() {
        Intent intent = new Intent();
        // Before the tag request succeeds, searchTagBean is still null and is passed on as null.
        intent.putExtra("searchTagBean", searchTagBean);
        intent.setClass(TagSearchActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    //设置标签随机数
    private void randomTag(int size) {
        // Both the picked list and the rows on screen are cleared, so each call replaces the
        // previous batch rather than adding to it.
        list.clear();
        lineTag.removeAllViews();

        List<SearchTagBean.HotTag> randomList = null;

        if (randomList == null) {
            randomList = new ArrayList<>();
        } else {
            randomList.clear();
        }

        // Picks are removed from this copy, not from tags, so no tag is picked twice in one batch
        // and tags stays whole for the next swap.
        randomList.addAll(tags);

        Random random = new Random();
        // Fewer tags than size (none before the data has come) are all picked.
        for (int i = 0; i < size && randomList.size() > 0; i++) {
            // For example, with 20 tags, 12 draws remove 12 distinct entries and leave 8 in the
            // copy.
            int index = random.nextInt(randomList.size());
            list.add(randomList.get(index));
            randomList.remove(index);
        }

        addTag();
    }

    /**
     * Lays out the picked tags (12, or all when fewer came) left to right, starting a new row when
     * the next label no longer fits. For example, on a 1080px screen, labels of 300 and 400 leave 380. A 420 label then
     * starts a new row with 660 left.
     */
    private void addTag() {
        // Each row is as wide as the screen, so the screen width is the space left at the start of
        // every row.
        int width = ScreenUtils.getScreenWidth(TagSearchActivity.this);

        LinearLayout linearLayout = createLinearLayout(width);

        int lastWidth = width;

        // Runs over the tags randomTag picked. Tags with an empty name are skipped.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).name.length() > 0) {
                TextView textView = createTextView(list.get(i).name, list.get(i).id);
                // This is the measured text width plus 32 dp, which covers the 20 dp of side
                // padding and the 10 dp of side margins that createTextView sets.
                int laberWidth = getTextViewWidth(textView) + ScreenUtils.dip2px(TagSearchActivity.this
                        , 32);
                if (lastWidth >= laberWidth) {
                    linearLayout.addView(textView);
                    lastWidth = lastWidth - laberWidth;
                } else {
                    lineTag.addView(linearLayout);
                    // The new row starts from full width and at once subtracts the label placed in
                    // it.
                    lastWidth = width;

                    linearLayout = createLinearLayout(width);
                    linearLayout.addView(textView);
                    lastWidth = lastWidth - laberWidth;
                }

            }
        }
        // A row is only attached when a label overflows it, so the final row needs this flush.
        if (linearLayout.getChildCount() > 0) {
            lineTag.addView(linearLayout);
        }

    }

    /**
     * Builds one tag row that is horizontal and as wide as the given width, with a 10 dp gap below
     * it.
     */
    private LinearLayout createLinearLayout(int width) {
        LinearLayout linearLayout = new LinearLayout(TagSearchActivity.this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, ScreenUtils.dip2px(TagSearchActivity.this, 10));
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    /**
     * Builds one label 30 dp high with 5 dp side margins and 10 dp side padding. The label shows
     * the trimmed name, but a click sends the untrimmed name as tag and the id as the string tid
     * to SearchResultActivity.
     */
    private TextView createTextView(final String name, final int tagId) {
        TextView textView = new TextView(TagSearchActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ScreenUtils.dip2px(TagSearchActivity.this, 30));
        params.setMargins(ScreenUtils.dip2px(TagSearchActivity.this, 5), 0, ScreenUtils.dip2px
                (TagSearchActivity.this, 5), 0);
        textView.setLayoutParams(params);
        textView.setPadding(ScreenUtils.dip2px(TagSearchActivity.this, 10), 0, ScreenUtils.dip2px
                (TagSearchActivity.this, 10), 0);
        textView.setTextColor(getResources().getColor(R.color.color_1b1b1b));
        textView.setTextSize(ScreenUtils.dip2px(TagSearchActivity.this, 7));
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setText(name.trim());
        textView.setBackground(getResources().getDrawable(R.drawable.bg_round_eeeeee_30));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("tid", String.valueOf(tagId));
                intent.putExtra("tag", name);
                intent.setClass(TagSearchActivity.this, SearchResultActivity.class);
                startActivity(intent);

            }
        });
        return textView;

    }

    /**
     * 计算搜索标签内容文字长度
     */
    private int getTextViewWidth(TextView textView) {
        // Measures only the glyph bounds of the text with the label's own paint, so padding and
        // margins are not included; addTag adds them.
        String textContent = textView.getText().toString();
        Rect bounds = new Rect();// 文字的矩形区域
        TextPaint textPaint = textView.getPaint();
        textPaint.getTextBounds(textContent, 0, textContent.length(), bounds);
        return bounds.width();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the tag rows built in code, whose labels hold click listeners that refer to this
        // activity.
        lineTag.removeAllViews();
    }
}
