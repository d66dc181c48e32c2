package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.FriendBean
import com.obtalix.katims.tool.formatDateYMDHM
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * One row per friend: name, phone, the time labelled as upgrade when [pageIndex] is 1 (the
 * managers tab) and as registration otherwise, and active(friendsNum). Type 0 is the own
 * friends list, whose rows open a detail page and so show an arrow; type 1 is a friend's
 * friends, shown without it.
 */
class FriendAdapter(private val type: Int, dataList: List<FriendBean.FriendDataBean>) : BaseQuickAdapter<FriendBean.FriendDataBean, BaseViewHolder>(R.layout.item_friend, dataList) {

    var pageIndex: Int = 0

    override fun convert(helper: BaseViewHolder, item: FriendBean.FriendDataBean?) {
        item?.let {
            val label = if (pageIndex == 1) "升级" else "注册"
            helper.setText(R.id.item_friend_name, it.merchantCnName ?: "")
                    .setText(R.id.item_friend_phone, it.phone ?: "")
                    .setText(R.id.item_friend_time, "$label：${formatDateYMDHM(it.createTime)}")
                    .setText(R.id.item_friend_active, "${it.active ?: ""}(${it.friendsNum ?: "0"})")
                    .setGone(R.id.item_friend_arrow, type == 0)
        }
    }
}
