/*
 * Backs a ViewPager with one freshly inflated page per MemberBean, showing its drawable imgRes.
 * The page view is its own key.
 */
package com.obtalix.katims.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.obtalix.katims.R
import com.obtalix.katims.entity.MemberBean

/**
 * One page per membership level picture (MemberBean.imgRes).
 */
class MemberPageAdapter(private val context: Context, private val dataList: List<MemberBean>) : PagerAdapter() {

    override fun getCount(): Int = dataList.size

    /**
     * This is an identity comparison, because the key from instantiateItem is the very view that
     * was added.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_member_page, container, false)
        // imgRes is a drawable resource id, and it is set directly without going through
        // ImageLoader.
        view.findViewById<ImageView>(R.id.item_member_img).setImageResource(dataList[position].imgRes)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * POSITION_NONE makes ViewPager destroy and rebuild every page on notifyDataSetChanged, so a
     * changed list is redrawn rather than kept.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}
