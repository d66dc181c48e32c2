/*
 * Shows a message centre over one list, with three tabs for system, friend and profit messages.
 * initData fetches a MsgBean and copies its three groups into separate cache lists. setIndexBtn
 * then copies the chosen group into dataList, the list the adapter was built on, and refreshes the
 * view. Until a successful response arrives, no tab is selected and the list stays empty.
 */
package com.obtalix.katims.ui.home

import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.obtalix.katims.R
import com.obtalix.katims.adapter.MsgAdapter
import com.obtalix.katims.entity.MsgBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_msg.*

class MsgActivity : BaseActivity() {

    lateinit var msgAdapter: MsgAdapter

    // This list is passed to MsgAdapter as its data. Because it is a val, it is cleared and
    // refilled in place, and the adapter shows each change after notifyDataSetChanged.
    private val dataList = arrayListOf<MsgBean.MsgDataBean>()

    private val systemList = arrayListOf<MsgBean.MsgDataBean>()

    private val friendList = arrayListOf<MsgBean.MsgDataBean>()

    private val profitList = arrayListOf<MsgBean.MsgDataBean>()

    // 是否是浅色主题
    override fun isDark(): Boolean = false

    // 设置标题
    override fun setTitle(): String = "消息中心"

    // 设置布局
    override fun setLayout(): Int = R.layout.activity_msg

    override fun initView() {
        // 系统消息
        UI_System.setOnClickListener{
            setIndexBtn(0)
        }

        // 好友消息
        UI_Friend.setOnClickListener {
            setIndexBtn(1)
        }

        // 收益信息
        UI_Profit.setOnClickListener {
            setIndexBtn(2)
        }
        msgAdapter = MsgAdapter(dataList)
        UI_RecyclerView.apply {
            layoutManager = LinearLayoutManager(this@MsgActivity)
            adapter = msgAdapter
        }
        // The footer and the empty layout are attached once here, not each time the tab changes.
        msgAdapter.addFooterView(layoutInflater.inflate(R.layout.layout_list_footer, null))
        msgAdapter.setEmptyView(R.layout.layout_list_empty, UI_RecyclerView)
    }

    // Clears all three selections before marking one, so only the chosen tab is highlighted. For
    // example, index 2 copies profitList into dataList and selects UI_Profit. Any index other than
    // 0 to 2 leaves the list empty and no tab selected.
    private fun setIndexBtn(index: Int) {
        UI_System.isSelected = false
        UI_Friend.isSelected = false
        UI_Profit.isSelected = false
        dataList.clear()
        when(index) {
            0 -> {
                dataList.addAll(systemList)
                UI_System.isSelected = true
            }
            1 -> {
                dataList.addAll(friendList)
                UI_Friend.isSelected = true
            }
            2 -> {
                dataList.addAll(profitList)
                UI_Profit.isSelected = true
            }
        }
        msgAdapter.notifyDataSetChanged()
    }

    override fun initData() {
        showLoading()
        RetrofitManager.instance.getApiService().apply {
            getMsgData()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : com.obtalix.katims.network.ApiCallback<MsgBean>() {
                        override fun onFinish() {
                            hideLoading()
                        }

                        override fun onSuccess(model: MsgBean) {
                            if (httpErrMsg(model)) {
                                // Clearing first keeps a repeated response from duplicating
                                // entries. Tab 0 is then shown, so the system messages appear as
                                // soon as data arrives.
                                systemList.clear()
                                friendList.clear()
                                profitList.clear()
                                systemList.addAll(model.message_xitong)
                                friendList.addAll(model.message_haoyou)
                                profitList.addAll(model.message_shouyi)
                                setIndexBtn(0)
                            }
                        }
                    })
        }
    }

    override fun refreshData() {
        // Nothing
    }
}
