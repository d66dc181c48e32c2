/*
 * Builds the account settings screen. initView loads the current user, fills in the masked phone
 * number and app version, and wires each card to open another screen, show a toast or start
 * logout. Logout goes through a confirm popup, then sends a logout request on an IO thread and
 * handles the result on the main thread. On success it clears every activity and opens the login
 * screen. The version card keeps a sliding window of tap times in mHits to detect rapid taps.
 */
package com.obtalix.katims.ui.mine

import android.content.Intent
import android.os.SystemClock
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.obtalix.katims.R
import app.config.ApiConfig
import app.config2.CurrentUserProvider
import app.config2.DbUser
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.starOfPhone
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.WebViewActivity
import com.obtalix.katims.ui.login.LoginActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.lxj.xpopup.XPopup
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingActivity : BaseActivity() {
    
    lateinit var curUser: DbUser
    /**
     * Holds the uptime of the last five taps on the version card, oldest first; the array size
     * sets how many taps are needed.
     */
    var mHits = LongArray(5)
    val counts = 5
    /**
     * Window in milliseconds (3000) that the five taps must fit within.
     */
    val duration = 3 * 1000

    override fun setLayout(): Int = R.layout.activity_setting

    override fun initView() {
        hideLoading()

        //获取用户信息
        curUser = CurrentUserProvider.getCurrentUser()

        //修改密码
        findViewById<CardView>(R.id.UI_Pwd).setOnClickListener {
            ActivityUtils.startActivity(AccPwdActivity::class.java)
        }

        //修改交易密码
        findViewById<CardView>(R.id.UI_TradersPwd).setOnClickListener {
            ActivityUtils.startActivity(TradersPasswordActivity::class.java)
        }

        //手机号码;加星号
        findViewById<TextView>(R.id.UI_PhoneNumber).text = starOfPhone(curUser.account)

        //修改手机号码
        val allowChangePhone = intent.getIntExtra("allowchangephone",0)
        findViewById<CardView>(R.id.UI_Phone).setOnClickListener {
            if (allowChangePhone == 0) {
                ToastUtils.showShort("一个自然月内只能修改一次。")
            } else {
                ActivityUtils.startActivity(AccountsActivity::class.java)
            }
        }
        //查看隐私协议
        findViewById<CardView>(R.id.UI_Protocol).setOnClickListener {
            // This local intent shadows the activity's own intent inside the listener.
            val intent = Intent()
            intent.setClass(this@SettingActivity, WebViewActivity::class.java)
            intent.putExtra("WebViewTitle","隐私协议")
            intent.putExtra("WebViewUrl" ,ApiConfig.getSecretUrl())
            ActivityUtils.startActivity(intent)
        }

        //意见反馈
        findViewById<CardView>(R.id.UI_Review).setOnClickListener {
            ActivityUtils.startActivity(ReviewActivity::class.java)
        }

        //切换账号
        findViewById<CardView>(R.id.UI_changeAcc).setOnClickListener {
            ActivityUtils.startActivity(ChangeAccActivity::class.java)
        }
        //软件版本号
        findViewById<TextView>(R.id.UI_VersionName).text = AppUtils.getAppVersionName()


        //彩蛋
        findViewById<CardView>(R.id.UI_Version).setOnClickListener {
            // Shifts every stored tap one slot left, dropping the oldest, so the newest tap can go
            // in the last slot.
            System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
            mHits[mHits.size - 1] = SystemClock.uptimeMillis()
            // Passes only when the tap five taps back lies within the window, e.g. a first tap at
            // 10000 and a fifth at 12500 gives 10000 >= 9500, so the toast shows, while a fifth
            // tap at 13500 gives 10000 >= 10500, so it doesn't.
            if (mHits[0] >= SystemClock.uptimeMillis() - duration) {
                ToastUtils.showShort("Thanks for being addicted")
            }
        }

        //退出登录
        findViewById<CardView>(R.id.UI_Logout).setOnClickListener {
            val logoutPopup = XPopup.Builder(this@SettingActivity).asCustom(
                ConfirmPopupView(
                    this@SettingActivity
                    , "即将安全退出", "", 0,
                    {
                        showLoading()
                        // Loading stays visible until onFinish hides it.
                        RetrofitManager.instance.getApiService().logout()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : ApiCallback<CommonHttpBean>() {
                                override fun onFinish() {
                                    hideLoading()
                                }
                                // Finishing all activities before starting login leaves the login
                                // screen as the only one open, and the analytics profile is signed
                                // off.
                                override fun onSuccess(model: CommonHttpBean) {
                                    ActivityUtils.finishAllActivities(true)
                                    ActivityUtils.startActivity(LoginActivity::class.java)
                                    MobclickAgent.onProfileSignOff()
                                }
                            })
                    }, {},
                    hasCloseBtn = true
                )
            )
            logoutPopup.show()

        }

    }

    override fun initData() {}

    override fun refreshData() {}

    override fun setTitle(): String = "设置"

    override fun isDark(): Boolean = false
}
