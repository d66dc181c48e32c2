/*
 * Shows a centred popup listing red packages, where each item can be claimed on its own, one
 * button claims all of them at once and another closes the popup. Every claim is sent on an io
 * thread and handled on the main thread, and each item's status string, changed before and after
 * its request, sets what the adapter shows and whether a tap is taken.
 */
package com.obtalix.katims.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obtalix.katims.R
import com.obtalix.katims.adapter.RedPackageAdapter
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.entity.HomeDataBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.lxj.xpopup.core.CenterPopupView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.obtalix.katims.tool.RefreshNotifier
import com.obtalix.katims.network.ApiCallback
import com.blankj.utilcode.util.ToastUtils

/*用户自定义居中弹窗*/
class RedPackagePopupView(var mContext: Context, var redList: ArrayList<HomeDataBean.RedPackage>,
                          var count: String, var total: String) : CenterPopupView(mContext) {
  /**
   * Set in initPopupContent, so reading it any earlier throws because it is lateinit.
   */
  lateinit var redPackageAdapter: RedPackageAdapter
  override fun getImplLayoutId(): Int {
    return R.layout.ka_red_layout_pop
  }
  override fun initPopupContent() {
    super.initPopupContent()
    val rvOrder: RecyclerView = findViewById(R.id.rv_orders)
    val cancel: TextView = findViewById(R.id.tv_cancel)
    redPackageAdapter = RedPackageAdapter(redList)
    redPackageAdapter.setOnItemChildClickListener { adapter, view, position ->
      if (view.id == R.id.item_redpackage_status) {
        val bean = redList[position]
        // Only items in "10C" react to a tap, and switching to "LQZ" before the request makes
        // further taps on the same item do nothing until the request resolves.
        if (bean.status == "10C") {
          bean.status = "LQZ"
          adapter.notifyItemChanged(position)
          RetrofitManager.instance.getApiService()
            .receiveRedPackage(bean.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<CommonHttpBean>() {
              override fun onSuccess(model: CommonHttpBean) {
                // The item is marked "LQ" only when httpErrMsg(model) returns true, so
                // onComplete's "LQZ" check no longer matches and the item is not reset.
                if (httpErrMsg(model)) {
                  bean.status = "LQ"
                  RefreshNotifier.notifyRefresh()
                  adapter.notifyItemChanged(position)
                  // find returns null only when no item is still "10C", for example after the last
                  // of three claims succeeds, and only then does the close button's label change.
                  var any = redList.find {
                    it.status == "10C"
                  }
                  if (any == null) {
                    cancel.text = "领取完毕"
                  }

                }
              }

              // A claim that did not succeed (refused or failed) goes back to "10C", to be tapped again.
              override fun onComplete() {
                if (bean.status == "LQZ") {
                  bean.status = "10C"
                  adapter.notifyItemChanged(position)
                }
              }
            })
        }
      }
    }
    rvOrder.layoutManager = LinearLayoutManager(mContext)
    rvOrder.adapter = redPackageAdapter
    redPackageAdapter.notifyDataSetChanged()
    val totalTv: TextView = findViewById(R.id.UI_Total)
    // count and total are shown exactly as they were passed in, and nothing here checks them
    // against redList.
    totalTv.text = "总共有${count}个红包   共计${total}元"

    val ok: TextView = findViewById(R.id.tv_ok)
    ok.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // Claims every package in one request, and the popup closes, a refresh is signalled and
        // apimsg is toasted only when httpErrMsg accepts the response.
        RetrofitManager.instance.getApiService()
          .receiveRedPackage("all")
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(object : ApiCallback<CommonHttpBean>() {
            override fun onSuccess(model: CommonHttpBean) {
              if (httpErrMsg(model)) {
                dismiss()
                RefreshNotifier.notifyRefresh()
                ToastUtils.showShort(model.apimsg)
              }
            }
            override fun onComplete() {
            }
          })
      }
    })

    cancel.setOnClickListener {
      this.dismiss()
    }

  }
}
