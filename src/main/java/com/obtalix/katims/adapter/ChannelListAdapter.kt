/*
 * Binds each acquiring channel into item_channel_list, with a load animation on the rows.
 */
package com.obtalix.katims.adapter

import com.obtalix.katims.R
import com.obtalix.katims.entity.ChannelBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.ArrayList

/**
 * One payment channel per row: its name, rate, single limit, arrival time and remark.
 */
class ChannelListAdapter(dataList: ArrayList<ChannelBean.AcqDataBean>) : BaseQuickAdapter<ChannelBean.AcqDataBean, BaseViewHolder>(R.layout.item_channel_list, dataList) {

    /**
     * openLoadAnimation turns on the row-appear animation.
     */
    init {
        openLoadAnimation()
        // isFirstOnly(false) replays the animation every time a row scrolls into view, not only
        // the first time.
        isFirstOnly(false)
    }

    override fun convert(helper: BaseViewHolder, item: ChannelBean.AcqDataBean?) {
        item?.let {
            // Null fields leave only the labels: a null rate gives 费率 %, while a rate of 0.6 gives
            // 费率 0.6%. The remark view is gone when remark is empty.
            helper.setText(R.id.item_channel_name, it.channelName ?: "")
                    .setText(R.id.item_channel_rate, "费率 ${it.rate ?: ""}%")
                    .setText(R.id.item_channel_limit, "单笔限额 ${it.limit ?: ""}")
                    .setText(R.id.item_channel_time, "到账时间 ${it.T0date ?: ""}")
                    .setText(R.id.item_channel_remark, it.remark ?: "")
                    .setGone(R.id.item_channel_remark, !it.remark.isNullOrEmpty())
        }
    }
}
