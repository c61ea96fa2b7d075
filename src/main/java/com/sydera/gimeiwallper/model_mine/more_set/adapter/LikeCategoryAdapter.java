/*
 * Grid adapter of categories that lets the user mark at most three as liked and then posts the
 * chosen ids to the server. Selection is kept in two fields that move together: cidList holds the
 * liked ids as strings and maxSelect counts them. Binding adds categories already flagged is_like
 * == 1, and each tap flips the flag and updates both fields. saveTag joins cidList with setCids
 * and calls setCategory, whose success callback posts an UPDATE_USER_INFO event on RxBus and
 * finishes the hosting activity.
 */
package com.sydera.gimeiwallper.model_mine.more_set.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.model_category.bean.CategoryBean;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_data.about_rxbus.ExchangeDataTag;
import com.sydera.gimeiwallper.model_data.about_rxbus.RxBusExchangeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeCategoryAdapter extends RecyclerView.Adapter<LikeCategoryAdapter.ViewHolder> {

    private Activity context;
    private List<CategoryBean.Category> list = new ArrayList<>();
    /**
     * Number of liked ids currently in cidList; a tap on an unliked category is refused once it
     * reaches 3.
     */
    private int maxSelect = 0;
    /**
     * Order is the order in which ids were first bound or tapped, and the cid parameter keeps that
     * order.
     */
    private List<String> cidList = new ArrayList<>();

    /**
     * Rebuilt from cidList on every save.
     */
    private String cids;

    public LikeCategoryAdapter(Activity context) {
        this.context = context;
    }

    public void setData(List<CategoryBean.Category> myList) {
        // Keeps the caller's list rather than a copy, so taps change the caller's Category
        // objects.
        this.list = myList;

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_like_category, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The click listener captures this category, so a tap always acts on the item bound at
        // this point.
        final CategoryBean.Category category = list.get(position);

        if (category.is_like == 1) {
            // A liked category is counted once, however often it is bound again.
            if (!cidList.contains(String.valueOf(category.id))) {
                cidList.add(String.valueOf(category.id));
                maxSelect++;
            }

            holder.txtCategory.setTextColor(context.getResources().getColor(R.color.color_ffffff));
            holder.txtCategory.setBackground(context.getResources().getDrawable(R.drawable.rectangle_corners_fe2c55));
        } else {
            holder.txtCategory.setTextColor(context.getResources().getColor(R.color.color_1b1b1b));
            holder.txtCategory.setBackground(context.getResources().getDrawable(R.drawable.bg_corners_ffffff_6));
        }
        holder.txtCategory.setText(category.name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With two categories liked, a tap on a third makes maxSelect 3; a tap on a fourth
                // then only shows the limit toast.
                if (category.is_like == 0) {
                    if (maxSelect < 3) {
                        cidList.add(String.valueOf(category.id));
                        category.is_like = 1;
                        maxSelect++;
                        holder.txtCategory.setTextColor(context.getResources().getColor(R.color.color_ffffff));
                        holder.txtCategory.setBackground(context.getResources().getDrawable(R.drawable.rectangle_corners_fe2c55));
                    } else {
                        ShowToastUtils.showShort(context, "最多只能选择3个分类");
                    }
                } else {
                    // A String argument picks List.remove(Object), so the id is removed by value,
                    // not by index.
                    cidList.remove(String.valueOf(category.id));
                    category.is_like = 0;
                    maxSelect--;

                    holder.txtCategory.setTextColor(context.getResources().getColor(R.color.color_1b1b1b));
                    holder.txtCategory.setBackground(context.getResources().getDrawable(R.drawable.bg_corners_ffffff_6));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCategory;

        public ViewHolder(View itemView) {
            super(itemView);
            txtCategory = (TextView) itemView.findViewById(R.id.txtCategory);
        }
    }

    /**
     * 拼接分类id
     */
    private void setCids() {
        // Reset first so repeated saves don't append to the previous result; for example ["5",
        // "12"] becomes "5,12".
        cids = "";
        for (int i = 0; i < cidList.size(); i++) {
            if (TextUtils.isEmpty(cids)) {
                cids = cidList.get(i);
            } else {
                cids += "," + cidList.get(i);
            }
        }
    }

    public void saveTag() {
        setCids();
        // An empty result means no category is liked, and the request is not sent.
        if (!TextUtils.isEmpty(cids)) {
            setCategory(cids);
        } else {
            ShowToastUtils.showShort(context, "请选择你喜欢的分类");
        }
    }

    /**
     * 保存喜欢的分类
     */
    private void setCategory(String cids) {
        // The same timestamp goes into both "time" and the signature.
        final String time = TimeUtil.getTimestamp(System.currentTimeMillis());

        Map<String, String> param = new HashMap<>();
        // The signature is the MD5 of the timestamp followed by a fixed suffix.
        param.put("sign", MD5Util.md5(time + "_SIGN_SALT_PLACEHOLDER"));
        param.put("time", time);
        // The user id is read from shared preferences under "user_id".
        param.put("uid", SharedPreferencesUtils.getStringDate("user_id"));
        param.put("cid", cids);

        HttpManager httpManager = new HttpManager.Builder()
                .setUrl(Constants.URL_SAVE_CATEGORY)
                .setParames(param)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setContext(context).build();
        httpManager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String result) {
                LogUtils.i("result_succees", result);
                ShowToastUtils.showShort(context, "保存成功");
                // The empty payload only signals other subscribers to refresh the user info.
                RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.UPDATE_USER_INFO, ""));
                // context is the Activity given to the constructor, so this closes the screen that
                // hosts the grid.
                context.finish();
            }

            @Override
            public void onFailed(String result) {
                LogUtils.i("result_faile", result);
                ShowToastUtils.showShort(context, "请求失败");
            }

            @Override
            public void onError() {
                ShowToastUtils.showShort(context, "网络异常，稍后重试");
            }
        });
        httpManager.addData();
    }
}
