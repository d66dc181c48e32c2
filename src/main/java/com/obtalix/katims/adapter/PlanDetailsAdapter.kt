/*
 * Shows a plan's items in one list with two layouts, where BaseMultiItemQuickAdapter picks
 * item_plan_details or item_plan_details_type from each PlanItemBean's item type. That type must
 * be 0 or 1 to match what init registers. Type 0 rows show a step with its icon, formatted amount
 * and colored status, and type 1 rows show only the item's time.
 */
package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.CreatePlanBean
import com.obtalix.katims.tool.decimalFormatMoneyShowFixed
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.ArrayList

class PlanDetailsAdapter(dataList: ArrayList<CreatePlanBean.PlanItemBean>) : BaseMultiItemQuickAdapter<CreatePlanBean.PlanItemBean, BaseViewHolder>(dataList) {

    init {
        openLoadAnimation()
        addItemType(0, R.layout.item_plan_details)
        addItemType(1, R.layout.item_plan_details_type)
    }

    override fun convert(helper: BaseViewHolder, item: CreatePlanBean.PlanItemBean?) {
        item?.also { it ->
            when (helper.itemViewType) {
                0 -> {
                    // An unrecognized type falls back to the spend drawable, so every step row
                    // gets a background.
                    val id = when (it.type) {
                        "消费" -> R.drawable.iv_plan_details_spend
                        "退款" -> R.drawable.iv_plan_details_refund
                        "还款" -> R.drawable.iv_plan_details_repay
                        else -> R.drawable.iv_plan_details_spend
                    }
                    helper.setBackgroundRes(R.id.item_details_tv_type, id)
                            .setText(R.id.item_details_money, decimalFormatMoneyShowFixed(it.money))
                            .setText(R.id.item_details_cl_name, it.type)
                            .setText(R.id.item_details_plan_state, it.status.toString())
                            .setTextColor(R.id.item_details_plan_state, when (it.status) {
                                "待执行 " -> mContext.resources.getColor(R.color.cl_666666)
                                "执行中" -> mContext.resources.getColor(R.color.cl_FF0070)
                                "方案取消" -> mContext.resources.getColor(R.color.cl_333333)
                                "已完成" -> mContext.resources.getColor(R.color.cl_159915)
                                "完成退款" -> mContext.resources.getColor(R.color.cl_159915)
                                else -> mContext.resources.getColor(R.color.cl_666666)
                            })
                }
                1 -> {
                    helper.setText(R.id.item_details_type_name, it.time)
                }
            }
        }
    }
}
