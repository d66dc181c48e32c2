/*
 * Shows one business centre passed in through the intent: its name and address fill the header,
 * and its "more" entries fill a two-column grid. Tapping a grid image opens a full-screen viewer
 * over all the entries' images, starting at the tapped one. initView must run before initData,
 * because initData notifies the adapter that initView creates.
 */
package com.obtalix.katims.ui.home

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener

import com.obtalix.katims.R
import com.obtalix.katims.adapter.BusinessCentreDetailsAdapter
import com.obtalix.katims.entity.BusinessCentreBean
import com.obtalix.katims.image.ImageLoader
import com.obtalix.katims.ui.BaseActivity
import com.lxj.xpopup.core.ImageViewerPopupView

class BusinessCentreDetailsActivity : BaseActivity() {

    /**
     * Backing list of the grid adapter; it is cleared and refilled in place so the adapter keeps
     * reading the same list object.
     */
    val dataList = arrayListOf<BusinessCentreBean.BusinessCentreDataBean.MoreBean>()
    /**
     * Image sources for the viewer, in the same order as dataList, so a grid position is also an
     * index into this list.
     */
    val imgList = arrayListOf<Any>()
    lateinit var businessCentreBean: BusinessCentreBean.BusinessCentreDataBean
    lateinit var businessCentreDetailsAdapter: BusinessCentreDetailsAdapter

    override fun setTitle() = "商务中心"

    override fun setLayout() = R.layout.activity_business_centre_details

    override fun refreshData() {
    }

    override fun initData() {
        intent?.run {
            // The "data" extra must hold a BusinessCentreDataBean, or businessCentreBean stays
            // unset when the header is filled below.
            businessCentreBean = this.getSerializableExtra("data") as BusinessCentreBean.BusinessCentreDataBean
        }

        findViewById<TextView>(R.id.UI_ToolBarTitle).text = businessCentreBean.name
        findViewById<TextView>(R.id.UI_Area).text = businessCentreBean.addr

        dataList.clear()
        dataList.addAll(businessCentreBean.more)

        imgList.clear()
        // map keeps the order, so the image of the entry at grid position 3 sits at imgList[3],
        // which is the start index the viewer is given on a tap.
        imgList.addAll(dataList.map { it.img })

        businessCentreDetailsAdapter.notifyDataSetChanged()
    }

    override fun initView() {
        businessCentreDetailsAdapter = BusinessCentreDetailsAdapter(dataList).apply {
            setOnItemClickListener { adapter, view, position ->
                XPopup.Builder(this@BusinessCentreDetailsActivity).asImageViewer(view.findViewById<ImageView>(R.id.UI_Img), position, imgList, object : OnSrcViewUpdateListener {
                    // The viewer takes the image of the item it now shows as its source view
                    override fun onSrcViewUpdate(popupView: ImageViewerPopupView, currentPosition: Int) {
                        // findViewByPosition gives null for an item that is not laid out, and that
                        // null is passed on as the source view.
                        popupView.updateSrcView(this@BusinessCentreDetailsActivity.findViewById<RecyclerView>(R.id.UI_RecyclerView).layoutManager?.findViewByPosition(currentPosition)?.findViewById<ImageView>(R.id.UI_Img))
                    }
                }, ImageLoader).isShowSaveButton(false).isShowIndicator(false).show()
            }
        }
        findViewById<RecyclerView>(R.id.UI_RecyclerView).run {
            layoutManager = GridLayoutManager(this@BusinessCentreDetailsActivity, 2)
            adapter = businessCentreDetailsAdapter
            // The footer is inflated with no parent, and the empty layout is shown while dataList
            // holds nothing.
            businessCentreDetailsAdapter.addFooterView(this@BusinessCentreDetailsActivity.layoutInflater.inflate(R.layout.layout_list_footer, null))
            businessCentreDetailsAdapter.setEmptyView(R.layout.layout_list_empty, this)
        }
    }

    override fun isDark() = false
}
