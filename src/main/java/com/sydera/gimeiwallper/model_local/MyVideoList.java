/*
 * Holds video lists as static fields shared by every screen of the process; VideoLoadAsyncTask
 * replaces the contents of list after each scan.
 */
package com.sydera.gimeiwallper.model_local;

import com.sydera.gimeiwallper.model_local.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class MyVideoList {
    /**
     * 本地视频数据
     */
    public static List<VideoInfo> list = new ArrayList<>();
    public static List<VideoInfo> localList = new ArrayList<>();
    public static List<VideoInfo> loopList = new ArrayList<>();


}
