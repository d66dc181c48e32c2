/*
 * Resets a password for a phone-number account. The user enters the phone number, an SMS code and
 * the new password twice. Local checks run in a fixed order before the reset request is sent, and
 * on success the phone number is written into the shared LoginModel and the host LoginActivity
 * returns to login. The code button requests an SMS and starts a countdown on that button only
 * after the server accepts. timeCount is created in initView and cancelled in onDestroy, and
 * viewModel is assigned in onActivityCreated, so those calls must happen in that lifecycle order.
 */
package com.obtalix.katims.ui.login

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.tool.CountDownTimerTools
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.obtalix.katims.R
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.BaseFragment

//
//  ForgetFragment
//  Description: 忘记密码
//

class ForgetFragment : BaseFragment() {

    companion object {
        fun newInstance() = ForgetFragment()
    }

    /**
     * This is obtained from requireActivity(), so it is the same LoginModel instance the
     * activity's other fragments see.
     */
    private lateinit var viewModel: LoginModel

    override fun setLayout(): Int = R.layout.forget_frag

    /**
     * Every lookup here uses view!!, so initView must run only after the fragment's view exists.
     */
    override fun initView() {
        view!!.findViewById<TextView>(R.id.UI_Back).setOnClickListener {
            (requireActivity() as? LoginActivity)?.backToLogin()
        }

        // The arguments are a 60 * 1000 = 60000 ms total and a 1000 ms interval, bound to the
        // get-code button.
        timeCount = CountDownTimerTools(view!!.findViewById(R.id.UI_GetVCode), 60 * 1000, 1000)
        view!!.findViewById<TextView>(R.id.UI_GetVCode).setOnClickListener {
            // The account field is also the phone number sent for the SMS code.
            getVCode(view!!.findViewById<EditText>(R.id.UI_AccountEdit).text.toString())
        }

        view!!.findViewById<TextView>(R.id.UI_Confirm).setOnClickListener {
            val user = view!!.findViewById<EditText>(R.id.UI_AccountEdit).text.toString().trim()
            val vCode = view!!.findViewById<EditText>(R.id.UI_VCodeEdit).text.toString().trim()
            val pwd = view!!.findViewById<EditText>(R.id.UI_PwdEdit).text.toString().trim()
            val pwdRepeat = view!!.findViewById<EditText>(R.id.UI_PwdRepEdit).text.toString().trim()
            // Only the first failing check shows its toast. For example, pwd "abc12" with a
            // matching repeat stops at the length check (5 < 6). The repeat check is never
            // reached.
            when {
                user.isEmpty() -> {
                    ToastUtils.showShort("请输入用户名")
                }
                vCode.isEmpty() -> {
                    ToastUtils.showShort("请输入验证码")
                }
                pwd.isEmpty() -> {
                    ToastUtils.showShort("请输入新密码")
                }
                pwdRepeat.isEmpty() -> {
                    ToastUtils.showShort("请再次输入新密码")
                }
                // The number must match the library's exact mobile-number pattern, not just be
                // non-empty.
                !RegexUtils.isMobileExact(user) -> {
                    ToastUtils.showShort("手机号码不正确")
                }
                // Only the lower bound of 6 is checked here.
                pwd.length < 6 -> {
                    ToastUtils.showShort("请输入6-16位密码")
                }
                pwd != pwdRepeat -> {
                    ToastUtils.showShort("两次新密码输入不一致")
                }
                else -> {
                    (requireActivity() as? BaseActivity)?.showLoading()
                    // The trimmed password is sent as an MD5 hex digest converted to lowercase,
                    // never as plain text.
                    RetrofitManager.instance.getApiService().resetPassword(user, EncryptUtils.encryptMD5ToString(pwd).toLowerCase(), vCode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : ApiCallback<CommonHttpBean>() {
                            // Nothing changes unless httpErrMsg(model) returns true for the
                            // response.
                            override fun onSuccess(model: CommonHttpBean) {
                                if (httpErrMsg(model)) {
                                    // This sets uName on the activity-scoped model before
                                    // navigating back, so observers of uName receive the phone
                                    // number just used.
                                    viewModel.uName.value = user
                                    (activity as? LoginActivity)?.backToLogin()
                                }
                            }

                            // activity as? is used instead of requireActivity(), so a callback
                            // arriving after detach does nothing instead of throwing.
                            override fun onFinish() {
                                (activity as? BaseActivity)?.hideLoading()
                            }
                        })
                }

            }
        }
    }

    override fun initData() {

    }

    override fun refreshData() {

    }

    /**
     * This runs before the super call, so anything the base class triggers during
     * onActivityCreated already sees an initialized viewModel.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(requireActivity()).get(LoginModel::class.java)
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * This is lateinit and only set in initView. onDestroy reads it unconditionally, so initView
     * must have run first.
     */
    lateinit var timeCount: CountDownTimerTools
    override fun onDestroy() {
        timeCount.cancel()
        super.onDestroy()
    }

    private fun getVCode(phone: String) {
        when {
            phone.isEmpty() -> {
                ToastUtils.showShort("请输入手机号")
            }
            else -> {
                (requireActivity() as? BaseActivity)?.showLoading()
                // The countdown starts only when httpErrMsg accepts the response. A failed request
                // leaves the button untouched.
                RetrofitManager.instance.getApiService().sendSmsCode(phone, 2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ApiCallback<CommonHttpBean>() {
                        override fun onSuccess(model: CommonHttpBean) {
                            if (httpErrMsg(model)) {
                                timeCount.start()
                            }
                        }

                        override fun onFinish() {
                            (activity as? BaseActivity)?.hideLoading()
                        }
                    })
            }
        }
    }

}
