/*
 * Runs a sign-up screen that collects a phone number, an SMS code, a password typed twice and a
 * referrer phone number, checks them locally, and then sends a register request. The code button
 * asks the server for an SMS code, and a successful reply starts a countdown tied to that button.
 * Before each request a loading overlay from the hosting BaseActivity is shown, and it is hidden
 * in the callback's onFinish. After a successful registration the account is written into the
 * activity-scoped LoginModel and the host LoginActivity switches back to login.
 */
package com.obtalix.katims.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.obtalix.katims.R
import app.config.ApiConfig
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.CountDownTimerTools
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.BaseFragment
import com.obtalix.katims.ui.WebViewActivity
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class RegisterFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the login screen sees the same instance; it is assigned in
     * onActivityCreated and read only in the register success callback.
     */
    private lateinit var viewModel: LoginModel
    /**
     * Built in initView, started only after the server accepts an SMS request, and cancelled in
     * onDestroy.
     */
    lateinit var timeCount: CountDownTimerTools

    override fun setLayout(): Int {
        return R.layout.register_frag
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.UI_Back).setOnClickListener {
            (requireActivity() as? LoginActivity)?.backToLogin()
        }

        requireView().findViewById<TextView>(R.id.UI_GetVCode).setOnClickListener {
            sendCheckCode(requireView().findViewById<EditText>(R.id.UI_Account).text.toString())
        }

        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The span dispatches on the id of the clicked view; it is attached only to the
                // UI_Agreement text, so that is the branch that opens the terms page in
                // WebViewActivity.
                when (widget.id) {

                    R.id.UI_Agreement -> {
                        val i = Intent()
                        i.setClass(requireContext(), WebViewActivity::class.java)
                        i.putExtra("WebViewTitle", "服务条款")
                        i.putExtra("WebViewUrl", ApiConfig.getServiceListUrl())
                        ActivityUtils.startActivity(i)
                    }
                }
            }

            // Replaces the default link look: the text is tinted tiffany, and bgColor and
            // linkColor of 0 are fully transparent ARGB, so there is no highlight or underline
            // color change on press.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.tiffany) //设置文字颜色
                ds.bgColor = 0 //点击背景颜色
                ds.linkColor = 0
            }
        }
        val agreement = requireView().findViewById<TextView>(R.id.UI_Agreement)
        val mSpanUtils = SpanUtils.with(agreement)
        mSpanUtils.append("点击登录即代表同意")
            .setForegroundColor(resources.getColor(R.color.text_title))
            .append("《服务条款》").setForegroundColor(resources.getColor(R.color.tiffany)).setClickSpan(clickableSpan)
        // create() applies the built text, with the gray lead-in and the clickable tinted terms
        // part, to the agreement view.
        mSpanUtils.create()


        val vcodeTxt = requireView().findViewById<TextView>(R.id.UI_GetVCode)
        // 60000 ms in total with a 1000 ms tick gives 60 ticks on the code button.
        timeCount = CountDownTimerTools(vcodeTxt, 60000, 1000)
        requireView().findViewById<TextView>(R.id.UI_Confirm).setOnClickListener {
            val accTxt = requireView().findViewById<EditText>(R.id.UI_Account).text.toString().trim()
            val codeTxt = requireView().findViewById<EditText>(R.id.UI_VCodeEdit).text.toString().trim()
            val pwdTxt = requireView().findViewById<EditText>(R.id.UI_PwdEdit).text.toString().trim()
            val pwdTxt2 = requireView().findViewById<EditText>(R.id.UI_RepPwd).text.toString().trim()
            val intro = requireView().findViewById<EditText>(R.id.UI_InvitePhone).text.toString().trim()
            // Checks run in a fixed order: empty account, empty code, account format, referrer
            // format, password length, then password match. The first failure shows a toast and
            // aborts, so with account "123" and a filled code only the format toast appears.
            if (accTxt.isEmpty()) {
                ToastUtils.showShort("请输入用户名")
                return@setOnClickListener
            }
            if (codeTxt.isEmpty()) {
                ToastUtils.showShort("请输入验证码")
                return@setOnClickListener
            }
            if (!RegexUtils.isMobileExact(accTxt)) {
                ToastUtils.showShort("手机号码不正确")
                return@setOnClickListener
            }

            // The referrer field goes through the same exact-mobile check as the account.
            if (!RegexUtils.isMobileExact(intro)) {
                ToastUtils.showShort("请输入正确的推荐人手机号")
                return@setOnClickListener
            }

            // Only the lower bound of 6 characters is tested here, after trimming.
            if (pwdTxt.length < 6) {
                ToastUtils.showShort("请输入6-16位密码")
                return@setOnClickListener
            }

            if (pwdTxt != pwdTxt2) {
                ToastUtils.showShort("两次新密码输入不一致")
                return@setOnClickListener
            }

            (requireActivity() as? BaseActivity)?.showLoading()

            // The password is sent as the lowercase hex MD5 of the trimmed text, never in plain
            // form, with the referrer and the code alongside it.
            RetrofitManager.instance
                .getApiService().register(
                    accTxt,EncryptUtils.encryptMD5ToString(pwdTxt).toLowerCase(),
                        intro ,"",codeTxt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CommonHttpBean>() {
                    // Uses the nullable activity, so if the fragment has already detached the
                    // overlay step is skipped instead of throwing.
                    override fun onFinish() {
                        (activity as? BaseActivity)?.hideLoading()
                    }

                    override fun onSuccess(model: CommonHttpBean) {
                        // httpErrMsg decides whether the reply counts as success; only then is the
                        // account stored, recorded with the Umeng analytics agent and the view
                        // switched back.
                        if (httpErrMsg(model)) {
                            viewModel.uName.value = accTxt
                            //注册成功
                            //友盟
                            MobclickAgent.registerPreProperties(vcodeTxt.context,
                                JSONObject().apply { put("acc",accTxt) }
                            )
                            (activity as? LoginActivity)?.backToLogin()
                        }
                    }
                })
        }

    }

    override fun refreshData() {
    }

    override fun initData() {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Assigned before the super call, so later lifecycle code sees an initialised viewModel.
        viewModel = ViewModelProviders.of(requireActivity()).get(LoginModel::class.java)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroy() {
        // Stops any running countdown so it does not keep ticking after the fragment is gone.
        timeCount.cancel()
        super.onDestroy()
    }


    /**
     * Sends the SMS request for the given account and starts the countdown only when httpErrMsg
     * accepts the reply; an empty account stops with a toast before any network call.
     */
    private fun sendCheckCode(account: String) {
        if (account.isEmpty()) {
            ToastUtils.showShort("请输入手机号")
            return
        }

        (requireActivity() as? BaseActivity)?.showLoading()
        RetrofitManager.instance
            .getApiService()
            .sendSmsCode(account, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<CommonHttpBean>() {
                override fun onFinish() {
                    (activity as? BaseActivity)?.hideLoading()
                }

                override fun onSuccess(model: CommonHttpBean) {
                    if (httpErrMsg(model)) {
                        timeCount.start()
                    }
                }
            })
    }

    companion object {
        /**
         * Returns a fresh fragment with no arguments; all of its state is set up in initView and
         * onActivityCreated.
         */
        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }
    }
}
