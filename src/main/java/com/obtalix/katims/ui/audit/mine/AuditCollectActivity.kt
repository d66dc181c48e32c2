/*
 * Loads a collected-items list from the API service and shows it as rows. Only rows whose type is
 * 0 open InformationDescActivity. initView builds the adapter on dataList and the click handler.
 * initData's success callback clears dataList, parses the response list, and parses each entry's
 * embedded JSON content into a Content object. It then builds an AuditHomeBean per entry and
 * notifies the adapter. The adapter and the callback share dataList, so initView must run before
 * the response arrives.
 */
package com.obtalix.katims.ui.audit.mine

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.obtalix.katims.network.ApiCallback

import com.obtalix.katims.R
import com.obtalix.katims.adapter.AuditHomeAdapter
import com.obtalix.katims.entity.AuditCommonHttpBean
import com.obtalix.katims.entity.AuditHomeBean
import com.obtalix.katims.entity.AuditHomeHttpBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.audit.information.InformationDescActivity

import kotlinx.android.synthetic.main.activity_audit_collect.*

class AuditCollectActivity : BaseActivity() {

    // Built in initView and notified from the network callback.
    private lateinit var auditHomeAdapter: AuditHomeAdapter
    // Shared by reference with the adapter; the callback replaces its contents before each notify.
    private val dataList = ArrayList<AuditHomeBean>()

    override fun setTitle(): String = "我的收藏"

    override fun isDark(): Boolean = false

    override fun setLayout(): Int = R.layout.activity_audit_collect

    override fun initView() {
        //信息
        auditHomeAdapter = AuditHomeAdapter(dataList)
        // Only items whose type is 0 open the detail screen, passing the bean itself under "data".
        // Taps on any other type do nothing.
        auditHomeAdapter.setOnItemClickListener { _, _, position ->
            val data = dataList[position]
            if (data.type == 0) {
                val intent = Intent()
                intent.setClass(this@AuditCollectActivity, InformationDescActivity::class.java)
                intent.putExtra("data", data)
                ActivityUtils.startActivity(intent)
            }
        }
        UI_RecyclerView.adapter = auditHomeAdapter
        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        auditHomeAdapter.setEmptyView(
            R.layout.layout_empty_view,
            UI_RecyclerView
        )
    }

    override fun initData() {
        showLoading()
        // request on a background scheduler, deliver the result on the main thread
        RetrofitManager.instance.getApiService()
            .getCollectList("2")
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<AuditCommonHttpBean>() {
                // Hides the loading indicator shown at the start of initData.
                override fun onFinish() {
                    hideLoading()
                }

                override fun onSuccess(model: AuditCommonHttpBean) {
                    // A response rejected by httpErrMsg leaves the current rows untouched.
                    if (!httpErrMsg(model)) {
                        return
                    }
                    dataList.clear()
                    // Declared nullable, so a null parse result skips the loop and leaves the
                    // cleared list empty.
                    val listBean: ArrayList<AuditHomeHttpBean.ResultBean.DataBean>? = GsonUtils.fromJson(model.newList, CollectListTypeToken().type)
                    if (listBean != null) {
                        for (bean in listBean) {
                            // Each bean's content field is itself a JSON string. It is parsed into
                            // a Content object whose fields fill the row, and it is serialized
                            // again with toJson for the ninth argument.
                            val content = GsonUtils.fromJson(bean.content, AuditHomeHttpBean.Content::class.java)
                            // content.url fills both the first and eighth arguments. The fifth is
                            // a random three-digit string not taken from the response:
                            // Math.random() lies in [0,1), so 0.5 gives 0.5*900+100 = 550, and
                            // truncation keeps the range from 100 to 999.
                            dataList.add(
                                AuditHomeBean(
                                    content.url,
                                    content.thumbnail_pic_s,
                                    content.title,
                                    content.author_name,
                                    ((Math.random() * 900) + 100).toInt().toString(),
                                    0,
                                    content.date,
                                    content.url,
                                    GsonUtils.toJson(content),
                                    bean.collection,
                                    bean.subscribe,
                                    content.uniquekey
                                )
                            )
                        }
                    }
                    // Runs even when nothing was parsed, so the adapter sees the emptied list.
                    auditHomeAdapter.notifyDataSetChanged()
                }
            })
    }

    override fun refreshData() {
    }
}
