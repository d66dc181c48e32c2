// Stand-in for XPopup's OnInputConfirmListener (library not served here): only the members the app calls.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
