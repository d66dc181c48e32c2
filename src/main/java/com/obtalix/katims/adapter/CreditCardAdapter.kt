/*
 * Binds credit card entries into item_home_card rows: bank name with the last four account
 * characters, logo, billing and repayment days, an authorization badge and a colored status line.
 * Whether the badge shows depends on the adapter-wide isDisplay flag set by the owner, while its
 * text comes from each card's displayStatus. The status line is built from tipsday, and its shape
 * (empty, one value, or a comma-separated pair) selects which message SpanUtils composes.
 */
package com.obtalix.katims.adapter

import android.text.TextUtils
import android.widget.TextView
import com.obtalix.katims.image.ImageLoader
import com.blankj.utilcode.util.SpanUtils
import com.obtalix.katims.R
import com.obtalix.katims.entity.HttpCardListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.ArrayList

class CreditCardAdapter(dataList: ArrayList<HttpCardListBean.CreditCardNum>) : BaseQuickAdapter<HttpCardListBean.CreditCardNum, BaseViewHolder>(R.layout.item_home_card, dataList) {

    init {
        openLoadAnimation()
        isFirstOnly(false)
    }

    /**
     * Read on every bind, so a new value only shows on rows bound after it changes; "1" shows the
     * badge and anything else hides it.
     */
    var isDisplay = "0"

    override fun convert(helper: BaseViewHolder, item: HttpCardListBean.CreditCardNum?) {
        item?.let {
            // bankAccount must hold at least four characters, or substring throws.
            helper.setText(R.id.item_card_home_bank_name, "${it.bankName}  (${it.bankAccount.substring(it.bankAccount.length - 4, it.bankAccount.length)})")
                    .setVisible(R.id.UI_StateTrusteeship, isDisplay == "1")
                    .setText(R.id.UI_StateTrusteeship, when (it.displayStatus) {
                        "10A" -> "授权中"
                        "10B" -> "已授权"
                        "10C" -> "去授权"
                        else -> "去授权"
                    })
                    .addOnClickListener(R.id.UI_StateTrusteeship)
                    .apply {
                        ImageLoader.loadImage(getView(R.id.item_card_home_bank_logo), it.ccImg)
                    }.setText(R.id.item_card_home_date, "账单日    ${it.billDay}                还款日    ${it.repaymentDay}")
            // An empty or null tipsday gives a fixed message and registers no click on the status
            // line.
            if (TextUtils.isEmpty(it.tipsday))
                helper.setText(R.id.item_cash_tv_state, "您有一个方案正在执行中")
            else {
                val parts = it.tipsday.split(",")
                // A single value is a day count, and only this branch makes the status line
                // clickable; for example "5" reads "5天后是还款日，点击制定方案", while "0" switches to the 今天
                // wording.
                if (parts.size == 1) {
                    helper.addOnClickListener(R.id.item_cash_tv_state)
                    if (it.tipsday == "0") {
                        SpanUtils.with(helper.getView<TextView>(R.id.item_cash_tv_state))
                                .append("今天").setForegroundColor(mContext.resources.getColor(R.color.cl_FF0070))
                                .append("是").setForegroundColor(mContext.resources.getColor(R.color.cl_FFA100))
                                .append("还款日").setForegroundColor(mContext.resources.getColor(R.color.cl_FF0070))
                                .append("，").setForegroundColor(mContext.resources.getColor(R.color.cl_FFA100))
                                .append("点击制定方案").setForegroundColor(mContext.resources.getColor(R.color.cl_E90400))
                                .create()
                    } else {
                        SpanUtils.with(helper.getView<TextView>(R.id.item_cash_tv_state))
                                .append("${it.tipsday}天").setForegroundColor(mContext.resources.getColor(R.color.cl_FF0070))
                                .append("后是").setForegroundColor(mContext.resources.getColor(R.color.cl_FFA100))
                                .append("还款日").setForegroundColor(mContext.resources.getColor(R.color.cl_FF0070))
                                .append("，").setForegroundColor(mContext.resources.getColor(R.color.cl_FFA100))
                                .append("点击制定方案").setForegroundColor(mContext.resources.getColor(R.color.cl_E90400))
                                .create()
                    }
                } else {
                    // Two or more parts are read as plan count then amount, so "3,1500" gives
                    // "本月完成3个方案，成功还款1500元"; any parts after the second are ignored.
                    SpanUtils.with(helper.getView<TextView>(R.id.item_cash_tv_state))
                            .append("本月完成").setForegroundColor(mContext.resources.getColor(R.color.cl_FFA100))
                            .append("${parts[0]}个").setForegroundColor(mContext.resources.getColor(R.color.cl_FF0070))
                            .append("方案，成功还款").setForegroundColor(mContext.resources.getColor(R.color.cl_FFA100))
                            .append("${parts[1]}元").setForegroundColor(mContext.resources.getColor(R.color.cl_FF0070))
                            .create()
                }
            }
        }
    }
}
