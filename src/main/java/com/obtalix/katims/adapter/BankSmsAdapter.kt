package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.HomeFragmentBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The SMS services of one bank (BankDescBean.rm2): the service's name, its explanation (go) and
 * the message text(s) to send (send1, and send2 when given).
 */
class BankSmsAdapter(dataList: ArrayList<HomeFragmentBean.BankDescBean.Rm2Bean>) : BaseQuickAdapter<HomeFragmentBean.BankDescBean.Rm2Bean, BaseViewHolder>(R.layout.item_bank_sms, dataList) {

    override fun convert(helper: BaseViewHolder, item: HomeFragmentBean.BankDescBean.Rm2Bean?) {
        if (item != null) {
            val example = if (item.send2.isNullOrEmpty()) item.send1 ?: "" else "${item.send1 ?: ""}\n${item.send2}"
            helper.setText(R.id.tv_send_sms_title, item.name ?: "")
                    .setText(R.id.tv_send_sms_explain, item.go ?: "")
                    .setGone(R.id.tv_send_sms_explain, !item.go.isNullOrEmpty())
                    .setText(R.id.tv_send_sms_example, example)
        }
    }
}
