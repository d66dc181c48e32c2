/*
 * Loads the user's data with getMineData() in initData and writes the review state into
 * UI_BrokerState. initView and refreshData do nothing. The request runs on the io scheduler and
 * the label is set on the main thread.
 */
package com.obtalix.katims.ui.home

import android.widget.TextView
import com.obtalix.katims.R
import com.obtalix.katims.entity.MineBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 全资代理: shows the user's full-agent review state (MineBean.brokerStatus: 1 passed, 2 failed,
 * 3 pending, 0 or anything else not applied), loaded with getMineData().
 */
class UpBrokerActivity : BaseActivity() {

    override fun setTitle(): String = "全资代理"
    override fun setLayout(): Int = R.layout.activity_up_broker
    override fun isDark(): Boolean = false

    override fun initView() {
    }

    override fun initData() {
        showLoading()
        RetrofitManager.instance.getApiService().getMineData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<MineBean>() {
                override fun onSuccess(model: MineBean) {
                    if (httpErrMsg(model)) {
                        // brokerStatus is matched as a string, so a null or any other value, such
                        // as "0" or "4", falls through to 未申请.
                        findViewById<TextView>(R.id.UI_BrokerState).text = when (model.brokerStatus) {
                            "1" -> "审核通过"
                            "2" -> "审核失败"
                            "3" -> "待审核"
                            else -> "未申请"
                        }
                    }
                }

                override fun onFinish() {
                    // An error reply only hides the dialog and leaves the label as the layout sets
                    // it.
                    hideLoading()
                }
            })
    }

    override fun refreshData() {
    }
}
