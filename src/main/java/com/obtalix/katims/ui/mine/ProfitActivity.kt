/*
 * Shows an earnings summary and a per-day profit list, with pull-to-refresh. initData creates the
 * adapter over dataList, sets up the refresh layout and list, and opens ProfitDayActivity with the
 * tapped day's time. refreshData loads the data over the network on an io thread and applies it on
 * the main thread.
 */
package com.obtalix.katims.ui.mine

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.obtalix.katims.network.ApiCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.obtalix.katims.R
import com.obtalix.katims.adapter.ProfitAdapter
import com.obtalix.katims.entity.ProfitBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_profit.*

class ProfitActivity : BaseActivity() {

    override fun setTitle(): String = "我的收益"

    override fun isDark(): Boolean = false

    override fun setLayout(): Int = R.layout.activity_profit

    override fun refreshData() {

        // The loading indicator shown here is hidden again in onFinish, which also stops the swipe
        // spinner.
        showLoading()
        RetrofitManager.instance
            .getApiService().getProfitList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<ProfitBean>(){
                override fun onFinish() {
                    hideLoading()
                    UI_SwipeRefreshLayout.isRefreshing = false
                }

                override fun onSuccess(model: ProfitBean) {
                    // The screen is only updated when httpErrMsg returns true for the model;
                    // otherwise the previous values stay.
                    if(httpErrMsg(model)){

                        UI_Total.text = model.total
                        UI_TXMoney.text = model.txMoney
                        UI_KTXMoney.text = "可提现金额（元）：${model.ktMoney}"
                        // dataList is the same list the adapter holds, so it is cleared and
                        // refilled in place rather than replaced. Dropping the old rows first
                        // keeps a refresh from duplicating them.
                        dataList.clear()

                        dataList.addAll(model.dayProfit)
                        profitAdapter.notifyDataSetChanged()
                    }
                }
            })

    }

    private val dataList = arrayListOf<ProfitBean.DayProfitBean>()
    // Assigned in initData; refreshData's success path uses it, so initData must have run before a
    // response arrives.
    private lateinit var profitAdapter:ProfitAdapter

    override fun initView() {
    }

    override fun initData() {

        profitAdapter = ProfitAdapter(dataList)
        profitAdapter.setOnItemClickListener { _, view, position ->
            val intent = Intent()
            intent.setClass(this@ProfitActivity, ProfitDayActivity::class.java)
            intent.putExtra("time", dataList[position].time)
            ActivityUtils.startActivity(intent)
        }

        val mSwipeRefreshLayout = UI_SwipeRefreshLayout

        //设置刷新时的背景和动画颜色
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_0099cc)
        mSwipeRefreshLayout.setOnRefreshListener {
            refreshData()
        }
        mSwipeRefreshLayout.isRefreshing = false

        val mRecyclerView = UI_RecyclerView
        mRecyclerView.adapter = profitAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        profitAdapter.addFooterView(layoutInflater.inflate(R.layout.item_empty_bottom,null))
        profitAdapter.setEmptyView(R.layout.empty_view, UI_RecyclerView)
    }

}
