/*
 * Stand-in for Umeng share (com.umeng.socialize), which no registry serves, written from the app's
 * calls: an image to share, by URL or resource. Nothing is sent, so it is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
