/*
 * Binds each business centre into item_business_centre: the text is set first, then the picture is
 * loaded through ImageLoader's loadImage.
 */
package com.obtalix.katims.adapter

import android.widget.ImageView
import com.obtalix.katims.R
import com.obtalix.katims.entity.BusinessCentreBean
import com.obtalix.katims.image.ImageLoader.loadImage
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Rows of the business-centre list: picture, name, address and phone of each centre.
 */
class BusinessCentreAdapter(dataList: ArrayList<BusinessCentreBean.BusinessCentreDataBean>) : BaseQuickAdapter<BusinessCentreBean.BusinessCentreDataBean, BaseViewHolder>(R.layout.item_business_centre, dataList) {

    override fun convert(helper: BaseViewHolder, item: BusinessCentreBean.BusinessCentreDataBean?) {
        if (item != null) {
            // setGone keeps the phone view visible only when tel is non-empty, so a centre without
            // a phone leaves no blank line.
            helper.setText(R.id.item_business_name, item.name ?: "")
                    .setText(R.id.item_business_addr, item.addr ?: "")
                    .setText(R.id.item_business_tel, item.tel ?: "")
                    .setGone(R.id.item_business_tel, !item.tel.isNullOrEmpty())
            // A null img becomes an empty URL, which makes ImageLoader clear the view instead of
            // leaving a recycled row's picture.
            loadImage(helper.getView<ImageView>(R.id.item_business_img), item.img ?: "")
        }
    }
}
