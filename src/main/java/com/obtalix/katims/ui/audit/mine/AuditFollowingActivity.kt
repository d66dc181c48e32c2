/*
 * Shows the user's followed entries in a RecyclerView and lets each one be unfollowed. initData
 * fetches the list once, parses the JSON string in attentionList into FollowingBean objects and
 * refreshes the adapter. A child click on a row opens a confirmation popup whose action sends
 * setAttention for that row's attentionMerchant and, on an accepted response, removes the row. The
 * adapter is lateinit, so initView must have assigned it before initData's callback runs, or that
 * access throws.
 */
package com.obtalix.katims.ui.audit.mine

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obtalix.katims.network.ApiCallback
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.obtalix.katims.R
import com.obtalix.katims.adapter.AuditFollowingAdapter
import com.obtalix.katims.entity.AuditCommonHttpBean
import com.obtalix.katims.entity.FollowingBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView

class AuditFollowingActivity : BaseActivity() {

    /**
     * One list for the activity's lifetime: initData clears and refills it in place before
     * notifying the adapter, and click handlers read rows from it by position.
     */
    private val dataList = arrayListOf<FollowingBean>()
    /**
     * Assigned in initView; both network callbacks use it.
     */
    lateinit var auditFollowingAdapter: AuditFollowingAdapter

    override fun refreshData() {

    }

    override fun isDark(): Boolean {
        return false
    }

    override fun setLayout(): Int {
        return R.layout.activity_audit_following
    }

    override fun setTitle(): String {
        return "我的关注"
    }

    override fun initView() {
        auditFollowingAdapter = AuditFollowingAdapter(dataList, 0).also {
            it.setOnItemChildClickListener { _, _, i ->

                val bean = dataList[i]
                XPopup.Builder(this@AuditFollowingActivity)
                    .asCustom(
                        ConfirmPopupView(
                            this@AuditFollowingActivity,
                            "确认取消关注TA吗",
                            "",
                            0,
                            {
                                showLoading()
                                // The request runs on the io scheduler and the callback runs on
                                // the main thread, because it hides the loading view and changes
                                // the adapter.
                                RetrofitManager.instance.getApiService()
                                    .setAttention(bean.attentionMerchant, "2").subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(object : ApiCallback<AuditCommonHttpBean>() {
                                        override fun onFinish() {
                                            hideLoading()
                                        }

                                        override fun onSuccess(model: AuditCommonHttpBean) {
                                            // The row is removed only when httpErrMsg accepts the
                                            // response; otherwise the row stays and the user can
                                            // try again.
                                            if (httpErrMsg(model))
                                                auditFollowingAdapter.remove(i)
                                        }
                                    })

                            },
                            {},
                            true
                        )
                    ).show()

            }
        }
        findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            adapter = auditFollowingAdapter
            layoutManager = LinearLayoutManager(this@AuditFollowingActivity)
        }
        // This layout shows in place of rows while the list is empty, for example before the first
        // response or after the last unfollow.
        auditFollowingAdapter.setEmptyView(R.layout.common_emptyview, findViewById<RecyclerView>(R.id.UI_RecyclerView))

    }

    override fun initData() {
        // This is paired with hideLoading() in the callback below.
        showLoading()

        RetrofitManager.instance.getApiService().getAttentionList("1")
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<AuditCommonHttpBean>() {
                override fun onFinish() {
                    hideLoading()
                }

                override fun onSuccess(model: AuditCommonHttpBean) {
                    // The list changes only for an accepted response, and clear comes before
                    // addAll so a repeated load does not duplicate rows.
                    if (httpErrMsg(model)) {
                        dataList.clear()
                        // The TypeToken keeps the element type for Gson, and a null parse result
                        // becomes an empty list, so the screen falls back to the empty view
                        // instead of failing.
                        dataList.addAll(
                            GsonUtils.fromJson(
                                model.attentionList,
                                object : TypeToken<List<FollowingBean>>() {}.type
                            ) ?: emptyList()
                        )

                        // A full refresh is used because the whole contents were replaced.
                        auditFollowingAdapter.notifyDataSetChanged()
                    }
                }
            })
    }

}
