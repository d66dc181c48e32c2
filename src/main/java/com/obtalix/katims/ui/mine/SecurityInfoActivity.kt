/*
 * Shows safety explanation items in a pull-to-refresh RecyclerView and opens each one as a video
 * or photo screen. refreshData fetches the list, whose safe field is a JSON string parsed into
 * dataList through SecurityInfoListType. The adapter shares that same list, so the screen updates
 * by changing its contents in place and then notifying the adapter. The loading indicator and the
 * swipe spinner are both cleared in onFinish.
 */
package com.obtalix.katims.ui.mine

import android.content.Intent
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.obtalix.katims.network.ApiCallback

import com.obtalix.katims.R
import com.obtalix.katims.adapter.SecurityInfoAdapter
import com.obtalix.katims.entity.SecurityInfoBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.home.VideoActivity

import kotlinx.android.synthetic.main.activity_security_info.*

class SecurityInfoActivity : BaseActivity() {
    lateinit var securityInfoAdapter: SecurityInfoAdapter

    // Passed by reference to the adapter. Replace its contents, never the list object itself, or
    // the adapter keeps showing the old list.
    private val dataList = ArrayList<SecurityInfoBean.SecurityInfo>()

    override fun setLayout(): Int = R.layout.activity_security_info

    override fun setTitle(): String = "安全讲解"

    override fun initView() {
        UI_SwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorSwipe)
        UI_SwipeRefreshLayout.setColorSchemeResources(R.color.colorTitle)
        UI_SwipeRefreshLayout.setOnRefreshListener { refreshData() }
        UI_SwipeRefreshLayout.isRefreshing = false

        securityInfoAdapter = SecurityInfoAdapter(dataList)
        securityInfoAdapter.setOnItemClickListener { _, _, position ->
            val bean = dataList[position]
            // Only the exact type "video" goes to VideoActivity; any other value opens
            // PhotoActivity. Both screens receive bean.value under the "url" key.
            if (bean.type == "video") {//视频
                Intent().apply {
                    setClass(this@SecurityInfoActivity, VideoActivity::class.java)
                    putExtra("url", bean.value)
                    ActivityUtils.startActivity(this)
                }
            } else {
                Intent().apply {
                    setClass(this@SecurityInfoActivity, PhotoActivity::class.java)
                    putExtra("url", bean.value)
                    ActivityUtils.startActivity(this)
                }
            }

        }
        UI_RecyclerView.adapter = securityInfoAdapter
        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        securityInfoAdapter.addFooterView(layoutInflater.inflate(R.layout.recyclerview_footer_null, null))
        // The adapter shows this view while dataList is empty, for example before the first load
        // or when safe is blank.
        securityInfoAdapter.setEmptyView(R.layout.recyclerview_empty, UI_RecyclerView)
    }

    override fun initData() {
    }

    override fun refreshData() {
        showLoading()
        RetrofitManager.instance.getApiService()
            .getSecurityInfo()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<SecurityInfoBean>() {

                override fun onSuccess(model: SecurityInfoBean) {
                    if (httpErrMsg(model)) {
                        // Cleared first so that a refresh replaces the items rather than appending
                        // to them. When httpErrMsg rejects the response, the old items stay.
                        dataList.clear()
                        // A null or empty safe string skips parsing and leaves the list empty.
                        if (!TextUtils.isEmpty(model.safe))
                            dataList.addAll(
                                GsonUtils.fromJson<MutableList<SecurityInfoBean.SecurityInfo>>(
                                    model.safe,
                                    SecurityInfoListType().type
                                )
                            )
                        securityInfoAdapter.notifyDataSetChanged()
                        UI_SwipeRefreshLayout.isRefreshing = false
                    }
                }

                override fun onFinish() {
                    hideLoading()
                    // Reset again here because onSuccess clears the spinner only for an accepted
                    // response.
                    UI_SwipeRefreshLayout.isRefreshing = false
                }
            })
    }

    override fun isDark(): Boolean = false
}
