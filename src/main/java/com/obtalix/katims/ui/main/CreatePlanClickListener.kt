package com.obtalix.katims.ui.main

import android.view.View
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.checkCreditCard
import com.obtalix.katims.tool.checkDebitCard
import com.obtalix.katims.tool.checkRealName
import com.obtalix.katims.ui.BaseActivity

/**
 * The plan tab's 制定方案; createPlan also serves the card pack's 点击制定方案 link.
 */
class CreatePlanClickListener(val fragment: PlanFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        (fragment.requireActivity() as? BaseActivity)?.let { activity ->
            createPlan(activity)
        }
    }

    companion object {
        /** Opens plan creation after the card checks; cardNumber names the card to show first. */
        fun createPlan(activity: BaseActivity, cardNumber: String? = null) {
            if (checkRealName(activity) && checkDebitCard(activity) && checkCreditCard(activity)) {
                activity.showLoading()
                // Request on a background thread, deliver the result on the main thread
                RetrofitManager.instance.getApiService().getPlanCardInfo()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(PlanCardObserver(activity, cardNumber))
            }
        }
    }
}
