/*
 * Lets the user set a trade password after SMS verification. initView creates the countdown helper
 * and loads the current user. One button requests a code, and the submit card validates the three
 * fields before sending an MD5 hash of the password together with the account and code. The
 * countdown starts only after a successful code request, and a successful submit records the
 * status in SharedPreferences and closes the screen.
 */
package com.obtalix.katims.ui.mine

import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.obtalix.katims.R
import app.config2.CurrentUserProvider
import app.config2.DbUser
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.CountDownTimerTools
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TradersPasswordActivity : BaseActivity() {

    lateinit var timeCount: CountDownTimerTools
    lateinit var curUser: DbUser
    override fun setLayout(): Int = R.layout.activity_traders_password

    override fun initView() {
        // Counts down 60 s in 1 s ticks on the get-code view; it is started only in the send-code
        // success path.
        timeCount = CountDownTimerTools(findViewById(R.id.UI_GetVCode), 60000, 1000)

        curUser = CurrentUserProvider.getCurrentUser()
        
        //验证码
        findViewById<TextView>(R.id.UI_GetVCode).setOnClickListener {
            showLoading()
            // Requests a code for the current account; loading stays shown until onFinish.
            RetrofitManager.instance.getApiService().sendSmsCode(curUser.account,1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CommonHttpBean>() {
                    override fun onFinish() {
                        hideLoading()
                    }
                    override fun onSuccess(model: CommonHttpBean) {
                        // Only a response that httpErrMsg accepts starts the countdown; otherwise
                        // the countdown stays idle.
                        if (httpErrMsg(model)) {
                            timeCount.start()
                        }
                    }
                })
        }

        //提交
        findViewById<CardView>(R.id.UI_Submit).setOnClickListener {
            //验证码
            val verifyCode = findViewById<EditText>(R.id.UI_VCode).text.toString().trim()
            //交易密码
            val tradersPassword = findViewById<EditText>(R.id.UI_Pwd).text.toString().trim()
            //确认交易密码
            val tradersPasswordAgain = findViewById<EditText>(R.id.UI_RepetitionPwd).text.toString().trim()
            // Checks run in order and stop at the first failure, so only one toast shows; all
            // values are trimmed first, so input made only of spaces counts as empty.
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtils.showShort("请输入验证码")
                return@setOnClickListener
            }
            // Only length is checked here: "12345" fails and "123456" passes.
            if (verifyCode.length != 6) {
                ToastUtils.showShort("验证码必须是6位数字")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(tradersPassword)) {
                ToastUtils.showShort("交易密码不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(tradersPasswordAgain)) {
                ToastUtils.showShort("确认密码不能为空")
                return@setOnClickListener
            }
            if (tradersPassword != tradersPasswordAgain) {
                ToastUtils.showShort("两次交易密码输入不一致")
                return@setOnClickListener
            }
            showLoading()
            // The password is sent as a lowercase 32-character MD5 hex string rather than as
            // typed; the verify code and account go as they are.
            RetrofitManager.instance.getApiService().setTradePassword(EncryptUtils.encryptMD5ToString(tradersPassword).toLowerCase(),curUser.account,verifyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CommonHttpBean>() {
                    override fun onFinish() {
                        hideLoading()
                    }
                    override fun onSuccess(model: CommonHttpBean) {
                        if (httpErrMsg(model)) {
                            // Records in the named SP file that a trade password is now set,
                            // before the toast and finish.
                            SPUtils.getInstance("卡时代").put("sp_trans_pw_status", true)
                            ToastUtils.showLong("设置交易密码成功!")
                            finish()
                        }
                    }
                })
        }
    }

    override fun initData() {
        // curUser is lateinit and is set in initView; if initData ran first, this line would
        // throw.
        findViewById<TextView>(R.id.UI_NameEdit).text = curUser.account
    }

    override fun refreshData() {}

    override fun setTitle(): String = "修改交易密码"

    override fun isDark(): Boolean = false
}
