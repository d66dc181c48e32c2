/*
 * Shows a pull-to-refresh list of business centre entries and opens BusinessCentreDetailsActivity
 * for the tapped one. initView links the swipe gesture to refreshData and builds the adapter over
 * dataList. refreshData fetches the data, decodes the JSON string in the reply's bussinesscenter
 * field into BusinessCentreDataBean objects and copies them into dataList. The rows change only
 * when the reply passes httpErrMsg() and decodes to a non-null list; otherwise the old rows stay.
 * The adapter is assigned in initView, so initView must run before a refresh result is handled.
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
import com.obtalix.katims.adapter.BusinessCentreAdapter
import com.obtalix.katims.entity.BusinessCentreBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_business_centre.*
import java.io.Serializable

class BusinessCentreActivity : BaseActivity() {

    override fun setTitle(): String = "商务中心"
    override fun setLayout(): Int = R.layout.activity_business_centre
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
            // Starts with the swipe spinner hidden; onFinish hides it again after each request.
            isRefreshing = false
        }
        businessCentreAdapter = BusinessCentreAdapter(dataList).apply {
            setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                    view: View?,
                    position: Int
                ) {
                    val intent = Intent()
                    intent.setClass(this@BusinessCentreActivity, BusinessCentreDetailsActivity::class.java)
                    // Reads the tapped entry from dataList, the list the adapter draws, and sends
                    // it under the "data" extra; the cast throws ClassCastException if the entry
                    // type is not Serializable.
                    intent.putExtra("data",dataList[position] as Serializable)
                    ActivityUtils.startActivity(intent)
                }

            })
        }
        UI_RecyclerView.run {
            adapter = businessCentreAdapter
            layoutManager = LinearLayoutManager(this@BusinessCentreActivity)
            businessCentreAdapter.addFooterView(layoutInflater.inflate(R.layout.layout_list_footer, null))
            // The empty layout gets the RecyclerView as its parent and is what the adapter shows
            // while dataList holds no rows.
            businessCentreAdapter.setEmptyView(R.layout.layout_list_empty, UI_RecyclerView)
        }
    }

    override fun refreshData() {
        showLoading()
        // Work runs on an IO thread and results come back on the main thread, so the callbacks
        // below may touch views.
        RetrofitManager.instance.getApiService().getBusinessCentre()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :ApiCallback<BusinessCentreBean>(){
                override fun onSuccess(model: BusinessCentreBean) {
                    if(httpErrMsg(model)){
                        // Gson builds an ArrayList when asked for a List type, which is what lets
                        // the result be held as an ArrayList here.
                        val list :ArrayList<BusinessCentreBean.BusinessCentreDataBean>?= GsonUtils.fromJson(model.bussinesscenter,BusinessCentreListToken().type)
                        list?.let {
                            // Filling the same list object the adapter holds, instead of assigning
                            // a new one, is what lets notifyDataSetChanged show the new rows.
                            dataList.clear()
                            dataList.addAll(list)
                            businessCentreAdapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun onFinish() {
                    // Undoes showLoading from the start of refreshData.
                    hideLoading()
                    UI_SwipeRefreshLayout.isRefreshing = false
                }

            })
    }

    /**
     * No setup here; data arrives only through refreshData.
     */
    override fun initData() {}

    private val dataList: ArrayList<BusinessCentreBean.BusinessCentreDataBean> = ArrayList()
    /**
     * Reading this before initView assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var businessCentreAdapter :BusinessCentreAdapter

    // Type token describing the JSON list of business centre entries
    class BusinessCentreListToken : com.google.gson.reflect.TypeToken<List<BusinessCentreBean.BusinessCentreDataBean>?>()
}
