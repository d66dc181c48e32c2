package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.haibin.calendarview.Calendar
import java.util.ArrayList

/**
 * The chosen repayment days, one "M月d日" chip per day, in the order they were picked.
 */
class DatePlanAdapter(dataList: ArrayList<Calendar>) : BaseQuickAdapter<Calendar, BaseViewHolder>(R.layout.item_date_plan, dataList) {

    override fun convert(helper: BaseViewHolder, item: Calendar?) {
        item?.let {
            helper.setText(R.id.item_date_plan_day, "${it.month}月${it.day}日")
        }
    }
}
