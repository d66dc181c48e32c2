/*
 * Shows red packets as rows of the item_redpackage layout. Each row shows the amount with a yuan
 * sign, money type, creation time and a claim-status label. The status view is registered for
 * child clicks so the host can react to a claim tap.
 */
package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.HomeDataBean
import com.obtalix.katims.tool.formatDateYMDHM
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RedPackageAdapter(dataList: ArrayList<HomeDataBean.RedPackage>) : BaseQuickAdapter<HomeDataBean.RedPackage, BaseViewHolder>(R.layout.item_redpackage, dataList) {

    init {
        openLoadAnimation()
        isFirstOnly(false)
    }

    override fun convert(helper: BaseViewHolder, item: HomeDataBean.RedPackage?) {
        if (item != null){
            // Any status other than the three listed keeps this default, so unknown codes read the
            // same as "LQ".
            var show = "已经领取"
            when(item.status){
                "LQ" -> show = "已经领取"
                "10C" -> show = "立即领取"
                "LQZ" -> show = "正在领取"
            }
            // Only "10C" gets the highlighted colour; the click listener is still added for every
            // row whatever its status.
            helper.setText(R.id.item_redpackage_amount, "¥" + item.trxAmt)
                    .setText(R.id.item_redpackage_money, item.moneyType.toString())
                    .setText(R.id.item_redpackage_time, formatDateYMDHM(item.createTime))
                    .setText(R.id.item_redpackage_status, show)
                    .setTextColor(R.id.item_redpackage_status,
                            if (item.status == "10C") mContext.resources.getColor(R.color.riseText) else mContext.resources.getColor(R.color.hairline))
                    .addOnClickListener(R.id.item_redpackage_status)
        }

    }
}
