/*
 * Backs a ViewPager with one inflated page per FounderDataBean. Each page view doubles as its own
 * key, which isViewFromObject compares and destroyItem removes.
 */
package com.obtalix.katims.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.obtalix.katims.R
import com.obtalix.katims.entity.FounderBean
import com.obtalix.katims.image.ImageLoader.loadImage

/**
 * One page per founder, showing the founder's picture; the name is shown by the activity.
 */
class FounderPagerAdapter(private val context: Context, private val dataList: ArrayList<FounderBean.FounderDataBean>) : PagerAdapter() {

    override fun getCount(): Int = dataList.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false because the page is added to the container by hand below.
        val view = LayoutInflater.from(context).inflate(R.layout.item_founder_page, container, false)
        // A null img becomes an empty URL, which leaves the picture blank.
        loadImage(view.findViewById<ImageView>(R.id.UI_Img), dataList[position].img ?: "")
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The key returned by instantiateItem is the page view itself, so this cast holds.
        container.removeView(`object` as View)
    }
}
