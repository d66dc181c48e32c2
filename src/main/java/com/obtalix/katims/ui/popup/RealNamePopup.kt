/*
 * Both buttons are wired in initPopupContent, once core_popup_real_name has been inflated. The go
 * button calls dismiss before onGo, so the callback runs after the close has begun. The later
 * button runs no callback at all.
 */
package com.obtalix.katims.ui.popup

import android.widget.TextView
import com.obtalix.katims.R
import com.obtalix.katims.ui.BaseActivity
import com.lxj.xpopup.core.CenterPopupView

/**
 * 实名认证提示: "去认证" closes it and runs onGo; "暂不认证" only closes it.
 */
class RealNamePopup(
    activity: BaseActivity,
    var onGo: () -> Unit
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.core_popup_real_name
    }

    override fun initPopupContent() {
        super.initPopupContent()
        findViewById<TextView>(R.id.core_real_name_go).setOnClickListener {
            dismiss()
            onGo()
        }
        findViewById<TextView>(R.id.core_real_name_later).setOnClickListener {
            dismiss()
        }
    }
}
