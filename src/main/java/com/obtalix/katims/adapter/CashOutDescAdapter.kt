/*
 * Renders CashDescBean records into item_cash_desc_list rows, reading the upper-case fields
 * STATUS, CARD_NO, TRX_AMT and CREATE_TIME. STATUS picks one color shared by the money and state
 * texts, becomes label text through formatPlanState, and decides whether the query view is
 * visible.
 */
package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.CashDescBean
import com.obtalix.katims.tool.formatPlanState
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.ArrayList

class CashOutDescAdapter(dataList: ArrayList<CashDescBean>) : BaseQuickAdapter<CashDescBean, BaseViewHolder>(R.layout.item_cash_desc_list, dataList) {

    init {
        openLoadAnimation()
        isFirstOnly(false)
    }

    override fun convert(helper: BaseViewHolder, item: CashDescBean?) {
        item?.let {
                val color = when (it.STATUS.toUpperCase()) {
                    "10B" -> mContext.resources.getColor(R.color.cl_159915)
                    "70A" -> mContext.resources.getColor(R.color.cl_FF5C00)
                    "10J" -> mContext.resources.getColor(R.color.cl_333333)
                    else -> mContext.resources.getColor(R.color.cl_333333)
                }

                // Shows the card's last four characters, so a CARD_NO ending in 1234 gives "name
                // (1234)"; CARD_NO must hold at least four characters or substring throws.
                helper.setText(R.id.item_cash_tv_name, "${it.short_cn_name} (${it.CARD_NO.substring(it.CARD_NO.length - 4, it.CARD_NO.length)})")
                        .setText(R.id.item_cash_tv_money, "${it.TRX_AMT}元")
                        .setText(R.id.item_cash_tv_state, formatPlanState(it.STATUS))
                        .setText(R.id.item_desc_tv_time, it.CREATE_TIME)
                        .setVisible(R.id.item_desc_tv_query, it.STATUS.toUpperCase() == "70A")
                        .setTextColor(R.id.item_cash_tv_money, color)
                        .setTextColor(R.id.item_cash_tv_state, color)
                        .addOnClickListener(R.id.item_desc_tv_query)
                        .addOnClickListener(R.id.item_cash_tv_money)
        }
    }
}
