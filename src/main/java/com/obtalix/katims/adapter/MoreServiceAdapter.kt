package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The tiles of the more-services grid; each tile shows its title.
 */
class MoreServiceAdapter(dataList: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_more_service, dataList) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.item_more_service_title, item ?: "")
    }
}
