/*
 * Stand-in for Umeng share (com.umeng.socialize), which no registry serves, written from the app's
 * calls: an image to share, by URL or resource, kept as it is given.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, int resId) {
    }

    /** The picture's address, or null for a resource. */
    public String toUrl() {
        return url;
    }
}
