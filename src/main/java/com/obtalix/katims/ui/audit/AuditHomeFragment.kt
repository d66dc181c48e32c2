/*
 * Shows the audit home screen as a list whose header holds an image banner, with a footer and an
 * empty-state layout under it. initView builds the header, the adapter and the RecyclerView.
 * initData then observes two streams of an activity-scoped AuditMainModel: it rebuilds the banner
 * pages from bannerList and refills dataList from homeList. Tapping a row opens a detail activity
 * chosen by the row's type and passes the row along as the "data" extra.
 */
package com.obtalix.katims.ui.audit

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import cn.bingoogolapple.bgabanner.BGABanner
import com.obtalix.katims.R
import com.obtalix.katims.adapter.AuditHomeAdapter
import com.obtalix.katims.entity.AuditHomeBean
import com.obtalix.katims.entity.HomeBannerBean
import com.obtalix.katims.ui.BaseFragment
import com.obtalix.katims.ui.audit.academy.AcademyDescActivity
import com.obtalix.katims.ui.audit.information.InformationDescActivity
import com.obtalix.katims.image.ImageLoader
import kotlinx.android.synthetic.main.fragment_audit_home.*

class AuditHomeFragment : BaseFragment() {

    // Comes from the activity's ViewModel store, so AuditMineFragment gets this same instance when
    // the same activity hosts it.
    lateinit var viewModel: AuditMainModel
    private val dataList = ArrayList<AuditHomeBean>()
    private val bannerList = ArrayList<HomeBannerBean>()

    lateinit var UI_Banner: BGABanner
    private val bannerViewList = ArrayList<View>()

    private lateinit var auditHomeAdapter: AuditHomeAdapter

    override fun setLayout(): Int {
        return R.layout.fragment_audit_home
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Assigned before the super call, so any code the base class runs from onActivityCreated
        // already sees viewModel.
        viewModel = ViewModelProviders.of(requireActivity()).get(AuditMainModel::class.java)
        super.onActivityCreated(savedInstanceState)
    }

    // Both observers use UI_Banner and auditHomeAdapter, which are lateinit and set only in
    // initView, so an emission that arrives before initView has run would throw.
    override fun initData() {
        // Observers are tied to this view's lifecycle, so they are removed when the view is destroyed.
        viewModel.bannerList.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            if (it != null) {
                // Each emission replaces the banner pages instead of appending to them: 3 banners
                // followed by 2 gives 2 pages, not 5. A null emission leaves the current pages
                // unchanged.
                bannerViewList.clear()
                it.forEach { item ->
                    val view = View.inflate(requireContext(), R.layout.item_home_banner, null)
                    val imageView = view.findViewById<ImageView>(R.id.UI_Image)
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    ImageLoader.loadImage(
                        imageView,
                        item.img
                    )
                    bannerViewList.add(view)
                }
                // The banner is given the full rebuilt list of views, one inflated page per item,
                // each showing item.img center-cropped.
                UI_Banner.setData(bannerViewList)
            }
        })
        viewModel.homeList.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            if (it != null) {
                // dataList is cleared and refilled in place, never reassigned.
                // notifyDataSetChanged then redraws every row. A null emission keeps the old rows.
                dataList.clear()
                dataList.addAll(it)
                auditHomeAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun initView() {
        val bannerView = layoutInflater.inflate(R.layout.header_audit_home, null)
        UI_Banner = bannerView.findViewById(R.id.UI_Banner)

        // The header goes in before the adapter is attached, so the banner sits above the first
        // row.
        auditHomeAdapter = AuditHomeAdapter(dataList).apply {
            addHeaderView(bannerView)
            setOnItemClickListener { _, _, position ->
                val item = dataList[position]
                // Rows with type 0 open InformationDescActivity and rows with type 1 open
                // AcademyDescActivity. Any other type, for example 2, does nothing on tap.
                when (item.type) {
                    0 -> {
                        val intent = Intent()
                        intent.setClass(requireContext(), InformationDescActivity::class.java)
                        // The whole row object goes into the extra, so AuditHomeBean must be
                        // Serializable or Parcelable for this putExtra to compile.
                        intent.putExtra("data", item)
                        ActivityUtils.startActivity(intent)
                    }
                    1 -> {
                        val intent = Intent()
                        intent.setClass(requireContext(), AcademyDescActivity::class.java)
                        intent.putExtra("data", item)
                        ActivityUtils.startActivity(intent)
                    }
                }
            }
        }

        UI_RecyclerView.apply {
            adapter = auditHomeAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        auditHomeAdapter.apply {
            // The footer and empty view are added after the adapter is attached to
            // UI_RecyclerView, which the empty-view call takes as its parent.
            addFooterView(layoutInflater.inflate(R.layout.footer_home_lib, null))
            setEmptyView(R.layout.layout_search_empty, UI_RecyclerView)
        }
    }

    override fun refreshData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
