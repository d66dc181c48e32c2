// Stand-in for XPopup's OnSrcViewUpdateListener (library not served here): only the members the app calls.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.ImageViewerPopupView;

public interface OnSrcViewUpdateListener {
    /** Called when the viewer turns to another image, so the caller can hand it that image's source view. */
    void onSrcViewUpdate(ImageViewerPopupView popupView, int position);
}
