/*
 * Shows a list of transactions for one month, optionally narrowed by transaction type, along with
 * a total amount. initData fetches the available types from the server, fills two parallel name
 * and code lists, feeds the names to the type picker, and then loads the list. initView wires up
 * the adapter, pull-to-refresh, a year-month picker and the type picker. Refreshing, picking a
 * month and picking a type all end in refreshListData, which queries with curDate and curType and
 * replaces dataList in place. typePicker is assigned only in initView, so initView must have run
 * before the types response arrives.
 */
package com.obtalix.katims.ui.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.GsonUtils
import com.obtalix.katims.network.ApiCallback
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.obtalix.katims.R
import com.obtalix.katims.adapter.TransactionListAdapter
import com.obtalix.katims.entity.TransTypeBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date

class TransactionListActivity: BaseActivity() {
    /**
     * Holds year and month as "year-month" with no zero padding, because Calendar.MONTH is
     * zero-based and gets 1 added; for example, month index 2 becomes "-3".
     */
    private var curDate = ""
    // type codes, sent to the server as the filter
    private val typeString = ArrayList<String>()
    // type names, shown in the type picker
    private val typeTextString = ArrayList<String>()
    /**
     * Set only when the user picks a type, and sent to the server exactly as stored, including
     * while it is still empty.
     */
    private var curType = ""
    /**
     * The adapter is given this same list instance, so refreshListData edits it in place instead
     * of replacing it, and then notifies the adapter.
     */
    private val dataList = ArrayList<TransTypeBean.OrderListBean>()
    lateinit var transactionListAdapter: TransactionListAdapter
    lateinit var typePicker: OptionsPickerView<String>

    override fun setLayout(): Int {
        return R.layout.activity_transaction_list
    }

    override fun refreshData() {

    }

    override fun initData() {
        showLoading()
        RetrofitManager.instance.getApiService().getTransTypes()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: ApiCallback<TransTypeBean>() {
                override fun onFinish() {
                    hideLoading()
                }

                override fun onSuccess(model: TransTypeBean) {
                    // The list is built only when httpErrMsg(model) returns true; otherwise no
                    // picker options are set and the first list load never happens.
                    if(httpErrMsg(model)) {
                        // transType holds a JSON string, which is parsed here into
                        // TransTypeDataBean items using a TypeToken for the generic list type.
                        val list = GsonUtils.fromJson(
                            model.transType,
                            object: TypeToken<List<TransTypeBean.TransTypeDataBean>>() {}.type) as ArrayList<TransTypeBean.TransTypeDataBean>
                        // Both lists are filled in step, so index i of typeTextString and index i
                        // of typeString describe the same type; the type picker relies on this.
                        for(item in list) {
                            typeTextString.add(item.name)
                            typeString.add(item.code)
                        }
                        typePicker.setPicker(typeTextString)
                        // The first transaction load waits until the types have arrived.
                        refreshListData()
                    }
                }

            })

    }

    override fun initView() {
        transactionListAdapter = TransactionListAdapter(dataList)
        with(findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout)) {
            setProgressBackgroundColorSchemeResource(R.color.swipe_progress_bg)
            setColorSchemeResources(R.color.swipe_scheme)
            setOnRefreshListener {
                refreshListData()
            }
            isRefreshing = false
        }
        with(findViewById<RecyclerView>(R.id.UI_RecyclerView)) {
            adapter = transactionListAdapter
            layoutManager = LinearLayoutManager(this@TransactionListActivity)
            transactionListAdapter.addFooterView(layoutInflater.inflate(R.layout.view_footer_more, null))
            // The adapter shows layout_no_data whenever dataList is empty, for example after a
            // response with no orders.
            transactionListAdapter.setEmptyView(R.layout.layout_no_data,
                this
            )
        }
        // The current moment serves as the upper bound of the picker range and as its initial
        // selection, so months after now cannot be chosen; the lower bound is left null.
        val selectedDate = Calendar.getInstance()
        // Gives the same "year-month" format as the picker callback, so the first request covers
        // the current month.
        this.curDate = "${selectedDate.get(Calendar.YEAR)}-${selectedDate.get(Calendar.MONTH) + 1}"
        val datePicker = TimePickerBuilder(this,
            object: OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    val calendar = Calendar.getInstance()
                    calendar.time = date
                    curDate = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}"
                    findViewById<TextView>(R.id.UI_DateTitle).text = "${calendar.get(Calendar.YEAR)}年${calendar.get(Calendar.MONTH) + 1}月"
                    refreshListData()
                }
            })
                .setType(booleanArrayOf(true, true, false, false, false, false))
                .setContentTextSize(20)
                .setSubmitColor(resources.getColor(R.color.picker_action))
                .setTextColorOut(resources.getColor(R.color.swipe_progress_bg))
                .setCancelColor(resources.getColor(R.color.picker_action))
                .setTitleBgColor(resources.getColor(R.color.swipe_scheme))
                .setBgColor(resources.getColor(R.color.swipe_scheme))
                .setDividerColor(resources.getColor(R.color.swipe_progress_bg))
                .setTextColorCenter(resources.getColor(R.color.swipe_progress_bg))
                .setRangDate(null, selectedDate)
                .setDate(selectedDate)
                .build()
        findViewById<TextView>(R.id.UI_DateTitle).text = "${selectedDate.get(Calendar.YEAR)}年${selectedDate.get(Calendar.MONTH) + 1}月"
        findViewById<TextView>(R.id.UI_DateTitle).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                datePicker.show()
            }
        })
        typePicker = OptionsPickerBuilder(this)
        { options1, options2, options3, v ->
            curType = typeString[options1]
            findViewById<TextView>(R.id.UI_TypeTitle).text = typeTextString[options1]
            refreshListData()
        }.setContentTextSize(20).setSubmitColor(resources.getColor(R.color.picker_action))
            .setTextColorOut(resources.getColor(R.color.swipe_progress_bg))
            .setCancelColor(resources.getColor(R.color.picker_action))
            .setTitleBgColor(resources.getColor(R.color.swipe_scheme))
            .setBgColor(resources.getColor(R.color.swipe_scheme))
            .setDividerColor(resources.getColor(R.color.swipe_progress_bg))
            .setTextColorCenter(resources.getColor(R.color.swipe_progress_bg))
            .build()
        findViewById<TextView>(R.id.UI_TypeTitle).setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View?) {
                typePicker.show()
            }

        })
        // The title starts with this label while curType is still its initial value.
        findViewById<TextView>(R.id.UI_TypeTitle).text = "全部"
    }

    /**
     * Shows the loader and requests transactions for curDate and curType, then swaps the response
     * orders into dataList and displays model.total.
     */
    private fun refreshListData(){
        showLoading()
        RetrofitManager.instance.getApiService().getTransactionList(curDate, curType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: ApiCallback<TransTypeBean>() {
                override fun onFinish() {
                    hideLoading()
                    // Stops the spinner that the swipe gesture started, because the refresh
                    // listener does not stop it.
                    findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).isRefreshing = false
                }
                override fun onSuccess(model: TransTypeBean) {
                    if(httpErrMsg(model)) {
                        // Clearing first makes each response replace the list instead of
                        // appending, so repeated refreshes do not duplicate rows.
                        dataList.clear()
                        dataList.addAll(model.orderList)
                        transactionListAdapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.UI_Amount).text = "总额： ${model.total}"
                    }
                }
            })
    }

    override fun setTitle(): String {
        return "交易明细"
    }

    override fun isDark(): Boolean {
        return false
    }


}
