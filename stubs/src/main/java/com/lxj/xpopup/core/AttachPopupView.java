// Stand-in for XPopup's AttachPopupView (library not served here): a popup placed beside the Builder's atView.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    /** Background of the content; null keeps the layout's own. */
    protected Drawable getPopupBackground() {
        return null;
    }

    @Override
    void placeContent(View content) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        content.setLayoutParams(lp);
        Drawable bg = getPopupBackground();
        if (bg != null) content.setBackground(bg);
    }

    @Override
    void onShown(final View content) {
        final View anchor = popupInfo.atView;
        // Without an anchor this stub centres the content, whereas XPopup's AttachPopupView throws
        // IllegalArgumentException when neither atView nor a touch point to attach to is set.
        if (anchor == null) {
            // Without a view to attach to, the content is centred.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            content.setLayoutParams(lp);
            return;
        }
        content.setVisibility(INVISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                int[] at = new int[2];
                int[] me = new int[2];
                anchor.getLocationOnScreen(at);
                getLocationOnScreen(me);
                int ax = at[0] - me[0];
                int ay = at[1] - me[1];
                int w = content.getWidth();
                int h = content.getHeight();
                // A null position always means below the anchor in this stub, while XPopup's
                // AttachPopupView picks above or below from the room left on the screen.
                PopupPosition pos = popupInfo.popupPosition == null ? PopupPosition.Bottom : popupInfo.popupPosition;
                int x;
                int y;
                switch (pos) {
                    case Top:
                        x = ax;
                        y = ay - h;
                        break;
                    case Left:
                        x = ax - w;
                        y = ay;
                        break;
                    case Right:
                        x = ax + anchor.getWidth();
                        y = ay;
                        break;
                    default:
                        x = ax;
                        y = ay + anchor.getHeight();
                        break;
                }
                x += popupInfo.offsetX;
                y += popupInfo.offsetY;
                // Kept inside the window.
                x = Math.max(0, Math.min(x, getWidth() - w));
                y = Math.max(0, Math.min(y, getHeight() - h));
                content.setTranslationX(x);
                content.setTranslationY(y);
                content.setVisibility(VISIBLE);
            }
        });
    }
}
