// Stand-in for XPopup's BasePopupView (library not served here): only the members the app calls.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A popup is a full-window FrameLayout shown in a Dialog. On the first show() the layout of
 * getImplLayoutId() is inflated into it, then initPopupContent() and onCreate() run once.
 * Taps beside the content close it when dismissOnTouchOutside is set.
 */
public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private Dialog dialog;
    private View content;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupInfo.dismissOnTouchOutside) dismiss();
            }
        });
    }

    /** The layout shown as the popup's content; 0 when a subclass builds its views in code. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Runs once, after the content is in place. */
    protected void initPopupContent() {
    }

    /** Runs once, after initPopupContent(). */
    protected void onCreate() {
    }

    public BasePopupView show() {
        Context ctx = getContext();
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) return this;
        if (!created) {
            created = true;
            int layoutId = getImplLayoutId();
            if (layoutId != 0) {
                content = LayoutInflater.from(ctx).inflate(layoutId, this, false);
                addView(content);
            }
            initPopupContent();
            onCreate();
            if (content == null && getChildCount() > 0) content = getChildAt(0);
            if (content != null) {
                content.setClickable(true);
                placeContent(content);
            }
        }
        if (dialog == null) {
            dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        if (dialog.isShowing()) return this;
        dialog.setCancelable(popupInfo.dismissOnBackPressed);
        Window window = dialog.getWindow();
        if (window != null) {
            if (popupInfo.hasShadowBg) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.5f);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        dialog.show();
        if (content != null) onShown(content);
        return this;
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /** Sets where the content sits in the window; centred here. */
    void placeContent(View content) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        content.setLayoutParams(lp);
    }

    /** Called after each show(), once the dialog is up. */
    void onShown(View content) {
    }
}
