/*
 * Binds a mixed list in which each AuditHomeBean's itemType picks both the layout and the fields
 * that are filled. The two layouts share one bean type but use different view ids.
 */
package com.obtalix.katims.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obtalix.katims.R
import com.obtalix.katims.entity.AuditHomeBean
import com.obtalix.katims.image.ImageLoader

/**
 * The audit home list: type 0 is a news row, type 1 an academy (event) row.
 */
class AuditHomeAdapter(dataList: MutableList<AuditHomeBean>) : BaseMultiItemQuickAdapter<AuditHomeBean, BaseViewHolder>(dataList) {

    /**
     * BaseMultiItemQuickAdapter looks up the layout by itemType, so these registrations have to
     * exist before any row is created.
     */
    init {
        addItemType(0, R.layout.item_audit_home_news)
        addItemType(1, R.layout.item_audit_home_academy)
    }

    override fun convert(helper: BaseViewHolder, item: AuditHomeBean?) {
        if (item == null) return
        when (item.itemType) {
            0 -> {
                // A null review count shows as 0: a null review gives 0评论, and a review of 12
                // gives 12评论.
                helper.setText(R.id.item_audit_news_title, item.title ?: "")
                        .setText(R.id.item_audit_news_author, item.author ?: "")
                        .setText(R.id.item_audit_news_review, "${item.review ?: "0"}评论")
                        .setText(R.id.item_audit_news_time, item.time ?: "")
                ImageLoader.loadImage(helper.getView<ImageView>(R.id.item_audit_news_img), item.imgUrl)
            }
            1 -> {
                // Academy rows here show no location, unlike AuditAcademyAdapter. A state of 0
                // reads 报名中, and anything else reads 已报名.
                helper.setText(R.id.item_audit_academy_title, item.title ?: "")
                        .setText(R.id.item_audit_academy_time, item.time ?: "")
                        .setText(R.id.item_audit_academy_state, if (item.state == 0) "报名中" else "已报名")
                ImageLoader.loadImage(helper.getView<ImageView>(R.id.item_audit_academy_img), item.imgUrl)
            }
        }
    }
}
