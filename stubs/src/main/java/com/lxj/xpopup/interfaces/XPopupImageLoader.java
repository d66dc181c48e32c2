// Stand-in for XPopup's XPopupImageLoader (library not served here): only the members the app needs.
package com.lxj.xpopup.interfaces;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public interface XPopupImageLoader {
    /** Loads the image at uri into imageView. */
    void loadImage(int position, Object uri, ImageView imageView);

    /** The local file of the image at uri, used by the viewer's save button; null when none. */
    default File getImageFile(Context context, Object uri) {
        return null;
    }
}
