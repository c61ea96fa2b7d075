/*
 * Holds one album's detail texts and images as strings, with its videos in video_list, and every
 * field starts null.
 */
package com.sydera.gimeiwallper.model_data.search;

import com.sydera.gimeiwallper.model_data.VideoInfoBean;

import java.io.Serializable;
import java.util.List;

public class AlbumDetailBean implements Serializable {

    public String back_img;
    public String img1;
    public String vote;
    public String introduction;
    public String id;
    public String title;
    public List<VideoInfoBean> video_list;


}
