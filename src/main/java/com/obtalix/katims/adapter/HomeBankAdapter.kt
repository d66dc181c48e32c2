/*
 * Binds each BankDescBean into item_home_bank: the name and remark as text, then the logo through
 * ImageLoader.
 */
package com.obtalix.katims.adapter

import android.widget.ImageView
import com.obtalix.katims.R
import com.obtalix.katims.entity.HomeFragmentBean
import com.obtalix.katims.image.ImageLoader.loadImage
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Rows of the bank-services list: the bank's logo, its name and its remark (rm).
 */
class HomeBankAdapter(dataList: ArrayList<HomeFragmentBean.BankDescBean>) : BaseQuickAdapter<HomeFragmentBean.BankDescBean, BaseViewHolder>(R.layout.item_home_bank, dataList) {

    override fun convert(helper: BaseViewHolder, item: HomeFragmentBean.BankDescBean?) {
        if (item != null) {
            // The remark view is gone when rm is null or empty, so the row does not keep a blank
            // line under the name.
            helper.setText(R.id.item_bank_name, item.name ?: "")
                    .setText(R.id.item_bank_desc, item.rm ?: "")
                    .setGone(R.id.item_bank_desc, !item.rm.isNullOrEmpty())
            // A null img becomes an empty URL, which clears the logo instead of keeping a recycled
            // row's picture.
            loadImage(helper.getView<ImageView>(R.id.item_bank_logo), item.img ?: "")
        }
    }
}
