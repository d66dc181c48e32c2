/*
 * Fetches an attention list from the API service and shows it in a RecyclerView with a fixed
 * footer row and an empty view. initView creates the adapter on dataList. initData shows a loading
 * indicator, parses the response directly into FollowingBean items, replaces dataList's contents
 * and notifies the adapter on the main thread.
 */
package com.obtalix.katims.ui.audit.mine

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.GsonUtils
import com.obtalix.katims.network.ApiCallback

import io.reactivex.android.schedulers.AndroidSchedulers

import com.obtalix.katims.R
import com.obtalix.katims.adapter.AuditFollowingAdapter
import com.obtalix.katims.entity.AuditCommonHttpBean
import com.obtalix.katims.entity.FollowingBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_audit_followers.*

class AuditFollowersActivity : BaseActivity() {

    // Lateinit; the callback notifies it, so initView must run first.
    lateinit var auditFollowingAdapter: AuditFollowingAdapter
    private val dataList = ArrayList<FollowingBean>()

    override fun setTitle(): String = "我的粉丝"

    override fun isDark(): Boolean = false

    override fun setLayout(): Int = R.layout.activity_audit_followers

    override fun initView() {
        auditFollowingAdapter = AuditFollowingAdapter(dataList, 1)
        UI_RecyclerView.adapter = auditFollowingAdapter
        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        // Added once in initView, so later refreshes of dataList do not add more footers.
        auditFollowingAdapter.addFooterView(layoutInflater.inflate(R.layout.item_bottom_text, null))
        auditFollowingAdapter.setEmptyView(R.layout.layout_empty_view, UI_RecyclerView)
    }

    override fun initData() {
        showLoading()
        // request on a background scheduler, deliver the result on the main thread
        RetrofitManager.instance.getApiService()
            .getAttentionList("2")
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<AuditCommonHttpBean>() {
                // Hides the loading indicator shown before the request.
                override fun onFinish() {
                    hideLoading()
                }

                override fun onSuccess(model: AuditCommonHttpBean) {
                    // Returns before clearing, so a rejected response keeps the earlier rows.
                    if (!httpErrMsg(model)) {
                        return
                    }
                    dataList.clear()
                    // Parsed straight into FollowingBean items with no per-item conversion.
                    // orEmpty turns a null result into an empty list, so the cleared list simply
                    // stays empty.
                    val listBean: MutableList<FollowingBean>? = GsonUtils.fromJson(model.attentionList, FollowingListTypeToken().type)
                    dataList.addAll(listBean.orEmpty())
                    // Full refresh, since the whole contents were replaced.
                    auditFollowingAdapter.notifyDataSetChanged()
                }
            })
    }

    override fun refreshData() {
    }
}
