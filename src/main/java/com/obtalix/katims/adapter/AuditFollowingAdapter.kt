package com.obtalix.katims.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obtalix.katims.R
import com.obtalix.katims.entity.FollowingBean
import com.obtalix.katims.image.ImageLoader

/**
 * Users followed (mode 0) or followers (mode 1). In mode 0 each row has a "取消关注" button,
 * reported through the item child click listener.
 */
class AuditFollowingAdapter(dataList: MutableList<FollowingBean>, private val mode: Int) : BaseQuickAdapter<FollowingBean, BaseViewHolder>(R.layout.item_audit_following, dataList) {

    override fun convert(helper: BaseViewHolder, item: FollowingBean?) {
        if (item == null) return
        helper.setText(R.id.item_audit_following_name, item.name ?: "")
                .setGone(R.id.item_audit_following_cancel, mode == 0)
        if (mode == 0) {
            helper.addOnClickListener(R.id.item_audit_following_cancel)
        }
        ImageLoader.loadImage(helper.getView<ImageView>(R.id.item_audit_following_avatar), item.img)
    }
}
