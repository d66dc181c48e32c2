// Stand-in for XPopup's OnSelectListener (library not served here): only the members the app calls.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
