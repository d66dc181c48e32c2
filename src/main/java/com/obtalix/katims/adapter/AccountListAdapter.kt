package com.obtalix.katims.adapter

import app.config2.DbUser
import com.obtalix.katims.R
import com.obtalix.katims.tool.starOfPhone
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The accounts signed in on this device, one per row: the masked phone, the name, and a mark on
 * the account in use (the one whose userId is [currentId]).
 */
class AccountListAdapter(dataList: List<DbUser>) : BaseQuickAdapter<DbUser, BaseViewHolder>(R.layout.item_change_acc, dataList) {

    var currentId = ""

    override fun convert(helper: BaseViewHolder, item: DbUser?) {
        item?.let {
            helper.setText(R.id.UI_Phone, starOfPhone(it.account))
                    .setText(R.id.UI_Name, it.username)
                    .setVisible(R.id.UI_State, it.userId == currentId)
        }
    }
}
