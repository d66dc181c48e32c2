package com.obtalix.katims.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obtalix.katims.R
import com.obtalix.katims.entity.AuditQuestionsHttpBean
import com.obtalix.katims.image.ImageLoader

/**
 * The question list. pageType 0 is a plain row; pageType 1 (set on a few rows by
 * AuditMainActivity) is a highlighted card that also shows the asker's picture.
 */
class AuditQuestionsAdapter(dataList: MutableList<AuditQuestionsHttpBean>) : BaseMultiItemQuickAdapter<AuditQuestionsHttpBean, BaseViewHolder>(dataList) {

    init {
        addItemType(0, R.layout.item_audit_question)
        addItemType(1, R.layout.item_audit_question_card)
    }

    override fun convert(helper: BaseViewHolder, item: AuditQuestionsHttpBean?) {
        if (item == null) return
        helper.setText(R.id.item_audit_question_title, item.title ?: "")
                .setText(R.id.item_audit_question_content, item.content ?: "")
                .setText(R.id.item_audit_question_name, item.name ?: "")
                .setText(R.id.item_audit_question_count, "${item.answerList?.size ?: 0}个回答")
        if (item.itemType == 1) {
            ImageLoader.loadImage(helper.getView<ImageView>(R.id.item_audit_question_img), item.img)
        }
    }
}
