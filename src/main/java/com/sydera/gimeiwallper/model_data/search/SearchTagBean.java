/*
 * Bundles three public lists, hot_labals, hot_search and album_list, each null until assigned.
 */
package com.sydera.gimeiwallper.model_data.search;

import java.io.Serializable;
import java.util.List;

public class SearchTagBean implements Serializable{

    public List<HotTag> hot_labals;
    public List<HotSearch> hot_search;
    public List<AlbumBean> album_list;

    /**
     * HotTag and HotSearch are non-static inner classes, so creating either one needs an outer
     * SearchTagBean.
     */
    public class HotTag implements Serializable{
        public int id;
        public String name;
    }
    public class HotSearch implements Serializable{
        public String content;
    }
}
