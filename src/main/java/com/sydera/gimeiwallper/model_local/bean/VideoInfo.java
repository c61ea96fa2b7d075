/*
 * Serializable record of one video file. Its path is the selection key, and isShowCheck holds 1 or
 * 0.
 */
package com.sydera.gimeiwallper.model_local.bean;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    public int id;
    public int isShowCheck;
    public String path;
    public long size;
    public String fileName;
    public long date;
    public String resolution;
    public long duration;
    public String videoImg;
}
