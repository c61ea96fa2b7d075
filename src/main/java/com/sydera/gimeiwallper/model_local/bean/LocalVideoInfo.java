/*
 * Serializable holder that carries a whole VideoInfo list as one Intent extra.
 */
package com.sydera.gimeiwallper.model_local.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoInfo implements Serializable {
    public List<VideoInfo> list = new ArrayList<>();
}
