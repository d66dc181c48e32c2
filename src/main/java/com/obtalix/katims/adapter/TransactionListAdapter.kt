/*
 * Binds each OrderListBean into item_transaction_list in one chained call.
 */
package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.TransTypeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * One row per transaction: its type, its date and its amount as sent.
 */
class TransactionListAdapter(dataList: List<TransTypeBean.OrderListBean>) : BaseQuickAdapter<TransTypeBean.OrderListBean, BaseViewHolder>(R.layout.item_transaction_list, dataList) {

    override fun convert(helper: BaseViewHolder, item: TransTypeBean.OrderListBean?) {
        item?.let {
            // Values are shown as sent, with no formatting. A trxAmt of 100.00 gives 100.00元, a
            // null trxAmt gives just 元, and a null type or time gives empty text.
            helper.setText(R.id.item_transaction_type, it.tradeType ?: "")
                    .setText(R.id.item_transaction_time, it.createTime ?: "")
                    .setText(R.id.item_transaction_amount, "${it.trxAmt ?: ""}元")
        }
    }
}
