/*
 * Shows plan entries as rows of the item_plan layout through BaseQuickAdapter. Each non-null row
 * shows the name, with a suffix when is_broker is "1", the formatted update time, planAmt passed
 * through toInt(), the formatted status text in a colour chosen by status code, and an icon loaded
 * from cCImg.
 */
package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.HttpPlanBean
import android.widget.ImageView
import com.obtalix.katims.image.loadImage
import com.obtalix.katims.tool.formatCashState
import com.obtalix.katims.tool.formatDateYMDHM
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PlanListAdapter(dataList: ArrayList<HttpPlanBean.PlanBean>) : BaseQuickAdapter<HttpPlanBean.PlanBean, BaseViewHolder>(R.layout.item_plan, dataList) {

    init {
        openLoadAnimation()
        // With false, the load animation plays each time a row comes into view, not only the first
        // time.
        isFirstOnly(false)
    }

    override fun convert(helper: BaseViewHolder, item: HttpPlanBean.PlanBean?) {
        if (item != null){
            // The status colour is picked by code; any code outside 10A to 10E falls back to the
            // same caution colour as "10A".
            helper.setText(R.id.item_plan_title, "${item.short_cn_name}${if(item.is_broker == "1") "（托管）" else ""}")
                    .setText(R.id.item_plan_time, formatDateYMDHM(item.updateTime))
                    .setText(R.id.item_plan_profit,"${item.planAmt.toInt()}")
                    .setText(R.id.item_plan_status, formatCashState(item.status))
                    .setTextColor(R.id.item_plan_status, when (item.status) {
                        "10A" -> mContext.resources.getColor(R.color.caution)
                        "10B" -> mContext.resources.getColor(R.color.green)
                        "10C" -> mContext.resources.getColor(R.color.hairline)
                        "10D" -> mContext.resources.getColor(R.color.riseText)
                        "10E" -> mContext.resources.getColor(R.color.graydark)
                        else -> mContext.resources.getColor(R.color.caution)
                    })
                    .getView<ImageView>(R.id.item_plan_icon).loadImage(item.cCImg)
        }

    }
}
