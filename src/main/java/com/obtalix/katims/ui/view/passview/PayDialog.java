/*
 * Wraps a new PayPassView in a dialog with no title bar, a transparent window background, bottom
 * gravity and full width. It calls show() from its own constructor, so creating one puts it on
 * screen. Callers reach the view through getPassView to set its listener or clear it.
 */
package com.obtalix.katims.ui.view.passview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 交易密码弹窗: a PayPassView along the bottom of the screen. It shows itself when made.
 */
public class PayDialog extends Dialog {

    private final PayPassView passView;

    public PayDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        passView = new PayPassView(context);
        setContentView(passView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show();
    }

    public PayPassView getPassView() {
        return passView;
    }
}
