/*
 * Binds each MoreBean of a centre to one picture cell. The adapter holds no state.
 */
package com.obtalix.katims.adapter

import android.widget.ImageView
import com.obtalix.katims.R
import com.obtalix.katims.entity.BusinessCentreBean
import com.obtalix.katims.image.ImageLoader.loadImage
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The picture grid of one business centre; each cell is one UI_Img.
 */
class BusinessCentreDetailsAdapter(dataList: ArrayList<BusinessCentreBean.BusinessCentreDataBean.MoreBean>) : BaseQuickAdapter<BusinessCentreBean.BusinessCentreDataBean.MoreBean, BaseViewHolder>(R.layout.item_business_centre_img, dataList) {

    override fun convert(helper: BaseViewHolder, item: BusinessCentreBean.BusinessCentreDataBean.MoreBean?) {
        if (item != null) {
            // A null img becomes an empty URL, for which ImageLoader clears the cell, so a reused
            // cell does not show another centre's picture.
            loadImage(helper.getView<ImageView>(R.id.UI_Img), item.img ?: "")
        }
    }
}
