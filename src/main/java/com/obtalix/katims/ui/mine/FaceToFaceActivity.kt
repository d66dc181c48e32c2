/*
 * Registers a phone number face to face under the current user's account. The user enters the
 * number, asks the server for an SMS code, then submits the number, the code and the account. The
 * code button's countdown timer is created in initView, started only after the server accepts the
 * SMS request, and cancelled in onDestroy. A successful registration shows a toast and closes the
 * screen.
 */
package com.obtalix.katims.ui.mine

import com.blankj.utilcode.util.ToastUtils
import com.obtalix.katims.R
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.CountDownTimerTools
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import app.config2.CurrentUserProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_face.*

class FaceToFaceActivity : BaseActivity() {
    override fun setLayout(): Int {
        return R.layout.activity_face
    }

    override fun isDark(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return ""
    }

    // Created in initView and cancelled in onDestroy, so onDestroy depends on initView having run.
    lateinit var timeCount:CountDownTimerTools

    override fun initView() {
        timeCount = CountDownTimerTools(UI_GetVCode, 60000, 1000)

        UI_GetVCode.setOnClickListener {
            // The number is only checked for being empty. Because it is trimmed first, a field
            // holding only spaces counts as empty.
            val phone = UI_Phone.text.toString().trim()
            if (phone.isEmpty()) {
                ToastUtils.showShort("请输入手机号")
                return@setOnClickListener
            }

            showLoading()
            RetrofitManager.instance.getApiService()
                .sendSmsCode(phone, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CommonHttpBean>() {
                    override fun onComplete() {
                        hideLoading()
                    }

                    override fun onSuccess(model: CommonHttpBean) {
                        if (httpErrMsg(model)) {
                            // The countdown starts only when httpErrMsg accepts the reply, so a
                            // failed send does not start it.
                            timeCount.start()
                        }
                    }

                })
        }

        UI_Submit.setOnClickListener {
            // Both fields are trimmed and checked in order, so a missing phone number is reported
            // before a missing code.
            val phone = UI_Phone.text.toString().trim()
            val code = UI_VCode.text.toString().trim()
            if (phone.isEmpty()) {
                ToastUtils.showShort("请输入手机号")
                return@setOnClickListener
            }
            if (code.isEmpty()) {
                ToastUtils.showShort("请输入验证码")
                return@setOnClickListener
            }

            // The account is read from CurrentUserProvider at click time, and name is sent as an
            // empty string.
            val user = CurrentUserProvider.getCurrentUser()

            RetrofitManager.instance.getApiService()
                .registerFaceToFace(
                    mobile = phone,
                    name = "",
                    account = user.account,
                    type = "face_to_face",
                    verifyCode = code
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CommonHttpBean>() {
                    override fun onComplete() {
                        hideLoading()
                    }

                    override fun onSuccess(model: CommonHttpBean) {
                        if (httpErrMsg(model)) {
                            ToastUtils.showLong("注册成功")
                            finish()
                        }
                    }

                })
        }
    }

    override fun initData() {

    }

    override fun refreshData() {
    }

    // Cancels the countdown before the base teardown, so the timer bound to UI_GetVCode does not
    // keep running after the screen is destroyed.
    override fun onDestroy() {
        timeCount.cancel()
        super.onDestroy()
    }
}
