/*
 * Binds each withdrawal into item_cash_list, deriving both the label and the text colour from the
 * same status code.
 */
package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.CashListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * One row per withdrawal: amount, time and state. Known state codes are shown as words, any
 * other state as sent.
 */
class CashListAdapter(dataList: List<CashListBean.TxListBean>) : BaseQuickAdapter<CashListBean.TxListBean, BaseViewHolder>(R.layout.item_cash_list, dataList) {

    override fun convert(helper: BaseViewHolder, item: CashListBean.TxListBean?) {
        item?.let {
            // Matching is done on the upper-cased status, so 10b and 10B both read 成功. An unknown
            // code such as 20X is shown as it is, and a null status is shown as empty.
            val state = when (it.status?.uppercase()) {
                "10A" -> "处理中"
                "10B" -> "成功"
                "70A" -> "失败"
                else -> it.status ?: ""
            }
            // Only 10B and 70A get their own colour; the processing code and unknown codes share
            // cl_333333.
            val color = when (it.status?.uppercase()) {
                "10B" -> R.color.cl_159915
                "70A" -> R.color.cl_E90400
                else -> R.color.cl_333333
            }
            // A money value of 100 shows as 100元. The colour resource is resolved through the
            // adapter's context.
            helper.setText(R.id.item_cash_list_money, "${it.money ?: ""}元")
                    .setText(R.id.item_cash_list_time, it.createTime ?: "")
                    .setText(R.id.item_cash_list_status, state)
                    .setTextColor(R.id.item_cash_list_status, mContext.resources.getColor(color))
        }
    }
}
