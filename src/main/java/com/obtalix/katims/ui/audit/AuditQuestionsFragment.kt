/*
 * Shows the audit question list from the activity-shared AuditMainModel in a RecyclerView.
 * initView builds the adapter over dataList and wires up the clicks. initData then observes
 * questionsData and copies each non-null list into dataList before refreshing the adapter. Tapping
 * an item opens AuditQuestionsDescActivity with that item, and the post button opens
 * AuditQuestionsPostActivity.
 */
package com.obtalix.katims.ui.audit

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.obtalix.katims.R
import com.obtalix.katims.adapter.AuditQuestionsAdapter
import com.obtalix.katims.entity.AuditQuestionsHttpBean
import com.obtalix.katims.ui.BaseFragment
import com.obtalix.katims.ui.audit.questions.AuditQuestionsDescActivity
import com.obtalix.katims.ui.audit.questions.AuditQuestionsPostActivity
import kotlinx.android.synthetic.main.fragment_audit_questions.*

class AuditQuestionsFragment : BaseFragment() {

    lateinit var viewModel: AuditMainModel

    override fun setLayout(): Int {
        return R.layout.fragment_audit_questions
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The ViewModel is scoped to the host activity, so every fragment of that activity that
        // asks for AuditMainModel shares this instance and its questionsData.
        viewModel = ViewModelProviders.of(requireActivity()).get(AuditMainModel::class.java)
        super.onActivityCreated(savedInstanceState)
    }

    override fun refreshData() {

    }

    private lateinit var auditQuestionsAdapter: AuditQuestionsAdapter
    private val dataList = arrayListOf<AuditQuestionsHttpBean>()

    override fun initData() {
        // This relies on initView having assigned auditQuestionsAdapter first. A null emission is
        // ignored, so the previous list stays on screen.
        viewModel.questionsData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // The contents are replaced in place because dataList is the list handed to the
                // adapter in initView. An empty emission clears the rows and lets the empty view
                // show.
                dataList.clear()
                dataList.addAll(it)
                auditQuestionsAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun initView() {
        auditQuestionsAdapter = AuditQuestionsAdapter(dataList)
        auditQuestionsAdapter.setOnItemClickListener { _, _, i ->
            val intent = Intent()
            intent.setClass(requireContext(), AuditQuestionsDescActivity::class.java)
            intent.putExtra("data", dataList[i])
            ActivityUtils.startActivity(intent)
        }
        UI_RecyclerView.apply {
            adapter = auditQuestionsAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        auditQuestionsAdapter.addFooterView(layoutInflater.inflate(R.layout.item_qa_footer, null))
        // page_not_data is shown in place of the rows while dataList is empty.
        auditQuestionsAdapter.setEmptyView(R.layout.page_not_data, UI_RecyclerView)
        UI_Post.setOnClickListener(PostClickListener)
    }

    object PostClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            ActivityUtils.startActivity(AuditQuestionsPostActivity::class.java)
        }
    }

    companion object {}


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
