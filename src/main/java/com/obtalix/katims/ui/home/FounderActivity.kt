/*
 * Loads the founder list from the API and pages through it in a ViewPager, with a label showing
 * the name of the selected founder. initView builds the pager adapter over dataList and must run
 * before initData, which fills that same list and notifies the adapter. The request runs on the IO
 * scheduler and its callbacks on the main thread, so they can update views; the loading indicator
 * is shown before the request and hidden in onFinish. Both the first load and later page changes
 * read names from dataList by index.
 */
package com.obtalix.katims.ui.home

import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.obtalix.katims.R
import com.obtalix.katims.adapter.FounderPagerAdapter
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.entity.FounderBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.AlphaAndScalePageTransformer
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity

class FounderActivity : BaseActivity() {
    val dataList = arrayListOf<FounderBean.FounderDataBean>()
    lateinit var founderPagerAdapter: FounderPagerAdapter

    override fun setTitle() = "联创风云"

    override fun setLayout() = R.layout.activity_founder

    override fun refreshData() {

    }

    override fun initData() {
        showLoading()
        RetrofitManager.instance.getApiService()
            .getFounderList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<FounderBean>() {
                override fun onFinish() {
                    hideLoading()
                }

                override fun onSuccess(model: FounderBean) {
                    // A response that fails httpErrMsg keeps whatever list was shown before.
                    if (!httpErrMsg(model)) {
                        return
                    }
                    // A null or empty parse result leaves dataList and the pager untouched.
                    val list = GsonUtils.fromJson(model.lianchuang, object : TypeToken<List<FounderBean.FounderDataBean>>() {}.type) as ArrayList<FounderBean.FounderDataBean>?
                    if (!list.isNullOrEmpty()) {
                        dataList.clear()
                        dataList.addAll(list)
                        // The label starts on the first entry, matching the page the pager shows
                        // after a fresh load.
                        findViewById<TextView>(R.id.UI_FounderName).text = dataList[0].name
                        founderPagerAdapter.notifyDataSetChanged()
                        // A zero-length fake drag makes the pager apply its page transformer to the new pages
                        findViewById<ViewPager>(R.id.UI_ViewPager).postDelayed(object : Runnable {
                            override fun run() {
                                // beginFakeDrag returns false while the user is already dragging,
                                // and then the nudge is skipped.
                                if (findViewById<ViewPager>(R.id.UI_ViewPager).beginFakeDrag()) {
                                    findViewById<ViewPager>(R.id.UI_ViewPager).fakeDragBy(0f);
                                    findViewById<ViewPager>(R.id.UI_ViewPager).endFakeDrag();
                                }
                            }
                        }, 50)
                    }
                }
            })
    }

    override fun initView() {
        founderPagerAdapter = FounderPagerAdapter(this, dataList)
        findViewById<ViewPager>(R.id.UI_ViewPager).run {
            // Keeps up to three pages on each side attached, so neighbouring founders stay laid
            // out beside the current page; pageMargin is in pixels.
            offscreenPageLimit = 3
            pageMargin = 20
            // Passing true draws the pages in reverse order while the transformer sets their alpha
            // and scale.
            setPageTransformer(true, AlphaAndScalePageTransformer())
            adapter = founderPagerAdapter
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // position indexes dataList directly, because the adapter pages over that same
                    // list.
                    this@FounderActivity.findViewById<TextView>(R.id.UI_FounderName).text = dataList[position].name
                }
            })
        }
    }

    override fun isDark() = false
}
