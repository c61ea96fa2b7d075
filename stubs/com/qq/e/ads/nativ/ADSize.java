/** Stand-in for Tencent GDT's ADSize: the requested ad size in dp (FULL_WIDTH = the parent's width). */
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
