/*
 * Lets the user pick a city in two steps: first a province list, then that province's cities.
 * Picking a city returns its code and name under result code 300 and closes the screen. The
 * province data is read from province.json and parsed by Gson off the main thread. dataList keeps
 * the provinces and dataAllList is what the adapter shows; page records which level is on screen.
 * At the city level, the back key restores the provinces instead of leaving.
 */
package com.obtalix.katims.ui.core

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.GsonUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.obtalix.katims.R
import com.obtalix.katims.adapter.AreaAdapter
import com.obtalix.katims.entity.AbsAreaBean
import com.obtalix.katims.entity.AreaDataBean
import com.obtalix.katims.tool.readerFileToString
import com.obtalix.katims.ui.BaseActivity

class ChoiceAreaActivity : BaseActivity() {
    lateinit var areaAdapter: AreaAdapter
    // Full province list, restored when going back from a city list
    var dataList = ArrayList<AbsAreaBean>()
    // Items currently shown by the adapter
    var dataAllList = ArrayList<AbsAreaBean>()
    // 1 while the cities of a province are shown, 0 on the province list
    var page = 0

    override fun setLayout(): Int = R.layout.activity_choice_area

    override fun setTitle(): String = ""

    override fun isDark(): Boolean = false

    override fun initView() {
        val mToolBarTitle = findViewById<TextView>(R.id.UI_ToolBarTitle)
        mToolBarTitle.text = "选择地区"
        val uiSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout)
        uiSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_progress_bg)
        uiSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_scheme)
        uiSwipeRefreshLayout.setOnRefreshListener { refreshData() }
        uiSwipeRefreshLayout.isRefreshing = false
        // The adapter reads dataAllList, so switching levels means replacing its contents and
        // notifying.
        areaAdapter = AreaAdapter(dataAllList).apply {
            setOnItemClickListener { adapter, view, position ->
                when(val item = adapter.data[position]) {
                    is AreaDataBean -> {
                        // The title shows the chosen province while its cities are listed.
                        mToolBarTitle.text = item.name
                        dataAllList.clear()
                        dataAllList.addAll(item.cityList)
                        adapter.notifyDataSetChanged()
                        // Marks the city level so the back key returns to provinces instead of
                        // closing.
                        page = 1
                    }
                    is AreaDataBean.CityListBean -> {
                        val data = Intent()
                        data.putExtra("areaCode", item.code)
                        data.putExtra("areaName", item.name)
                        // The caller is expected to check for result code 300 and read the
                        // "areaCode" and "areaName" extras.
                        setResult(300, data)
                        finish()
                    }
                    is AreaDataBean.CityListBean.AreaListBean -> {

                    }
                }
            }
        }
        val uiRecyclerView = findViewById<RecyclerView>(R.id.UI_RecyclerView)
        uiRecyclerView.adapter = areaAdapter
        uiRecyclerView.layoutManager = LinearLayoutManager(this)
        val footerView = layoutInflater.inflate(R.layout.layout_list_footer, null)
        areaAdapter.apply {
            addFooterView(footerView)
            // The empty layout shows until the parse delivers provinces, or if it never does.
            setEmptyView(R.layout.layout_list_empty, findViewById<RecyclerView>(R.id.UI_RecyclerView))
        }
    }

    override fun initData() {

    }

    override fun refreshData() {
        // The file is read and parsed on the computation scheduler, since subscribeOn applies
        // wherever it sits in the chain. observeOn moves onNext and onComplete to the main thread
        // so they can touch views.
        Observable.create(ObservableOnSubscribe<ArrayList<AreaDataBean>> { emitter ->
            emitter.onNext(GsonUtils.fromJson(readerFileToString("province.json"), AreaListType().type))
            emitter.onComplete()
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation()).subscribe(object : Observer<ArrayList<AreaDataBean>> {
            // On error both lists keep what they showed; only the loading and refresh indicators are reset.
            override fun onError(e: Throwable) {
                hideLoading()
                findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).isRefreshing = false
            }

            override fun onNext(t: ArrayList<AreaDataBean>) {
                // An empty parse leaves the list and the toolbar title unchanged.
                if (t.size > 0) {
                    dataList.clear()
                    dataAllList.clear()
                    dataList.addAll(t)
                    // Provinces are copied into a separate list so the shown list can later hold
                    // cities without losing them.
                    dataAllList.addAll(dataList)
                    areaAdapter.notifyDataSetChanged()
                    val mToolBarTitle = findViewById<TextView>(R.id.UI_ToolBarTitle)
                    mToolBarTitle.text = "选择地区"
                    // A refresh may run while cities are shown, so the title and level are reset
                    // to the province list.
                    page = 0
                }
            }

            // Runs after onNext, so the list is already filled when the indicators stop.
            override fun onComplete() {
                hideLoading()
                findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).isRefreshing = false
            }

            override fun onSubscribe(d: Disposable) {
                // Called before any emission, and paired with hideLoading in onError or
                // onComplete.
                showLoading()
            }

        })
    }

    override fun onBackPressed() {
        // Example: a province with 3 cities is tapped, so dataAllList holds 3 items and page is 1.
        // Back refills dataAllList from dataList and sets page to 0. A second back then closes the
        // screen.
        if (page == 1) {
            val mToolBarTitle = findViewById<TextView>(R.id.UI_ToolBarTitle)
            mToolBarTitle.text = "选择地区"
            dataAllList.clear()
            dataAllList.addAll(dataList)
            areaAdapter.notifyDataSetChanged()
            page = 0
        } else {
            super.onBackPressed()
        }

    }
}
