/*
 * Binds each MsgDataBean into item_msg with one chained call per row.
 */
package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.MsgBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Rows of the message centre: title (hidden when empty), time and text of each message.
 */
class MsgAdapter(dataList: ArrayList<MsgBean.MsgDataBean>) : BaseQuickAdapter<MsgBean.MsgDataBean, BaseViewHolder>(R.layout.item_msg, dataList) {

    override fun convert(helper: BaseViewHolder, item: MsgBean.MsgDataBean?) {
        if (item != null) {
            // Null fields become empty text. The title view is gone for a null or empty title,
            // while the time and text views stay visible even when empty.
            helper.setText(R.id.item_msg_title, item.title ?: "")
                    .setGone(R.id.item_msg_title, !item.title.isNullOrEmpty())
                    .setText(R.id.item_msg_time, item.time ?: "")
                    .setText(R.id.item_msg_content, item.msg ?: "")
        }
    }
}
