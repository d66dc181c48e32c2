/*
 * Shows a centered popup whose three text views take content, date and desc as given, with no
 * formatting or checks. The OK button only dismisses it, and the popup passes nothing back to its
 * caller.
 */
package com.obtalix.katims.ui.popup

import android.widget.TextView
import androidx.cardview.widget.CardView
import com.obtalix.katims.R
import com.obtalix.katims.ui.BaseActivity
import com.lxj.xpopup.core.CenterPopupView

class BirthdayPopupView(
    activity: BaseActivity,
    var content: String,
    var date: String,
    var desc: String
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.card_birthday_dialog_layout
    }


    override fun initPopupContent() {
        super.initPopupContent()
        findViewById<TextView>(R.id.UI_Context).text = content
        findViewById<TextView>(R.id.UI_Data).text = date
        findViewById<TextView>(R.id.UI_Desc).text = desc
        findViewById<CardView>(R.id.btn_ok).setOnClickListener {
            dismiss()
        }
    }
}
