/*
 * Wraps one public list of VideoInfoBean entries, which stays null until assigned.
 */
package com.sydera.gimeiwallper.model_data;

import java.io.Serializable;
import java.util.List;

public class VideoDetailBean implements Serializable {

    public List<VideoInfoBean> list;

}
