/*
 * Turns CashDescBean records into rows of item_planordesc_list; BaseQuickAdapter calls convert for
 * each bound row, and the row's status string drives both the money color and whether the query
 * view shows.
 */
package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.CashDescBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.ArrayList

class CashOutAiDescAdapter(dataList: ArrayList<CashDescBean>) : BaseQuickAdapter<CashDescBean, BaseViewHolder>(R.layout.item_planordesc_list, dataList) {

    /**
     * With isFirstOnly(false) the load animation runs every time a row is bound, not only the
     * first time it appears.
     */
    init {
        openLoadAnimation()
        isFirstOnly(false)
    }

    override fun convert(helper: BaseViewHolder, item: CashDescBean?) {
        item?.let {
            // Only the three exact status strings get their own color; any other status falls back
            // to cl_333333.
            val color = when (it.status.toUpperCase()) {
                "交易中" -> mContext.resources.getColor(R.color.cl_FF0070)
                "失败" -> mContext.resources.getColor(R.color.cl_FF5C00)
                "成功" -> mContext.resources.getColor(R.color.cl_159915)
                else -> mContext.resources.getColor(R.color.cl_333333)
            }
            helper.setText(R.id.item_desc_tv_name, it.from)
                    .setText(R.id.item_desc_tv_type, it.to)
                    .setText(R.id.item_desc_tv_time, it.time)
                    .setGone(R.id.item_desc_tv_query, it.status.toUpperCase() == "失败")
                    .setText(R.id.item_cash_tv_money, it.status + "  " + it.money + "元")
                    .setTextColor(R.id.item_cash_tv_money, color)
                    .addOnClickListener(R.id.item_desc_tv_query)
                    .addOnClickListener(R.id.item_cash_tv_money)
        }
    }
}
