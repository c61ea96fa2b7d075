/*
 * Holds a public, mutable list of strings that starts empty.
 */
package com.sydera.gimeiwallper.model_mine.more_set.bean;

import java.util.ArrayList;
import java.util.List;

public class LoopListBean {

    public List<String> list = new ArrayList<>();
}
