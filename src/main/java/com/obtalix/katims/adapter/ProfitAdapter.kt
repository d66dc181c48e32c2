package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.ProfitBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * One row per day of earnings: the day and that day's amount. A tap opens the day's details.
 */
class ProfitAdapter(dataList: List<ProfitBean.DayProfitBean>) : BaseQuickAdapter<ProfitBean.DayProfitBean, BaseViewHolder>(R.layout.item_profit, dataList) {

    override fun convert(helper: BaseViewHolder, item: ProfitBean.DayProfitBean?) {
        item?.let {
            helper.setText(R.id.item_profit_time, it.time ?: "")
                    .setText(R.id.item_profit_amount, "+${String.format("%.2f", it.amt)}元")
        }
    }
}
