/*
 * Binds each CmslistBean into item_supplies. The visibility of the picture and the reply is set in
 * the same chain as the text, and the picture is then loaded only when there is one.
 */
package com.obtalix.katims.adapter

import android.widget.ImageView
import com.obtalix.katims.R
import com.obtalix.katims.entity.SuppliesBean
import com.obtalix.katims.image.ImageLoader.loadImage
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Posts of the promotion centre: author, time, text, picture (hidden without one) and the reply
 * (hidden without one).
 */
class SuppliesAdapter(dataList: ArrayList<SuppliesBean.CmslistBean>) : BaseQuickAdapter<SuppliesBean.CmslistBean, BaseViewHolder>(R.layout.item_supplies, dataList) {

    override fun convert(helper: BaseViewHolder, item: SuppliesBean.CmslistBean?) {
        if (item != null) {
            // The time prefers pushTime, then createTime, then empty. The reply reads
            // user：content; for example, a null replyUser with a replyContent of 好 gives ：好. The
            // reply is hidden when replyContent is empty, whatever replyUser holds.
            helper.setText(R.id.item_supplies_name, item.merchantName ?: "")
                    .setText(R.id.item_supplies_time, item.pushTime ?: item.createTime ?: "")
                    .setText(R.id.item_supplies_content, item.content ?: "")
                    .setText(R.id.item_supplies_reply, "${item.replyUser ?: ""}：${item.replyContent ?: ""}")
                    .setGone(R.id.item_supplies_reply, !item.replyContent.isNullOrEmpty())
                    .setGone(R.id.item_supplies_img, !item.imgUrl.isNullOrEmpty())
            // With no URL the picture view is gone, so no load is started for it.
            if (!item.imgUrl.isNullOrEmpty()) {
                loadImage(helper.getView<ImageView>(R.id.item_supplies_img), item.imgUrl)
            }
        }
    }
}
