/*
 * Shows a popup attached to an anchor view with four text buttons, where each tap reports a fixed
 * index through onCallBack and then closes the popup. The popup background is replaced by the
 * img_transparency_bg drawable. The click handlers are wired in onCreate, after super.onCreate()
 * has run for the layout from getImplLayoutId.
 */
package com.obtalix.katims.ui.popup

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.obtalix.katims.R
import com.lxj.xpopup.core.AttachPopupView

class HomeServicePopup(
    context: Context,
    var onCallBack: (type: Int) -> Unit
) : AttachPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.pop_home_service_layout
    }

    override fun getPopupBackground(): Drawable {
        return context.resources.getDrawable(R.drawable.img_transparency_bg)
    }

    override fun onCreate() {
        super.onCreate()
        // onCallBack gets 0 to 3 for bt1, btn2, bt3 and btn4, in that order. Each callback runs
        // before dismiss().
        findViewById<TextView>(R.id.bt1).setOnClickListener {
            onCallBack(0)
            dismiss()
        }
        findViewById<TextView>(R.id.btn2).setOnClickListener {
            onCallBack(1)
            dismiss()
        }
        findViewById<TextView>(R.id.bt3).setOnClickListener {
            onCallBack(2)
            dismiss()
        }
        findViewById<TextView>(R.id.btn4).setOnClickListener {
            onCallBack(3)
            dismiss()
        }
    }
}
