/*
 * Shows a pull-to-refresh list of payment detail rows loaded from the API. Tapping a row's query
 * or money view opens a popup with that row's error text. The response carries the rows as a JSON
 * string in ZNSKDetail, which is parsed with CashDescListType. The parsed rows go into dataList,
 * which the adapter also reads, so the list is refilled in place and the adapter is then notified.
 */
package com.obtalix.katims.ui.core

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.GsonUtils
import com.obtalix.katims.network.ApiCallback
import com.lxj.xpopup.XPopup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.obtalix.katims.R
import com.obtalix.katims.adapter.CashOutAiDescAdapter
import com.obtalix.katims.entity.CashDescBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView

class CashOutDescAiActivity : BaseActivity() {
    lateinit var cashOutAiDescAdapter: CashOutAiDescAdapter
    /**
     * This is the same instance handed to the adapter, so it must be mutated in place and never
     * reassigned.
     */
    private val dataList = ArrayList<CashDescBean>()

    override fun setLayout(): Int = R.layout.activity_cash_out_desc_ai

    override fun setTitle(): String = "收款明细"

    override fun isDark(): Boolean = false

    override fun initView() {
        val uiSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout)
        uiSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_progress_bg)
        uiSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_scheme)
        uiSwipeRefreshLayout.setOnRefreshListener { refreshData() }
        uiSwipeRefreshLayout.isRefreshing = false
        cashOutAiDescAdapter = CashOutAiDescAdapter(dataList).apply {
            setOnItemChildClickListener { adapter, view, position ->
                when(view.id) {
                    // Both child views show the same popup for the tapped row, looked up by
                    // position in dataList.
                    R.id.item_desc_tv_query, R.id.item_cash_tv_money -> {
                        val dialogPopup = XPopup.Builder(this@CashOutDescAiActivity).apply {
                            // The popup cannot be closed by an outside touch or the back key; only
                            // its own controls dismiss it.
                            dismissOnTouchOutside(false)
                            dismissOnBackPressed(false)
                        }
                        // A null error shows an empty message body instead of failing.
                        val confirmPopup = ConfirmPopupView(this@CashOutDescAiActivity, "失败原因", dataList[position].error ?: "", 0, {}, {}, false)
                        dialogPopup.asCustom(confirmPopup)
                        confirmPopup.show()
                    }
                }
            }
            addFooterView(layoutInflater.inflate(R.layout.layout_list_footer, null))
            val recyclerView = findViewById<RecyclerView>(R.id.UI_RecyclerView).apply { layoutManager = LinearLayoutManager(this@CashOutDescAiActivity) }
            // The empty layout appears whenever dataList has no rows, including before the first
            // load finishes.
            setEmptyView(R.layout.layout_list_empty, recyclerView)
        }
        val uiRecyclerView = findViewById<RecyclerView>(R.id.UI_RecyclerView)
        uiRecyclerView.layoutManager = LinearLayoutManager(this)
        uiRecyclerView.adapter = cashOutAiDescAdapter
    }

    override fun initData() {

    }

    override fun refreshData() {
        showLoading()
        // Loading is shown here and hidden only in the no-argument onFinish() override below, not in the
        // success branch.
        RetrofitManager.instance.getApiService().getCashOutAiDesc().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ApiCallback<CashDescBean>() {
            override fun onSuccess(model: CashDescBean) {
                // Only when httpErrMsg returns true are the rows replaced; otherwise the
                // previously shown rows stay.
                if (httpErrMsg(model)) {
                    dataList.clear()
                    // ZNSKDetail is itself a JSON array string nested in the response, so it needs
                    // a second Gson pass with the list Type.
                    dataList.addAll(GsonUtils.fromJson(model.ZNSKDetail, CashDescListType().type))
                    cashOutAiDescAdapter.notifyDataSetChanged()
                }
            }

            override fun onFinish() {
                hideLoading()
                // Stops the swipe spinner, whether the refresh was started by a swipe or not.
                findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).isRefreshing = false
            }

        })
    }
}
