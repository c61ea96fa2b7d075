package com.bytedance.sdk.openadsdk;

/** Stand-in for Bytedance (Pangle) ads' TTImage: an ad image by its url. */
public class TTImage {
    private final String imageUrl;

    public TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
