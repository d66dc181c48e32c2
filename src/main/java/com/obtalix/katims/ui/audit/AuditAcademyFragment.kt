/*
 * Shows the academy items from the activity-scoped AuditMainModel in a RecyclerView. Tapping an
 * item opens AcademyDescActivity with that item passed as an AuditHomeBean. initView wires the
 * adapter to dataList. initData observes academyList and copies each new value into that same list
 * before notifying the adapter. A loading layout serves as the empty view until data arrives, and
 * a fixed end layout sits below the list.
 */
package com.obtalix.katims.ui.audit

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.obtalix.katims.R
import com.obtalix.katims.adapter.AuditAcademyAdapter
import com.obtalix.katims.entity.AcademyBean
import com.obtalix.katims.entity.AuditHomeBean
import com.obtalix.katims.ui.BaseFragment
import com.obtalix.katims.ui.audit.academy.AcademyDescActivity

import com.blankj.utilcode.util.ActivityUtils

import java.util.ArrayList

class AuditAcademyFragment : BaseFragment() {
    companion object {}

    override fun setLayout(): Int = R.layout.fragment_audit_academy
    lateinit var viewModel: AuditMainModel

    lateinit var auditAcademyAdapter: AuditAcademyAdapter
    /**
     * This is the same list instance the adapter was built with, so the observer changes it in
     * place instead of replacing it.
     */
    private val dataList = arrayListOf<AcademyBean>()
    override fun initView() {

        auditAcademyAdapter = AuditAcademyAdapter(dataList)
        auditAcademyAdapter.setOnItemClickListener { _, _, position ->
            val item = dataList[position]
            val intent = Intent()
            intent.setClass(context, AcademyDescActivity::class.java)
            // The bean copies id, image, title, time, state and content from the item. Its other
            // fields are filled with two empty strings and 1, and it travels under the key "data".
            intent.putExtra("data",
                    AuditHomeBean(item.id,item.imgUrl,item.title,"","",1,item.time,item.state,item.content)
            )
            ActivityUtils.startActivity(intent)
        }
        requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            adapter = auditAcademyAdapter
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())
        }

        // The footer stays below the items, and the empty view shows the loading layout whenever
        // dataList is empty.
        auditAcademyAdapter.addFooterView(layoutInflater.inflate(R.layout.layout_dynamic_end, null))
        auditAcademyAdapter.setEmptyView(R.layout.layout_loading,requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.UI_RecyclerView))
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Scoping the model to requireActivity means every fragment of the host activity shares
        // one instance and its academyList.
        viewModel = ViewModelProviders.of(requireActivity()).get(AuditMainModel::class.java)
        super.onActivityCreated(savedInstanceState)
    }

    override fun initData() {
        // The fragment's view is the lifecycle owner, so this observer ends with that view.
        viewModel.academyList.observe(viewLifecycleOwner, Observer {
            // The list is cleared before refilling, so a new value replaces the old rows. A null
            // value leaves the list empty, and the loading empty view shows again.
            dataList.clear()
            if(it!=null){
                dataList.addAll(it)
            }
            auditAcademyAdapter.notifyDataSetChanged()
        })
    }

    override fun refreshData() {

    }

}
