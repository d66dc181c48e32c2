/*
 * Shows a splash image, then after a 3-second timer on the main thread either opens the login
 * screen or replaces the image with a three-page guide. The choice depends on the stored
 * "sp_first_use" flag. initView builds the pages, the adapter and the timer. skipViewPage only
 * changes what is visible, because the pages already exist by then. The skip text on the last page
 * sets the flag, so later launches go straight to login. onDestroy disposes the timer so its
 * callback cannot run after the activity is gone.
 */
package com.obtalix.katims.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import com.obtalix.katims.R
import com.obtalix.katims.adapter.SplashPagerAdapter
import com.obtalix.katims.tool.StackTransformer
import com.obtalix.katims.ui.login.LoginActivity

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {
    override fun setLayout(): Int = R.layout.activity_for_splash
    override fun isDark(): Boolean = false
    override fun setTitle(): String = ""
    /**
     * Assigned in initView before the timer starts, so it is initialized by the time skipViewPage
     * uses it.
     */
    private lateinit var splashPagerAdapter: SplashPagerAdapter
    /**
     * Kept only so onDestroy can cancel a timer that has not fired yet.
     */
    private var timer: Disposable? = null

    override fun initData() {

    }

    override fun initView() {
        findViewById<ImageView>(R.id.UI_Splash).setImageResource(R.mipmap.bg_splash)
        //预览图片
        val pageList = ArrayList<View>()

        val v1 = layoutInflater.inflate(R.layout.layout_item_splash_page,null)
        v1.findViewById<ImageView>(R.id.UI_Image).setImageResource(R.mipmap.bg_splash_1)
        // The first two pages hide their skip text, so the guide can only be left from the third
        // page.
        v1.findViewById<TextView>(R.id.UI_Skip).visibility = View.GONE
        val v2 = layoutInflater.inflate(R.layout.layout_item_splash_page,null)
        v2.findViewById<ImageView>(R.id.UI_Image).setImageResource(R.mipmap.bg_splash_2)
        v2.findViewById<TextView>(R.id.UI_Skip).visibility = View.GONE
        val v3 = layoutInflater.inflate(R.layout.layout_item_splash_page,null)
        v3.findViewById<ImageView>(R.id.UI_Image).setImageResource(R.mipmap.bg_splash_3)
        val tv3 = v3.findViewById<TextView>(R.id.UI_Skip)
        tv3.visibility = View.VISIBLE
        // Storing true here makes the timer check below take the login branch on every later
        // launch.
        tv3.setOnClickListener {
            SPUtils.getInstance().put("sp_first_use",true)
            ActivityUtils.startActivity(LoginActivity::class.java)
            this.finish()
        }
        pageList.apply {
            add(v1)
            add(v2)
            add(v3)
        }
        splashPagerAdapter = SplashPagerAdapter(pageList)
        val uiPager = findViewById<ViewPager>(R.id.UI_ViewPager)
        uiPager.adapter = splashPagerAdapter
        // The true argument makes the pager draw pages in reverse order while StackTransformer
        // transforms each page.
        uiPager.setPageTransformer(true, StackTransformer())

        // after 3 seconds on the main thread: go to login if already used, else show the guide pages
        timer = Observable.timer(3L, TimeUnit.SECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer<Long> {
                // The default is false, so on a first launch, when nothing is stored, the guide
                // pages are shown.
                if(SPUtils.getInstance().getBoolean("sp_first_use",false)){
                    ActivityUtils.startActivity(LoginActivity::class.java)
                    this.finish()
                }else{
                    skipViewPage()
                }
            })
    }

    private fun skipViewPage(){
        findViewById<ImageView>(R.id.UI_Splash).visibility = View.GONE
        findViewById<ViewPager>(R.id.UI_ViewPager).visibility = View.VISIBLE
        // The adapter already holds all three pages, so this refresh only redraws the pager that
        // has just become visible.
        splashPagerAdapter.notifyDataSetChanged()
    }

    override fun refreshData() {

    }

    override fun onDestroy() {
        timer?.dispose()
        super.onDestroy()
    }
}
