package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.ProfitBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * One row per earning of a day: its kind (from money_type), the phone of the friend it
 * came from, its time and its amount.
 */
class ProfitDayAdapter(dataList: List<ProfitBean.DayProfitBean>) : BaseQuickAdapter<ProfitBean.DayProfitBean, BaseViewHolder>(R.layout.item_profit_day, dataList) {

    override fun convert(helper: BaseViewHolder, item: ProfitBean.DayProfitBean?) {
        item?.let {
            val type = when (it.money_type) {
                "GZ_G" -> "激活收益"
                "ZD_G" -> "升级收益"
                "SY_F" -> "分享收益"
                "ZC_F" -> "注册收益"
                "DM_G" -> "打码收益"
                "QC_F" -> "全充收益"
                "YD_F" -> "月度收益"
                else -> "收益"
            }
            helper.setText(R.id.item_profit_day_type, type)
                    .setText(R.id.item_profit_day_phone, it.phone ?: "")
                    .setText(R.id.item_profit_day_time, it.createTime ?: "")
                    .setText(R.id.item_profit_day_amount, "+${it.TRX_AMT ?: it.amt.toString()}元")
        }
    }
}
