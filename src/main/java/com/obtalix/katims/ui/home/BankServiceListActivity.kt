/*
 * Shows a pull-to-refresh list of bank service entries and opens BankSmsActivity for the tapped
 * one. initView links the swipe gesture to refreshData and builds the adapter over dataList.
 * refreshData requests the services, decodes the JSON string in the reply's bankService field into
 * BankDescBean objects and copies them into dataList for the adapter to draw. Because
 * homeBankAdapter is set only in initView, initView must run before any refresh result arrives.
 */
package com.obtalix.katims.ui.home

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.R
import com.obtalix.katims.adapter.HomeBankAdapter
import com.obtalix.katims.entity.HomeFragmentBean
import com.obtalix.katims.entity.HomeFragmentBean.BankDescBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_banks.*
import java.io.Serializable

class BankServiceListActivity:BaseActivity() {

    override fun setTitle(): String = "银行服务"
    override fun setLayout(): Int = R.layout.activity_banks
    override fun isDark(): Boolean = false

    override fun initView() {
        UI_SwipeRefreshLayout.run {
            setProgressBackgroundColorSchemeResource(R.color.white_de)
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
                override fun onRefresh() {
                    refreshData()
                }
            })
            // Starts with the swipe spinner hidden; after a pull, onFinish in refreshData hides it
            // again.
            isRefreshing = false
        }
        homeBankAdapter = HomeBankAdapter(dataList).apply {
            // The listener is given the adapter so that it reads the tapped row from the adapter's
            // own data, not from dataList.
            setOnItemClickListener(ItemClickListener(this,this@BankServiceListActivity))
        }
        UI_RecyclerView.run {
            adapter = homeBankAdapter
            layoutManager = LinearLayoutManager(this@BankServiceListActivity)
            homeBankAdapter.addFooterView(layoutInflater.inflate(R.layout.layout_list_footer, null))
            // The empty layout is attached with the RecyclerView as its parent, so it is laid out
            // like the list.
            homeBankAdapter.setEmptyView(R.layout.layout_list_empty, UI_RecyclerView)
        }
    }

    override fun refreshData() {
        showLoading()
        // The request runs on an IO thread and its callbacks are delivered on the main thread,
        // which lets onSuccess and onFinish change views directly.
        RetrofitManager.instance.getApiService().getBankService()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :ApiCallback<HomeFragmentBean>(){
                override fun onSuccess(model: HomeFragmentBean) {
                    if(httpErrMsg(model)){
                        // Rows are replaced only when the response passes httpErrMsg() and this call
                        // yields a non-null list; otherwise the previous rows stay on screen.
                        val list :ArrayList<BankDescBean>?= GsonUtils.fromJson(model.bankService,BankDescListToken().type)
                        list?.let {
                            // The adapter was built over this same list object, so it is cleared
                            // and refilled in place; notifyDataSetChanged then redraws every row.
                            dataList.clear()
                            dataList.addAll(list)
                            homeBankAdapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun onFinish() {
                    // Undoes showLoading from the start of refreshData and stops the
                    // pull-to-refresh spinner.
                    hideLoading()
                    UI_SwipeRefreshLayout.isRefreshing = false
                }

            })
    }

    /**
     * Nothing to prepare here; all loading goes through refreshData.
     */
    override fun initData() {}

    class ItemClickListener(private val bankAdapter: HomeBankAdapter,private val activity: BankServiceListActivity):
        BaseQuickAdapter.OnItemClickListener {
        /**
         * Passes the tapped entry to BankSmsActivity under the "data" extra; the cast throws
         * ClassCastException at tap time if BankDescBean is not Serializable.
         */
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
            val intent = Intent()
            intent.setClass(activity, BankSmsActivity::class.java)
            intent.putExtra("data",bankAdapter.data[position] as Serializable)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * Reading this before initView has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var homeBankAdapter :HomeBankAdapter
    private val dataList: ArrayList<BankDescBean> = ArrayList()

    // Type token describing the JSON list of bank services
    class BankDescListToken : com.google.gson.reflect.TypeToken<List<BankDescBean>?>()

}
