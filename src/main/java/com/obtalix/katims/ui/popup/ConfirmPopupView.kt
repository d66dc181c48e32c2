package com.obtalix.katims.ui.popup

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obtalix.katims.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * 确认弹窗: title, content and, when iconRes is a drawable id (not 0), an icon above them. The
 * confirm button (btnText) closes it and runs onConfirm; the cancel button, shown only with
 * hasCloseBtn, closes it and runs onCancel.
 */
class ConfirmPopupView(
    context: Context,
    var title: String,
    var content: String,
    var iconRes: Int,
    var onConfirm: () -> Unit,
    var onCancel: () -> Unit,
    var hasCloseBtn: Boolean,
    var btnText: String = "确定"
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.core_popup_confirm
    }

    override fun initPopupContent() {
        super.initPopupContent()
        val icon = findViewById<ImageView>(R.id.core_confirm_icon)
        if (iconRes != 0) {
            icon.setImageResource(iconRes)
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.GONE
        }
        findViewById<TextView>(R.id.core_confirm_title).text = title
        val contentView = findViewById<TextView>(R.id.core_confirm_content)
        contentView.text = content
        contentView.visibility = if (TextUtils.isEmpty(content)) View.GONE else View.VISIBLE

        val cancel = findViewById<TextView>(R.id.core_confirm_cancel)
        cancel.visibility = if (hasCloseBtn) View.VISIBLE else View.GONE
        cancel.setOnClickListener {
            dismiss()
            onCancel()
        }
        val ok = findViewById<TextView>(R.id.core_confirm_ok)
        ok.text = btnText
        ok.setOnClickListener {
            dismiss()
            onConfirm()
        }
    }
}
