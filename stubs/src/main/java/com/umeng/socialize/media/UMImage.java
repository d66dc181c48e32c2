// Stand-in for Umeng's UMImage (library not served here): only the members the app calls.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, given by its URL. */
public class UMImage {
    public UMImage(Context context, String url) {
    }
}
