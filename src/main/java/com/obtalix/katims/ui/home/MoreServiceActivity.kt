/*
 * Shows a three-column grid of seven fixed service tiles and opens a different screen for each
 * tapped tile. initData loads a MoreBean from the API on the IO thread and hands it back on the
 * main thread, while initView builds the grid from a hard-coded title list. A tap maps the tile's
 * title to a screen in skipActivity. The video, study and insurance branches there read URLs from
 * moreBean, so they do nothing until a load has succeeded.
 */
package com.obtalix.katims.ui.home

import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.obtalix.katims.R
import com.obtalix.katims.adapter.MoreServiceAdapter
import com.obtalix.katims.entity.MoreBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.WebViewActivity

import kotlinx.android.synthetic.main.activity_more_service.*

class MoreServiceActivity : BaseActivity() {

    // Holds the loaded service URLs. It stays uninitialized if the request fails or httpErrMsg
    // rejects the response, which is why skipActivity checks isInitialized before reading it.
    lateinit var moreBean: MoreBean

    lateinit var moreServiceAdapter: MoreServiceAdapter

    // 是否是浅色主题
    override fun isDark(): Boolean = false

    // 设置标题
    override fun setTitle(): String = "更多服务"

    // 设置布局
    override fun setLayout(): Int = R.layout.activity_more_service

    // The loading indicator shown here is hidden in the callback's onFinish. onSuccess keeps the
    // model only when httpErrMsg returns true.
    override fun initData() {
        showLoading()
        RetrofitManager.instance.getApiService().apply {
            getMoreBean()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object: com.obtalix.katims.network.ApiCallback<MoreBean>() {
                        override fun onFinish() {
                            hideLoading()
                        }

                        override fun onSuccess(model: MoreBean) {
                            if (httpErrMsg(model)) {
                                moreBean = model
                            }
                        }
                    })
        }
    }

    override fun refreshData() {
        // Nothing
    }

    override fun initView() {
        // These titles are both the tile labels and the keys matched in skipActivity. A renamed
        // entry here must also be renamed in the when branches, or its tap falls to the else
        // branch.
        val list = arrayListOf("官方视频", "联创风云", "银行服务", "推广中心", "商务中心", "学习专区", "保险服务")
        moreServiceAdapter = MoreServiceAdapter(list).apply {
            // The click index is the adapter position, looked up in the same list. For example,
            // tapping the fourth tile gives index 3 and the title 推广中心, which opens
            // SuppliesCentreActivity.
            setOnItemClickListener{ _, _, index ->
                skipActivity(list[index])
            }
        }
        UI_RecyclerView.apply {
            adapter = moreServiceAdapter
            layoutManager = GridLayoutManager(this@MoreServiceActivity, 3)
        }
        moreServiceAdapter.notifyDataSetChanged()
    }

    private fun skipActivity(title: String) {
        when(title) {
            "官方视频" -> {
                // Returning early makes the tap a no-op while moreBean is not loaded, instead of
                // reading an uninitialized lateinit property.
                if (!::moreBean.isInitialized) return
                Intent().apply {
                    setClass(this@MoreServiceActivity, VideoActivity::class.java)
                    // VideoActivity reads this value under the same key, url.
                    putExtra("url", moreBean.video)
                    ActivityUtils.startActivity(this)
                }
            }
            "联创风云" -> {
                // 联创风云
                ActivityUtils.startActivity(FounderActivity::class.java)
            }
            "银行服务" -> {
                ActivityUtils.startActivity(BankServiceListActivity::class.java)
            }
            "推广中心" -> {
                // 推广中心
                ActivityUtils.startActivity(SuppliesCentreActivity::class.java)
            }
            "商务中心" -> {
                // 商务中心
                ActivityUtils.startActivity(BusinessCentreActivity::class.java)
            }
            "学习专区" -> {
                if (!::moreBean.isInitialized) return
                // 学习专区
                Intent().apply {
                    setClass(this@MoreServiceActivity, WebViewActivity::class.java)
                    // WebViewActivity receives its title and address under these two keys.
                    putExtra("WebViewTitle", "学习专区")
                    putExtra("WebViewUrl", moreBean.student)
                    ActivityUtils.startActivity(this)
                }
            }
            "保险服务" -> {
                if (!::moreBean.isInitialized) return
                // 保险服务
                Intent().apply {
                    setClass(this@MoreServiceActivity, WebViewActivity::class.java)
                    putExtra("WebViewTitle", "保险服务")
                    putExtra("WebViewUrl", moreBean.baoxian)
                    ActivityUtils.startActivity(this)
                }
            }
            else -> {
                // 其他
                ActivityUtils.startActivity(BusinessCentreActivity::class.java)
            }
        }
    }

}
