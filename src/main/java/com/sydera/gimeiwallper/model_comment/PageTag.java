/*
 * Holds two public, mutable static int flags, both starting at zero.
 */
package com.sydera.gimeiwallper.model_comment;

public class PageTag {
    public static int RECOMMEND_OR_PAGER = 0;
    public static int PLAY_OR_MINE = 0;
}
