/*
 * Binds each answer into its row. The text and the child-click registration are done in one chain,
 * and the avatar is loaded through ImageLoader afterwards.
 */
package com.obtalix.katims.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obtalix.katims.R
import com.obtalix.katims.entity.AuditQuestionsHttpBean
import com.obtalix.katims.image.ImageLoader
import com.obtalix.katims.tool.formatDateYMDHM

/**
 * The answers to a question: author, answer text, time and a follow button (UI_Following) that
 * goes to the item child click listener.
 */
class AuditQuestionReviewAdapter(dataList: MutableList<AuditQuestionsHttpBean.AnswerListBean>) : BaseQuickAdapter<AuditQuestionsHttpBean.AnswerListBean, BaseViewHolder>(R.layout.item_audit_question_review, dataList) {

    override fun convert(helper: BaseViewHolder, item: AuditQuestionsHttpBean.AnswerListBean?) {
        if (item == null) return
        // A null createTime gives an empty time; otherwise its time value is formatted by
        // formatDateYMDHM. A following value of "0" reads 关注, and any other string, null included,
        // reads 已关注.
        helper.setText(R.id.item_audit_review_name, item.name ?: "")
                .setText(R.id.item_audit_review_content, item.content ?: "")
                .setText(R.id.item_audit_review_time, if (item.createTime != null) formatDateYMDHM(item.createTime.time) else "")
                .setText(R.id.UI_Following, if (item.following == "0") "关注" else "已关注")
                .addOnClickListener(R.id.UI_Following)
        // A null or empty img clears the avatar, so a recycled row never keeps another author's
        // picture.
        ImageLoader.loadImage(helper.getView<ImageView>(R.id.item_audit_review_avatar), item.img)
    }
}
