/*
 * Lists the posts returned by getSupplies() and reloads them on pull-to-refresh. initView builds
 * the adapter once on dataList. refreshData fetches on the io scheduler and then, on the main
 * thread, replaces dataList's contents in place and notifies the adapter, so the adapter keeps
 * working on the same list object. onFinish closes both the loading dialog and the refresh
 * spinner.
 */
package com.obtalix.katims.ui.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obtalix.katims.R
import com.obtalix.katims.adapter.SuppliesAdapter
import com.obtalix.katims.entity.SuppliesBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 推广中心: the posts of getSupplies() (cmslist), with pull-to-refresh. A failed load keeps the
 * rows shown before.
 */
class SuppliesCentreActivity : BaseActivity() {

    /**
     * The adapter holds this very list, so a reload clears and refills it rather than assigning a
     * new one.
     */
    private val dataList = ArrayList<SuppliesBean.CmslistBean>()
    lateinit var suppliesAdapter: SuppliesAdapter

    override fun setTitle(): String = "推广中心"
    override fun setLayout(): Int = R.layout.activity_supplies_centre
    override fun isDark(): Boolean = false

    override fun initView() {
        findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).run {
            setProgressBackgroundColorSchemeResource(R.color.white_de)
            setColorSchemeResources(R.color.colorPrimary)
            // A pull calls refreshData(), and that request's onFinish turns the spinner off again.
            setOnRefreshListener { refreshData() }
        }
        suppliesAdapter = SuppliesAdapter(dataList)
        findViewById<RecyclerView>(R.id.UI_RecyclerView).run {
            layoutManager = LinearLayoutManager(this@SuppliesCentreActivity)
            adapter = suppliesAdapter
            suppliesAdapter.addFooterView(layoutInflater.inflate(R.layout.layout_list_footer, null))
            // The RecyclerView is passed as the parent the empty layout is inflated into.
            suppliesAdapter.setEmptyView(R.layout.layout_list_empty, this)
        }
    }

    override fun initData() {
    }

    override fun refreshData() {
        showLoading()
        RetrofitManager.instance.getApiService().getSupplies()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<SuppliesBean>() {
                override fun onSuccess(model: SuppliesBean) {
                    // Rows are replaced only when httpErrMsg(model) accepts the reply. A null
                    // cmslist leaves the list empty after the clear.
                    if (httpErrMsg(model)) {
                        dataList.clear()
                        model.cmslist?.let { dataList.addAll(it) }
                        suppliesAdapter.notifyDataSetChanged()
                    }
                }

                override fun onFinish() {
                    hideLoading()
                    // Stops the spinner started by a pull, together with the loading dialog opened
                    // by showLoading().
                    findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).isRefreshing = false
                }
            })
    }
}
