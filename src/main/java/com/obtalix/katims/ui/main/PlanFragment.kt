/*
 * Shows the user's plans in a swipe-to-refresh list, with cards that start plan creation or plan
 * analysis. The list follows planList in a MainModel shared with the host activity: each non-null
 * emission replaces dataList in place and redraws the adapter, so initView must have built
 * planListAdapter before any emission arrives. A swipe asks MainActivity to reload, and the next
 * emission stops the spinner. Tapping a plan opens its details.
 */
package com.obtalix.katims.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ActivityUtils
import com.obtalix.katims.R
import com.obtalix.katims.adapter.PlanListAdapter
import com.obtalix.katims.entity.HttpPlanBean
import com.obtalix.katims.ui.BaseFragment
import com.obtalix.katims.ui.core.PlanDescActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PlanFragment : BaseFragment() {
    /**
     * Fetched with requireActivity() as the owner, so the fragment and its activity see the same
     * instance.
     */
    private lateinit var viewModel: MainModel
    /**
     * The adapter is given this exact list, so it is cleared and refilled rather than replaced.
     */
    private val dataList = ArrayList<HttpPlanBean.PlanBean>()
    private lateinit var planListAdapter: PlanListAdapter

    companion object {
        fun create(): PlanFragment {
            return PlanFragment()
        }
    }

    override fun setLayout(): Int {
        return R.layout.fragment_plan
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Assigned before the superclass call, so viewModel is already set if that call leads into
        // initView or initData.
        viewModel = ViewModelProviders.of(requireActivity()).get(MainModel::class.java)
        super.onActivityCreated(savedInstanceState)
    }

    override fun initData() {
        // The fragment's view is the lifecycle owner, so this observer lives as long as that view.
        viewModel.planList.observe(viewLifecycleOwner, object : Observer<ArrayList<HttpPlanBean.PlanBean>?> {
            override fun onChanged(t: ArrayList<HttpPlanBean.PlanBean>?) {
                // A null emission leaves both the list and the spinner unchanged.
                if (t != null) {
                    dataList.clear()
                    dataList.addAll(t)
                    planListAdapter.notifyDataSetChanged()
                    // Ends the spinner a swipe started, whether or not the new list differs.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).isRefreshing = false
                }
            }
        })
    }

    override fun initView() {
        requireView().findViewById<CardView>(R.id.UI_CreatePlan).setOnClickListener(CreatePlanClickListener(this))

        requireView().findViewById<CardView>(R.id.UI_AnalyzePlan).setOnClickListener(AnalyzePlanClickListener.instance)

        val mSwipe = requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout)
        mSwipe.setProgressBackgroundColorSchemeResource(R.color.swipe_progress_bg)
        mSwipe.setColorSchemeResources(R.color.swipe_scheme)
        mSwipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The host activity reloads the plan data
                (requireActivity() as? MainActivity)?.refreshPlanData()
            }
        })
        // Starts without a spinner; only a swipe or a later emission changes it.
        mSwipe.isRefreshing = false

        planListAdapter = PlanListAdapter(dataList)
        planListAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
            ) {
                // position is used directly as an index into dataList, the list the adapter shows.
                val data = dataList[position]
                val intent = Intent()
                intent.setClass(requireContext(), PlanDescActivity::class.java)
                intent.putExtra("type", 1)
                intent.putExtra("is_broker", data.is_broker)
                // Only the plan id is passed, not the whole plan object.
                intent.putExtra("data", data.id)
                ActivityUtils.startActivity(intent)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            adapter = planListAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        // Inflated with a null parent, so the layout_ attributes on the footer's root in XML are
        // not applied.
        planListAdapter.addFooterView(layoutInflater.inflate(R.layout.layout_list_footer, null))
        // The empty layout is inflated against the RecyclerView and appears while dataList has no
        // items.
        planListAdapter.setEmptyView(R.layout.layout_plan_empty, requireView().findViewById(R.id.UI_RecyclerView))
    }

    /**
     * Reloading is done through MainActivity.refreshPlanData from the swipe listener, not here.
     */
    override fun refreshData() {
    }
}
