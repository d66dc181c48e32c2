/*
 * Pages the given views in a ViewPager without inflating anything. Each view serves as its own
 * key.
 */
package com.obtalix.katims.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages of the splash guide: each page is one of the given views.
 */
class SplashPagerAdapter(private val pageList: ArrayList<View>) : PagerAdapter() {

    override fun getCount(): Int = pageList.size

    override fun isViewFromObject(view: View, any: Any): Boolean = view === any

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = pageList[position]
        // A view can have only one parent, so destroyItem must have removed it before it is added
        // here again.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }
}
