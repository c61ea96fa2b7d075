package com.sydera.gimeiwallper.model_data.share;

/**
 * Share card: link, title, thumbnail url and description.
 */
public class ShareInfo {
    public String url;
    public String title;
    public String img;
    public String comment;
}
