/*
 * Binds each SecurityInfo into item_security_info: the text first, then the picture through
 * ImageLoader.
 */
package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.SecurityInfoBean
import com.obtalix.katims.image.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * One security explanation per row: its picture, name, description and time.
 */
class SecurityInfoAdapter(dataList: List<SecurityInfoBean.SecurityInfo>) : BaseQuickAdapter<SecurityInfoBean.SecurityInfo, BaseViewHolder>(R.layout.item_security_info, dataList) {

    override fun convert(helper: BaseViewHolder, item: SecurityInfoBean.SecurityInfo?) {
        item?.let {
            // The description comes from the value field. Null fields show as empty.
            helper.setText(R.id.UI_Name, it.name ?: "")
                    .setText(R.id.UI_Content, it.value ?: "")
                    .setText(R.id.UI_Time, it.time ?: "")
            // A null or empty img clears the picture, so a recycled row shows none.
            ImageLoader.loadImage(helper.getView(R.id.UI_Img), it.img)
        }
    }
}
