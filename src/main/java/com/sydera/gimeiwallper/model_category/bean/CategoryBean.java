/*
 * Serializable holder for a list of categories, each with an id, name, icon and is_like flag,
 * shaped to match JSON field names for Gson.
 */
package com.sydera.gimeiwallper.model_category.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryBean implements Serializable {

    public List<Category> category = new ArrayList<>();

    public class Category implements Serializable {
        public int id;
        public String name;
        public String icon;
        public int is_like;
    }
}
