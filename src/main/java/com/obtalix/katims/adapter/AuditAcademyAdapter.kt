/*
 * Binds each AcademyBean into the item_audit_academy row. The text fields are set in one chained
 * call, and then the picture goes through ImageLoader, which clears the view when the URL is
 * empty.
 */
package com.obtalix.katims.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obtalix.katims.R
import com.obtalix.katims.entity.AcademyBean
import com.obtalix.katims.image.ImageLoader

/**
 * The academy (event) list: image, title, time, place and the sign-up state.
 */
class AuditAcademyAdapter(dataList: MutableList<AcademyBean>) : BaseQuickAdapter<AcademyBean, BaseViewHolder>(R.layout.item_audit_academy, dataList) {

    override fun convert(helper: BaseViewHolder, item: AcademyBean?) {
        // A null item leaves the recycled row as it was.
        if (item == null) return
        // Null text fields become empty strings. A state of 0 reads 报名中, and any other value reads
        // 已报名.
        helper.setText(R.id.item_audit_academy_title, item.title ?: "")
                .setText(R.id.item_audit_academy_time, item.time ?: "")
                .setText(R.id.item_audit_academy_location, item.location ?: "")
                .setText(R.id.item_audit_academy_state, if (item.state == 0) "报名中" else "已报名")
        ImageLoader.loadImage(helper.getView<ImageView>(R.id.item_audit_academy_img), item.imgUrl)
    }
}
