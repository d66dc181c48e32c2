/*
 * Handles the plan card response that createPlan requests and, if httpErrMsg accepts it, opens
 * plan creation with the cards that can take a new plan. The response carries its card list as a
 * JSON string, which is parsed here. When no card is listed, a toast says a credit card already
 * has a plan running and must finish it first. No screen opens otherwise.
 */
package com.obtalix.katims.ui.main

import android.content.Intent
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.obtalix.katims.entity.PlanCardBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.core.CreatePlanActivity

/**
 * Loading shown by CreatePlanClickListener is hidden in onFinish.
 */
class PlanCardObserver(private val activity: BaseActivity, private val cardNumber: String?) : ApiCallback<PlanCardBean>() {
    override fun onFinish() {
        activity.hideLoading()
    }

    override fun onSuccess(model: PlanCardBean) {
        // Nothing further happens unless httpErrMsg returns true for this response.
        if (httpErrMsg(model)) {
            // TextUtils.isEmpty treats both null and an empty string as no cards.
            if (TextUtils.isEmpty(model.CCList)) {
                ToastUtils.showShort("您的信用卡有方案正在执行，请完成方案后再添加方案")
            } else {
                // The card list arrives as a JSON string
                val cardList: ArrayList<PlanCardBean.CardBean> = GsonUtils.fromJson(model.CCList, CardListTypeToken().type)
                // A JSON array such as [] parses to an empty list and ends here with the same
                // toast.
                if (cardList.size == 0) {
                    ToastUtils.showShort("您的信用卡有方案正在执行，请完成方案后再添加方案")
                } else {
                    val intent = Intent()
                    intent.setClass(activity, CreatePlanActivity::class.java)
                    // The ArrayList goes in as a Serializable extra; cardNumber may be null when
                    // createPlan was called without one.
                    intent.putExtra("cardList", cardList)
                    intent.putExtra("msg", model.message)
                    intent.putExtra("rateState", model.rateState)
                    intent.putExtra("cardNumber", cardNumber)
                    ActivityUtils.startActivity(intent)
                }
            }
        }
    }
}
