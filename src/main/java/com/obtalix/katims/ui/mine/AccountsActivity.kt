/*
 * Lets the signed-in user move their login to a new mobile number by one of two routes, then sends
 * them back to sign in. The layout holds three panes that are switched by visibility, and page
 * records which one is showing so onBackPressed can act on it. Pane 1 is the code route, with SMS
 * codes sent to the old and the new number. Pane 2 is the identity route, with name, ID card and
 * bank card data plus a code sent to the new number. Pane 0 is the success pane. Each send or
 * submit button checks its input, shows loading, calls the API on the io scheduler, handles the
 * result on the main thread and hides loading in onComplete.
 */
package com.obtalix.katims.ui.mine

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.obtalix.katims.R
import app.config2.CurrentUserProvider
import app.config2.DbUser
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.CountDownTimerTools
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.login.LoginActivity
import com.umeng.analytics.MobclickAgent

/**
 * 修改登录手机号
 */
class AccountsActivity : BaseActivity() {

    // 当前页：0 修改成功，1 验证码修改，2 实名认证修改
    private var page = 1
    override fun setLayout(): Int {
        return R.layout.activity_accounts
    }

    override fun setTitle(): String {
        return "修改登录手机号"
    }

    override fun isDark(): Boolean {
        return false
    }

    /**
     * Assigned in initView. Every click handler and refreshData reads it, so it must be set before
     * any of them runs.
     */
    lateinit var curUser: DbUser

    /**
     * There is one countdown per send-code button. Because they are lateinit and are only assigned
     * in initView, onDestroy depends on initView having run.
     */
    lateinit var pageOldCount: CountDownTimerTools
    lateinit var pageNewCount:CountDownTimerTools
    lateinit var pageNewCount2:CountDownTimerTools
    /**
     * The starting pane state matches page = 1: only pane 1 is visible.
     */
    override fun initView() {
        curUser = CurrentUserProvider.getCurrentUser()
        (findViewById<LinearLayoutCompat>(R.id.UI_Page0)).visibility=View.GONE
        (findViewById<LinearLayoutCompat>(R.id.UI_Page1)).visibility=View.VISIBLE

        (findViewById<FrameLayout>(R.id.UI_Page2)).visibility=View.GONE
        // Each helper is bound to its own button and gets 60 * 1000L = 60000 and 1000 as its
        // timing arguments.
        pageOldCount = CountDownTimerTools(findViewById<TextView>(R.id.UI_GetOldVCode), 60 * 1000L, 1000)
        pageNewCount = CountDownTimerTools(findViewById<TextView>(R.id.UI_GetNewVCode), 60 * 1000L, 1000)

        findViewById<TextView>(R.id.UI_GetOldVCode).setOnClickListener {
            showLoading()
            // Type 1 sends the code to the account's current number. That code is later passed as
            // oldVCode.
            RetrofitManager.instance.getApiService().sendSmsCode(curUser.account,1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CommonHttpBean>() {
                    override fun onSuccess(model: CommonHttpBean) {
                        // The countdown starts only when httpErrMsg accepts the response, so a
                        // failed send leaves the button usable at once.
                        if (httpErrMsg(model)) {
                            pageOldCount.start()
                        }

                    }

                    override fun onComplete() {
                        hideLoading()
                    }
                })

        }
        findViewById<TextView>(R.id.UI_GetNewVCode).setOnClickListener {
            val phone = findViewById<EditText>(R.id.UI_NewPhoneText).text.toString().trim()
            // The number is checked with RegexUtils.isMobileExact before any request, so a rejected number starts
            // neither the loading view nor the countdown.
            if (!RegexUtils.isMobileExact(phone)) {
                ToastUtils.showShort("新号码不正确")
                return@setOnClickListener
            }
            showLoading()
            // Type 2 sends the code to the number typed into pane 1's new-phone field.
            RetrofitManager.instance.getApiService().sendSmsCode(phone,2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CommonHttpBean>() {
                    override fun onSuccess(model: CommonHttpBean) {
                        if (httpErrMsg(model)) {
                            pageNewCount.start()
                        }

                    }

                    override fun onComplete() {
                        hideLoading()
                    }
                })

        }
        //跳转实名认证
        findViewById<TextView>(R.id.UI_Skip2).setOnClickListener {
            (findViewById<FrameLayout>(R.id.UI_Page2)).visibility=View.VISIBLE
            (findViewById<LinearLayoutCompat>(R.id.UI_Page1)).visibility=View.GONE
            // Setting page to 2 makes Back return to pane 1 instead of leaving the screen.
            page = 2
        }

        findViewById<CardView>(R.id.UI_Submit).setOnClickListener {//提交口令修改手机号
            val oldVCode = findViewById<EditText>(R.id.UI_OldVCodeEdit).text.toString().trim()
            val newPhone = findViewById<EditText>(R.id.UI_NewPhoneText).text.toString().trim()
            val newVCode = findViewById<EditText>(R.id.UI_NewVCodeEdit).text.toString().trim()
            // The code must be exactly six characters after trimming. For example, "12345" shows
            // the toast and "123456" passes. The characters themselves are not checked.
            if (oldVCode.isEmpty() || oldVCode.length != 6) {
                ToastUtils.showShort("请输入6位旧号码验证码")
                return@setOnClickListener
            }
            if (!RegexUtils.isMobileExact(newPhone)) {
                ToastUtils.showShort("新号码不正确")
                return@setOnClickListener
            }
            if (newVCode.isEmpty() || newVCode.length != 6) {
                ToastUtils.showShort("请输入6位新号码验证码")
                return@setOnClickListener
            }
            showLoading()
            // Mode 1 passes the new number, its code and the old number's code. The last four
            // arguments, which mode 2 fills with name, ID card, bank card and bank phone, are
            // empty strings here.
            RetrofitManager.instance.getApiService().updateAccount( 1,newPhone, newVCode, oldVCode,"","","","")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CommonHttpBean>() {
                    override fun onSuccess(model: CommonHttpBean) {
                        if (httpErrMsg(model)) {
                            // Setting page to 0 means Back now signs the user out instead of
                            // returning to a form.
                            page = 0
                            (findViewById<LinearLayoutCompat>(R.id.UI_Page0)).visibility=View.VISIBLE
                            (findViewById<LinearLayoutCompat>(R.id.UI_Page1)).visibility=View.GONE
                            (findViewById<FrameLayout>(R.id.UI_Page2)).visibility=View.GONE
                        }

                    }

                    override fun onComplete() {
                        hideLoading()
                    }
                })
        }

        // This is a separate counter from pageNewCount, so pane 2's send button counts down
        // independently of pane 1's.
        pageNewCount2 = CountDownTimerTools(findViewById<TextView>(R.id.UI_GetNewVCode2), 60 * 1000L, 1000)
        //发送验证码
        findViewById<TextView>(R.id.UI_GetNewVCode2).setOnClickListener {
            val phone = findViewById<EditText>(R.id.UI_NewPhoneText2).text.toString().trim()
            if (!RegexUtils.isMobileExact(phone)) {
                ToastUtils.showShort("新号码不正确")
                return@setOnClickListener
            }
            // The check is an exact string match between the stored account and the trimmed input.
            // For example, a typed value equal to curUser.account is refused before any request is
            // sent.
            if (curUser.account==phone) {
                ToastUtils.showShort("新旧号码不能相同")
                return@setOnClickListener
            }
            showLoading()
            RetrofitManager.instance.getApiService().sendSmsCode(phone,2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CommonHttpBean>() {
                    override fun onSuccess(model: CommonHttpBean) {
                        if (httpErrMsg(model)) {
                            pageNewCount2.start()
                        }

                    }

                    override fun onComplete() {
                        hideLoading()
                    }
                })

        }
        findViewById<CardView>(R.id.UI_Submit2).setOnClickListener {//提交口令修改手机号
            // Only the new number is trimmed, as it was when its code was sent; the other fields
            // are not, so only fully empty ones are rejected before sending.
            val name = findViewById<EditText>(R.id.UI_NameEdit).text.toString()
            val IDCard = findViewById<EditText>(R.id.UI_IDCardEdit).text.toString()
            val bank = findViewById<EditText>(R.id.UI_BankNumberEdit).text.toString()
            val BankPhone = findViewById<EditText>(R.id.UI_BankPhoneEdit).text.toString()
            val newPhone = findViewById<EditText>(R.id.UI_NewPhoneText2).text.toString().trim()
            val newVCode = findViewById<EditText>(R.id.UI_NewVCodeEdit2).text.toString()
            // The checks run in field order, and only the first missing field is reported.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showShort("请输入姓名")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(IDCard)) {
                ToastUtils.showShort("请输入身份证号码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(bank)) {
                ToastUtils.showShort("请输入储蓄卡号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(BankPhone)) {
                ToastUtils.showShort("请输入储蓄卡预留手机号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(newPhone)) {
                ToastUtils.showShort("请输入新手机号码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(newVCode)) {
                ToastUtils.showShort("请输入新手机号码验证码")
                return@setOnClickListener
            }
            showLoading()
            // Mode 2 sends an empty string in the old-code slot. Identity is proven by the four
            // personal fields instead.
            RetrofitManager.instance.getApiService().updateAccount( 2,newPhone, newVCode, "",name,IDCard,bank,BankPhone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CommonHttpBean>() {
                    override fun onSuccess(model: CommonHttpBean) {
                        if (httpErrMsg(model)) {
                            page = 0
                            (findViewById<LinearLayoutCompat>(R.id.UI_Page0)).visibility=View.VISIBLE
                            (findViewById<LinearLayoutCompat>(R.id.UI_Page1)).visibility=View.GONE
                            (findViewById<FrameLayout>(R.id.UI_Page2)).visibility=View.GONE
                        }

                    }

                    override fun onComplete() {
                        hideLoading()
                    }
                })
        }
        // The back card shares the single listener instance, and tapping it has the same effect as
        // Back on pane 0.
        findViewById<CardView>(R.id.UI_Back).setOnClickListener(  LogoutClickListener.instance)
        hideLoading()
    }

    /**
     * Back depends on the pane: on the success pane it signs out, on pane 1 it leaves normally,
     * and on pane 2 it returns to pane 1. Any other value falls through to the default.
     */
    override fun onBackPressed() {
        when (page) {
            0 -> {

                // All activities are finished first, then the login screen is started and the
                // analytics profile is signed off, so the user must sign in again with the new
                // number.
                com.blankj.utilcode.util.ActivityUtils.finishAllActivities(true)
                com.blankj.utilcode.util.ActivityUtils.startActivity(LoginActivity::class.java)
                MobclickAgent.onProfileSignOff()
            }
            1 ->
                super.onBackPressed()

            2 ->{
                page=1
                (findViewById<FrameLayout>(R.id.UI_Page2)).visibility=View.GONE
                (findViewById<LinearLayoutCompat>(R.id.UI_Page1)).visibility=View.VISIBLE
            }
            else -> super.onBackPressed()
        }

    }

    /**
     * Shows the number currently stored for the account. It reads curUser, so it works only after
     * initView has assigned it.
     */
    override fun refreshData() {
        findViewById<TextView>(R.id.UI_OldPhoneText).text =
            curUser.account
    }

    override fun initData() {

    }

    /**
     * The three timers are cancelled before super.onDestroy, so no countdown keeps running once
     * the activity is gone.
     */
    override fun onDestroy() {
        pageOldCount.cancel()
        pageNewCount.cancel()
        pageNewCount2.cancel()
        super.onDestroy()
    }

    /**
     * Has no state and repeats the sign-out steps of onBackPressed's page 0 branch. That is why
     * the single companion instance can be shared.
     */
    class LogoutClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            com.blankj.utilcode.util.ActivityUtils.finishAllActivities(true)
            com.blankj.utilcode.util.ActivityUtils.startActivity(LoginActivity::class.java)
            MobclickAgent.onProfileSignOff()
        }
            companion object {
                val instance = LogoutClickListener()
            }
    }

}
