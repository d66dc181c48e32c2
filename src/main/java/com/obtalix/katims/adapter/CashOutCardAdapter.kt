package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.HttpCardListBean
import com.obtalix.katims.image.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.ArrayList

/**
 * One bound credit card per row: logo, bank name with the last four digits, and its bill and
 * repayment days. A row tap picks the card to collect with.
 */
class CashOutCardAdapter(dataList: ArrayList<HttpCardListBean.CreditCardNum>) : BaseQuickAdapter<HttpCardListBean.CreditCardNum, BaseViewHolder>(R.layout.item_cash_out_card, dataList) {

    init {
        openLoadAnimation()
        isFirstOnly(false)
    }

    override fun convert(helper: BaseViewHolder, item: HttpCardListBean.CreditCardNum?) {
        item?.let {
            val account = it.bankAccount ?: ""
            helper.setText(R.id.item_cash_card_name, "${it.bankName ?: ""}  (${account.takeLast(4)})")
                    .setText(R.id.item_cash_card_date, "账单日 ${it.billDay ?: ""}    还款日 ${it.repaymentDay ?: ""}")
            ImageLoader.loadImage(helper.getView(R.id.item_cash_card_logo), it.ccImg)
        }
    }
}
