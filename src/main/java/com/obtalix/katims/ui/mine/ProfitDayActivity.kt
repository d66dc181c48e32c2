/*
 * Shows the profit entries for one day in a pull-to-refresh list. initData reads the "time" extra
 * and shows it in the date label. initView binds the adapter to dataList and sets up the refresh
 * gesture. refreshData fetches that day's profit on an IO thread, then, on the main thread,
 * replaces the list contents and notifies the adapter. Because refreshData reads the lateinit
 * time, it must not run before initData has set it.
 */
package com.obtalix.katims.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import com.obtalix.katims.network.ApiCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.obtalix.katims.R
import com.obtalix.katims.adapter.ProfitDayAdapter
import com.obtalix.katims.entity.ProfitBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_profit_day.*

class ProfitDayActivity : BaseActivity() {
    // The adapter is built on this same list object, so updates change it in place and are then
    // announced with notifyDataSetChanged.
    private val dataList = ArrayList<ProfitBean.DayProfitBean>()
    lateinit var profitDayAdapter: ProfitDayAdapter
    lateinit var time: String

    override fun setLayout(): Int {
        return R.layout.activity_profit_day
    }

    override fun isDark(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return "日收益明细"
    }

    override fun initData() {
        intent?.run {
            time = getStringExtra("time")
            UI_Date.text = time
        }
    }

    override fun initView() {
        profitDayAdapter = ProfitDayAdapter(dataList)
        //设置SwipeRefreshLayout
        UI_SwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_progress_bg)
        UI_SwipeRefreshLayout.setColorSchemeResources(R.color.app_main)
        // A pull gesture runs the same request as refreshData, using the date read in initData.
        UI_SwipeRefreshLayout.setOnRefreshListener { refreshData() }
        UI_SwipeRefreshLayout.isRefreshing = false
        //设置RecyclerView
        UI_RecyclerView.adapter = profitDayAdapter
        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        profitDayAdapter.addFooterView(layoutInflater.inflate(R.layout.empty_layout_footer, null))
        //设置EmptyView
        profitDayAdapter.setEmptyView(R.layout.empty_layout_data, UI_RecyclerView)
    }

    override fun refreshData() {
        showLoading()
        RetrofitManager.instance
                .getApiService()
                .getDayProfit(time)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<ProfitBean>() {
                    override fun onComplete() {
                        hideLoading()
                        UI_SwipeRefreshLayout.isRefreshing = false
                    }

                    override fun onSuccess(model: ProfitBean) {
                        // The rows are replaced only when httpErrMsg returns true; otherwise the
                        // previous entries stay on screen.
                        if (httpErrMsg(model)) {
                            dataList.clear()
                            dataList.addAll(model.dayProfit)
                            profitDayAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }
}
