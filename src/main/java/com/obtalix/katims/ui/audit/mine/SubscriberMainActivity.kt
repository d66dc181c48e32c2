/*
 * Shows the user's subscription list, loaded from the server and rendered in a RecyclerView.
 * initView builds the adapter over dataList, and initData's network callback later refills that
 * same list in place and then notifies the adapter. The request runs on the IO scheduler, and its
 * result is delivered on the main thread. The adapter is lateinit, so it must be assigned before
 * onSuccess calls notifyDataSetChanged.
 */
package com.obtalix.katims.ui.audit.mine

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.obtalix.katims.network.ApiCallback

import com.obtalix.katims.R
import com.obtalix.katims.adapter.AuditHomeAdapter
import com.obtalix.katims.entity.AuditCommonHttpBean
import com.obtalix.katims.entity.AuditHomeBean
import com.obtalix.katims.entity.AuditHomeHttpBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.audit.information.InformationDescActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.activity_subscribe_main.*

class SubscriberMainActivity : BaseActivity() {

    // Shared by the adapter and the network callback, so in-place changes here are what the list
    // displays.
    private val dataList = arrayListOf<AuditHomeBean>()
    private lateinit var auditHomeAdapter : AuditHomeAdapter

    override fun setLayout(): Int {
        return R.layout.activity_subscribe_main
    }

    override fun isDark(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return "我的订阅"
    }

    override fun initView() {
        auditHomeAdapter = AuditHomeAdapter(dataList)
        auditHomeAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                // position indexes dataList directly because the adapter was built on this same
                // list.
                val auditHomeBean = dataList[position]
                // Only type 0 opens a detail screen; clicks on other types do nothing.
                when(auditHomeBean.type){
                    0 -> {
                        var intent = Intent()
                        intent.setClass(this@SubscriberMainActivity, InformationDescActivity::class.java)
                        intent.putExtra("data", auditHomeBean)
                        ActivityUtils.startActivity(intent)
                    }
                }
            }
        }
        UI_RecyclerView.adapter = auditHomeAdapter
        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        // Shown while dataList is empty, including when the response yields no items.
        auditHomeAdapter.setEmptyView(R.layout.view_empty_collection, UI_RecyclerView)
    }

    override fun initData() {
        showLoading()
        RetrofitManager.instance
            .getApiService()
            .getCollectList("1")
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<AuditCommonHttpBean>(){
                // Ends the loading indicator that initData started.
                override fun onFinish() {
                    hideLoading()
                }

                override fun onSuccess(model: AuditCommonHttpBean) {
                    // The list is replaced only when httpErrMsg accepts the response; otherwise
                    // the current items stay.
                    if(httpErrMsg(model)){
                        dataList.clear()
                        // The type token gives Gson the generic element type; on a null result the
                        // safe call below skips the loop, leaving the list cleared.
                        var newDatas: ArrayList<AuditHomeHttpBean.ResultBean.DataBean>? = GsonUtils.fromJson(model.newList, DataListTypeToken().type)
                        newDatas?.apply {
                            forEach {
                                // Each item's content field is a separate JSON string and is
                                // parsed on its own.
                                val newContent = GsonUtils.fromJson(it.content, AuditHomeHttpBean.Content::class.java)
                                // The random expression yields a string from "100" to "999"; for
                                // example, 0.5 gives 550.
                                dataList.add(
                                    AuditHomeBean(
                                        newContent.url, newContent.thumbnail_pic_s, newContent.title, newContent.author_name,
                                        (Math.random()*900 + 100).toInt().toString(), 0, newContent.date, newContent.url,
                                        GsonUtils.toJson(newContent), it.collection, it.subscribe, newContent.uniquekey
                                    )
                                )
                            }
                        }
                        // A single full refresh after all items are added.
                        auditHomeAdapter.notifyDataSetChanged()
                    }
                }

            })
    }

    override fun refreshData() {
    }
}
