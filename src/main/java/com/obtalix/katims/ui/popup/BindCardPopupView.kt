/*
 * Shows a centered popup for binding a card or paying an order. It fills in the card and phone
 * labels, lets the user request a code through getVCode, and passes the typed code to onConfirm. A
 * code request starts timeCount and sets codeSent, and the confirm button checks codeSent first.
 */
package com.obtalix.katims.ui.popup

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SpanUtils
import com.obtalix.katims.R
import com.obtalix.katims.tool.CountDownTimerTools
import com.obtalix.katims.tool.formatCardNumberStar
import com.obtalix.katims.tool.starOfPhone
import com.obtalix.katims.ui.BaseActivity
import com.lxj.xpopup.core.CenterPopupView

class BindCardPopupView(
    var isOpen: Boolean,
    var phone: String,
    var card: String,
    activity: BaseActivity,
    var getVCode: () -> Unit,
    var onConfirm: (String) -> Unit,
    var arrivalMoney: String = ""
) : CenterPopupView(activity) {

    /**
     * Created in initPopupContent from the send button with 60000 and 1000. Reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var timeCount: CountDownTimerTools
    /**
     * Set only after a send click passes the phone check, and never reset. After one successful
     * request, confirm no longer demands another.
     */
    private var codeSent = false

    override fun getImplLayoutId(): Int {
        return R.layout.card_bind_dialog_layout
    }


    override fun initPopupContent() {
        super.initPopupContent()
        findViewById<TextView>(R.id.UI_Receivables).text =
            "信用卡：" + formatCardNumberStar(card)
        findViewById<TextView>(R.id.UI_Phone).text = "手机号：" + starOfPhone(phone)
        val pop_Code = findViewById<EditText>(R.id.pop_Code)

        // With the default empty arrivalMoney this step is skipped, and pop_tips0 keeps its layout
        // text.
        if (!TextUtils.isEmpty(arrivalMoney)) {
            SpanUtils.with(findViewById<TextView>(R.id.pop_tips0))
                .append("预计到账").setForegroundColor(context.resources.getColor(R.color.black_51515B))
                .append(arrivalMoney).setForegroundColor(context.resources.getColor(R.color.main_pink_FF61D3))
                .append("元").setForegroundColor(context.resources.getColor(R.color.black_51515B))
                .create()
        }

        val btnSendCode = findViewById<TextView>(R.id.btn_send_code)

        // Both branches make UI_Icon visible, so isOpen only picks the title text.
        if (isOpen) {
            findViewById<ImageView>(R.id.UI_Icon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.UI_Title).text = "银联绑卡"
        } else {
            findViewById<ImageView>(R.id.UI_Icon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.UI_Title).text = "订单支付"
        }
        timeCount = CountDownTimerTools(btnSendCode, 60000, 1000)
        btnSendCode.setOnClickListener {
            // The phone is checked on every click. On failure a toast shows, and the timer,
            // getVCode and codeSent are all left untouched.
            if (!RegexUtils.isMobileExact(phone)) {
                ToastUtils.showShort("手机号不正确")
                return@setOnClickListener
            }
            timeCount.start()
            getVCode()
            codeSent = true
        }
        findViewById<View>(R.id.pop_close).setOnClickListener {
            dismiss()
        }
        findViewById<CardView>(R.id.btn_ok).setOnClickListener {
            // The checks run in order: first a code must have been requested, then the field must
            // be non-empty. Only then does onConfirm get the raw text and the popup close.
            if (!codeSent) {
                ToastUtils.showShort("请先获取验证码")
                return@setOnClickListener
            }
            val code = pop_Code.text.toString()
            if (TextUtils.isEmpty(code)){
                ToastUtils.showShort("请输入验证码")
                return@setOnClickListener
            }
            onConfirm(code)
            dismiss()
        }
    }
}
