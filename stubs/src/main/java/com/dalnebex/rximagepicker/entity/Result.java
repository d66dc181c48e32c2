// Stand-in for RxImagePicker's Result (library not served here): only the members the app calls.
package com.dalnebex.rximagepicker.entity;

import android.net.Uri;

/** One picked image. */
public class Result {
    private final Uri uri;

    public Result(Uri uri) {
        this.uri = uri;
    }

    /** The picked image: a content Uri, or a file Uri for a camera thumbnail kept in the cache. */
    public Uri getUri() {
        return uri;
    }
}
