/*
 * Maps each area row to a name for the item_area layout. The item's runtime class picks which
 * bean's name field is read, and the adapter keeps no state of its own.
 */
package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.AbsAreaBean
import com.obtalix.katims.entity.AreaDataBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.ArrayList

/**
 * One row per province, city or district, showing its name.
 */
class AreaAdapter(dataList: ArrayList<AbsAreaBean>) : BaseQuickAdapter<AbsAreaBean, BaseViewHolder>(R.layout.item_area, dataList) {

    override fun convert(helper: BaseViewHolder, item: AbsAreaBean?) {
        // A null item, or one of a class not listed, falls to the else branch, so the row shows an
        // empty name.
        val name = when (item) {
            is AreaDataBean -> item.name
            is AreaDataBean.CityListBean -> item.name
            is AreaDataBean.CityListBean.AreaListBean -> item.name
            else -> ""
        }
        // The Elvis operator covers a bean whose name is null, so a recycled row is always
        // overwritten rather than keeping a previous area's name.
        helper.setText(R.id.item_area_name, name ?: "")
    }
}
