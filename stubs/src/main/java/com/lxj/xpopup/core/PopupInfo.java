// Stand-in for XPopup's PopupInfo (library not served here): the Builder's settings a popup is shown with.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;

public class PopupInfo {
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    public boolean hasShadowBg = true;
    public View atView;
    public PopupPosition popupPosition;
    public int offsetX;
    public int offsetY;
}
