package com.sydera.gimeiwallper.model_data.found;

/**
 * One banner of the found page: back_img is the picture, url the page opened on a tap.
 */
public class BannerBean {
    private String back_img;
    private String url;

    public String getBack_img() {
        return back_img;
    }

    public String getUrl() {
        return url;
    }
}
