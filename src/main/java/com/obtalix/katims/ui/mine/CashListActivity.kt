/*
 * Shows the user's withdrawal history in a list with pull-to-refresh. dataList is handed to the
 * adapter once in initView and later refilled in place by refreshData, so the adapter always holds
 * the same list object. The swipe gesture calls refreshData again. Each request ends by hiding
 * both the loading view and the swipe spinner.
 */
package com.obtalix.katims.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import com.obtalix.katims.R
import com.obtalix.katims.adapter.CashListAdapter
import com.obtalix.katims.entity.CashListBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_cash_list.*

class CashListActivity : BaseActivity() {
    override fun setLayout(): Int {
        return R.layout.activity_cash_list
    }

    override fun isDark(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return "提现明细"
    }

    // Owned by this activity but also read by cashListAdapter. Replace its contents, never the
    // reference, or the adapter keeps showing the old list.
    private val dataList = arrayListOf<CashListBean.TxListBean>()
    lateinit var cashListAdapter: CashListAdapter

    override fun initData() {

    }

    override fun initView() {
        cashListAdapter = CashListAdapter(dataList)

        UI_SwipeRefreshLayout.apply {
            setProgressBackgroundColorSchemeResource(R.color.colorPrimary)
            setColorSchemeResources(R.color.color_main)
            setOnRefreshListener { refreshData() }
            setRefreshing(false)
        }
        UI_RecyclerView.apply {
            adapter = cashListAdapter
            layoutManager = LinearLayoutManager(this@CashListActivity)
        }
        cashListAdapter.apply {
            // The footer is inflated with a null parent. The empty-state layout is set against
            // UI_RecyclerView for when there are no rows.
            addFooterView(layoutInflater.inflate(R.layout.view_footer, null))
            setEmptyView(R.layout.view_empty, UI_RecyclerView)
        }

    }

    override fun refreshData() {
        showLoading()
        RetrofitManager.instance.getApiService()
            .getCashList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<CashListBean>() {
                override fun onComplete() {
                    hideLoading()
                    UI_SwipeRefreshLayout.isRefreshing = false
                }

                override fun onSuccess(model: CashListBean) {
                    if (httpErrMsg(model)) {
                        // Clearing before addAll makes a refresh replace the rows rather than
                        // append to them, so repeated pulls never duplicate entries. A rejected
                        // reply leaves the previous rows on screen.
                        dataList.clear()
                        dataList.addAll(model.txList)
                        cashListAdapter.notifyDataSetChanged()
                    }
                }

            })
    }

}
