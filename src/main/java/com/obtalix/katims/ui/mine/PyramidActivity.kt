/*
 * Shows the signed-in user's team. refreshData fetches a PyramidBean on an io thread and handles
 * it on the main thread. It fills in the role label and, for three contacts, a name with an
 * optional level and a phone number, then hides the loading indicator in onFinish. The three card
 * taps read the phone text that this response wrote, so a card does nothing until a number has
 * arrived. Any call goes through a ConfirmPopupView first.
 */
package com.obtalix.katims.ui.mine

import android.text.TextUtils
import com.lxj.xpopup.XPopup
import com.obtalix.katims.R
import com.obtalix.katims.entity.PyramidBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.callPhone
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_pyramid.*

/**
 * The own team: the user's role (broker_flag), the referrer (mer), the higher-up (agent) and the
 * counselor (gj). Tapping a person with a phone number offers to call them.
 */
class PyramidActivity : BaseActivity() {

    override fun setLayout(): Int {
        return R.layout.activity_pyramid
    }

    override fun isDark(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return "我的团队"
    }

    override fun initView() {
        // Each card passes its phone view's text as it is at tap time. An empty text makes call
        // return at once.
        UI_RecommendCardView.setOnClickListener { call(UI_RecommendPhone.text.toString()) }
        UI_HigherUpCardView.setOnClickListener { call(UI_HigherUpPhone.text.toString()) }
        UI_CounselorCardView.setOnClickListener { call(UI_CounselorPhone.text.toString()) }
    }

    override fun initData() {
    }

    override fun refreshData() {
        showLoading()
        RetrofitManager.instance.getApiService()
            .getPyramid()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<PyramidBean>() {
                override fun onSuccess(model: PyramidBean) {
                    // The views change only when httpErrMsg returns true. Otherwise they keep
                    // their earlier text.
                    if (httpErrMsg(model)) {
                        // Any broker_flag other than 1 or 2, including 0, shows the default role.
                        UI_BrokerFlag.text = when (model.broker_flag) {
                            1 -> "业务经理"
                            2 -> "全资代理"
                            else -> "专员"
                        }
                        UI_RecommendName.text = withLevel(model.merName, model.merLevel)
                        UI_RecommendPhone.text = model.merPhone ?: ""
                        UI_HigherUpName.text = withLevel(model.agentName, model.agentLevel)
                        UI_HigherUpPhone.text = model.agentPhone ?: ""
                        // The counselor is always passed a null level, so it shows the bare name
                        // or the empty marker.
                        UI_CounselorName.text = withLevel(model.gjName, null)
                        UI_CounselorPhone.text = model.gjPhone ?: ""
                    }
                }

                override fun onFinish() {
                    hideLoading()
                }
            })
    }

    // For name A with level L the result is "A（L）" in full-width brackets. A null or empty level
    // gives just A. A null or empty name gives 暂无 whatever the level is. The name!! below cannot
    // fail, because TextUtils.isEmpty has already turned away null.
    private fun withLevel(name: String?, level: String?): String {
        if (TextUtils.isEmpty(name)) return "暂无"
        return if (TextUtils.isEmpty(level)) name!! else "$name（$level）"
    }

    private fun call(phone: String) {
        if (TextUtils.isEmpty(phone)) return
        XPopup.Builder(this)
            .asCustom(ConfirmPopupView(this, "拨打电话", phone, 0, {
                callPhone(phone, this)
            }, {}, true))
            .show()
    }
}
