/*
 * Lists the quick-payment records returned by getCashDescList. For a record whose STATUS is 70A,
 * it shows that record's error text in a popup when its query or money view is tapped. dataList is
 * shared with the adapter. refreshData clears and refills it in place after a response passes
 * httpErrMsg, then notifies the adapter. Pull-to-refresh calls the same refreshData, and onFinish
 * closes the loading indicator and the spinner whether or not the list changed.
 */
package com.obtalix.katims.ui.core

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.GsonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.obtalix.katims.network.ApiCallback
import com.lxj.xpopup.XPopup
import com.obtalix.katims.R
import com.obtalix.katims.adapter.CashOutDescAdapter
import com.obtalix.katims.entity.CashDescBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CashOutDescActivity : BaseActivity() {

    private lateinit var cashOutDescAdapter: CashOutDescAdapter
    /**
     * Although declared var, this is never reassigned. The adapter holds this instance, so it is
     * only cleared and refilled.
     */
    private var dataList = ArrayList<CashDescBean>()

    /**
     * The subclass keeps the List<CashDescBean> type so Gson can parse the kuaijieList JSON string
     * into records.
     */
    private class DataListToken : com.google.gson.reflect.TypeToken<List<CashDescBean>>()

    override fun isDark(): Boolean = false

    override fun setLayout(): Int {
        return R.layout.fm_cash_out_desc
    }

    override fun setTitle(): String {
        return "快捷明细"
    }

    override fun initView() {
        val uiSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout)
        uiSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.alpha)
        uiSwipeRefreshLayout.setColorSchemeResources(R.color.color_two)
        uiSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshData()
            }
        })
        uiSwipeRefreshLayout.isRefreshing = false

        cashOutDescAdapter = CashOutDescAdapter(dataList)
        // STATUS is upper-cased first, so "70a" also matches. Any other status ignores the child
        // click.
        cashOutDescAdapter.setOnItemChildClickListener { _: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int ->
            when (dataList[position].STATUS.toUpperCase()) {
                "70A" -> {
                    // Only the query and money views open the popup. A null error shows as empty
                    // content.
                    if (view.id == R.id.item_desc_tv_query || view.id == R.id.item_cash_tv_money) {
                        // Closing by an outside touch or the back button is turned off. Both
                        // callbacks are empty, so closing the popup changes nothing else.
                        XPopup.Builder(this)
                                .dismissOnTouchOutside(false)
                                .dismissOnBackPressed(false)
                                .asCustom(ConfirmPopupView(this,
                                        title = "失败原因",
                                        content = dataList[position].error ?: "",
                                        iconRes = 0,
                                        hasCloseBtn = false,
                                        onConfirm = {

                                        }, onCancel = {

                                }))
                                .show()
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            layoutManager = LinearLayoutManager(this@CashOutDescActivity)
            adapter = cashOutDescAdapter
        }
        cashOutDescAdapter.addFooterView(layoutInflater.inflate(R.layout.layout_list_footer, null))
        // The empty layout appears when dataList has no records, for example after a successful
        // refresh with nothing returned.
        cashOutDescAdapter.setEmptyView(R.layout.layout_list_empty, findViewById(R.id.UI_RecyclerView))
    }

    override fun refreshData() {
        // Paired with the hideLoading() in onFinish.
        showLoading()
        RetrofitManager.instance.getApiService().getCashDescList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CashDescBean>() {
                    override fun onSuccess(model: CashDescBean) {
                        // Only an accepted response replaces the records. A rejected one keeps the
                        // previous rows on screen.
                        if (httpErrMsg(model)) {
                            dataList.clear()
                            dataList.addAll(GsonUtils.fromJson(model.kuaijieList, DataListToken().type))
                            cashOutDescAdapter.notifyDataSetChanged()
                        }
                    }

                    // Same teardown as the card list: hideLoading() is called and the spinner is stopped.
                    override fun onFinish() {
                        hideLoading()
                        findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).isRefreshing = false
                    }

                })
    }

    /**
     * Loading happens through refreshData, so there is nothing to set up here.
     */
    override fun initData() {
        // do nothing
    }

}
