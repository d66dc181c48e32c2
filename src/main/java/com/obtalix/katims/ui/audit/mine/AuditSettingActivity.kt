/*
 * Settings screen that shows the app version and routes taps to password change, the account list,
 * the privacy web page and logout. The navigation cards use singleton listeners or lambdas that
 * start the next activity through ActivityUtils. Logout first asks for confirmation, then calls
 * the logout endpoint. On success it finishes every activity, opens LoginActivity and signs the
 * analytics profile off. initData and refreshData do nothing, so all wiring happens in initView.
 */
package com.obtalix.katims.ui.audit.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.config.ApiConfig
import com.obtalix.katims.network.ApiCallback
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.lxj.xpopup.XPopup
import com.obtalix.katims.R
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.WebViewActivity
import com.obtalix.katims.ui.login.LoginActivity
import com.obtalix.katims.ui.mine.AccPwdActivity
import com.obtalix.katims.ui.mine.AccountsActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.obtalix.katims.network.RetrofitManager
import com.umeng.analytics.MobclickAgent

class AuditSettingActivity : BaseActivity() {

    override fun refreshData() {

    }

    override fun isDark(): Boolean {
        return false
    }

    override fun setLayout(): Int {
        return R.layout.activity_audit_setting
    }

    override fun initView() {

        // The version name comes from the installed package, not from a constant.
        findViewById<TextView>(R.id.tv_version).text = AppUtils.getAppVersionName()

        // The two listener objects hold no state and no reference to this activity, so one
        // instance of each serves every screen.
        findViewById<CardView>(R.id.rl_modifypwd).setOnClickListener(ModifyPwdClickListener)

        findViewById<CardView>(R.id.rl_access).setOnClickListener(AccessClickListener)

        findViewById<CardView>(R.id.rl_Privacy_agreement).setOnClickListener {
            val intent = Intent()
            intent.setClass(this@AuditSettingActivity, WebViewActivity::class.java)
            // WebViewActivity receives its title and URL under the string keys WebViewTitle and
            // WebViewUrl. A key renamed here must also be renamed where it is read.
            intent.putExtra("WebViewTitle", "隐私协议")
            intent.putExtra("WebViewUrl", ApiConfig.getSecretUrl())
            ActivityUtils.startActivity(intent)
        }

        findViewById<CardView>(R.id.UI_Logout).setOnClickListener {

            XPopup.Builder(this).asCustom(
                ConfirmPopupView(
                    this,
                    "即将安全退出",
                    "",
                    0,
                    {
                        // This is paired with hideLoading() in the callback.
                        showLoading()
                        RetrofitManager.instance.getApiService().logout()
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(object : ApiCallback<CommonHttpBean>() {
                                override fun onFinish() {
                                    hideLoading()
                                }

                                override fun onSuccess(model: CommonHttpBean) {
                                    // All activities are finished before LoginActivity starts.
                                    // Reversing the order would close the login screen too, and
                                    // skipping the finish would leave signed-in screens on the
                                    // back stack.
                                    ActivityUtils.finishAllActivities(true)
                                    ActivityUtils.startActivity(LoginActivity::class.java)
                                    // The analytics session is ended only after the server
                                    // accepted the logout.
                                    MobclickAgent.onProfileSignOff()
                                }
                            })

                    },
                    {},
                    true
                )
            ).show()

        }

    }

    /**
     * Stateless listener that opens AccPwdActivity.
     */
    object ModifyPwdClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ActivityUtils.startActivity(AccPwdActivity::class.java)
        }
    }

    /**
     * Stateless listener that opens AccountsActivity.
     */
    object AccessClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ActivityUtils.startActivity(AccountsActivity::class.java)
        }
    }

    /**
     * Nothing is fetched here, because all content is static or comes from the version lookup in
     * initView.
     */
    override fun initData() {

    }

    override fun setTitle(): String {
        return "设置"
    }

}
