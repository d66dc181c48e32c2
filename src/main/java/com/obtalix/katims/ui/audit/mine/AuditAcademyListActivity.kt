/*
 * Fetches a school list from the API service and shows it as rows, each opening
 * AcademyDescActivity when tapped. initView builds the adapter on dataList and wires the tap
 * handler. initData shows a loading indicator, requests the list, converts each DataBean into an
 * AcademyBean and refreshes the adapter on the main thread. dataList is the state both paths
 * share: the callback clears and refills it, and the tap handler reads from it. The callback uses
 * the lateinit adapter, so initView must have run before a response arrives.
 */
package com.obtalix.katims.ui.audit.mine

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.obtalix.katims.network.ApiCallback

import com.obtalix.katims.R
import com.obtalix.katims.adapter.AuditAcademyAdapter
import com.obtalix.katims.entity.AcademyBean
import com.obtalix.katims.entity.AuditCommonHttpBean
import com.obtalix.katims.entity.AuditHomeBean
import com.obtalix.katims.entity.AuditHomeHttpBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.formatDateYMDHM
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.audit.academy.AcademyDescActivity

import kotlinx.android.synthetic.main.activity_audit_collect.*

class AuditAcademyListActivity : BaseActivity() {

    // Created in initView and notified from the network callback; because it is lateinit, any
    // access before initView runs throws.
    lateinit var auditAcademyAdapter: AuditAcademyAdapter
    // The adapter is handed this same list, so rows change only by clearing or refilling it and
    // then calling a notify method.
    private val dataList = ArrayList<AcademyBean>()

    override fun setTitle(): String = "我的活动报名"

    override fun isDark(): Boolean = false

    override fun setLayout(): Int = R.layout.activity_audit_collect

    override fun initView() {
        //活动
        auditAcademyAdapter = AuditAcademyAdapter(dataList)
        // position indexes dataList directly, which matches the rows only because the adapter was
        // built on this same list.
        auditAcademyAdapter.setOnItemClickListener { _, _, position ->
            val item: AcademyBean = dataList[position]
            val intent = Intent()
            intent.setClass(this@AuditAcademyListActivity, AcademyDescActivity::class.java)
            // Arguments follow AuditHomeBean's constructor order; the two empty strings and the 1
            // are fixed values not taken from item.
            intent.putExtra(
                "data", AuditHomeBean(
                    item.id,
                    item.imgUrl,
                    item.title,
                    "",
                    "",
                    1,
                    item.time,
                    item.state,
                    item.content
                )
            )
            ActivityUtils.startActivity(intent)
        }
        UI_RecyclerView.adapter = auditAcademyAdapter
        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        // The empty view is attached to the same RecyclerView, so a list with no rows still has
        // something to show.
        auditAcademyAdapter.setEmptyView(
            R.layout.layout_empty_view,
            UI_RecyclerView
        )
    }

    override fun initData() {
        showLoading()
        // request on a background scheduler, deliver the result on the main thread
        RetrofitManager.instance.getApiService()
            .getSchoolList("1")
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<AuditCommonHttpBean>() {
                // Hides the loading indicator that initData shows before the request starts.
                override fun onFinish() {
                    hideLoading()
                }

                override fun onSuccess(model: AuditCommonHttpBean) {
                    // When httpErrMsg returns false, the earlier rows stay as they were and no
                    // refresh happens.
                    if (!httpErrMsg(model)) {
                        return
                    }
                    dataList.clear()
                    // The type token carries the generic element type, so the list is parsed into
                    // AuditHomeHttpBean.ResultBean.DataBean items.
                    val listBean: ArrayList<AuditHomeHttpBean.ResultBean.DataBean> = GsonUtils.fromJson(model.schoolList, AcademyListTypeToken().type)
                    // Each school becomes one row in response order. Its createTime value is
                    // formatted as date-and-time text, and the sixth argument is fixed at 1 rather
                    // than read from the response.
                    for (school in listBean) {
                        dataList.add(
                            AcademyBean(
                                school.id,
                                school.title,
                                school.img,
                                formatDateYMDHM(school.createTime.time).toString(),
                                school.address,
                                1,
                                school.content
                            )
                        )
                    }
                    // One full refresh after the loop, since the whole list was replaced.
                    auditAcademyAdapter.notifyDataSetChanged()
                }
            })
    }

    override fun refreshData() {
    }
}
