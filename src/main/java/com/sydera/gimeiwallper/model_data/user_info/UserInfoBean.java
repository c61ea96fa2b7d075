package com.sydera.gimeiwallper.model_data.user_info;

import com.sydera.gimeiwallper.model_category.bean.CategoryBean;

import java.io.Serializable;
import java.util.List;

/**
 * User info answer; passed to SetLikeCategoryActivity as a Serializable extra.
 */
public class UserInfoBean implements Serializable {
    public List<CategoryBean.Category> category;
}
