/*
 * Names one album by id and title, with its videos; num is not tied to the list's size.
 */
package com.sydera.gimeiwallper.model_data.search;

import com.sydera.gimeiwallper.model_data.VideoInfoBean;

import java.io.Serializable;
import java.util.List;

public class AlbumBean implements Serializable{

    public String id;
    public String title;
    public int num;
    public List<VideoInfoBean> video;

}
