/*
 * Lists the local user records, latest sign-in first, and lets the user switch account.
 * refreshData reads the current id from preferences and refills userList in place. Tapping another
 * account asks for confirmation, and changeAccount then calls logout(), closes every activity and
 * starts LoginActivity with the chosen phone. The submit button runs the same path with an empty
 * phone.
 */
package com.obtalix.katims.ui.mine

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import app.config2.DbUser
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.XPopup
import com.obtalix.katims.R
import com.obtalix.katims.adapter.AccountListAdapter
import com.obtalix.katims.db.AppDataBase
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.starOfPhone
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.login.LoginActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 切换账号: the accounts signed in on this device, latest first. Choosing another one (or "登录其他账号")
 * signs the current account out, as the logout in SettingActivity does, and opens the sign-in page
 * with the chosen phone in the extra "account".
 */
class ChangeAccActivity : BaseActivity() {

    /**
     * Backs the adapter and is refilled in place by refreshData.
     */
    private val userList = ArrayList<DbUser>()
    lateinit var accountListAdapter: AccountListAdapter

    override fun setLayout(): Int = R.layout.activity_change_acc

    override fun initView() {
        accountListAdapter = AccountListAdapter(userList)
        accountListAdapter.setOnItemClickListener { _, _, position ->
            val user = userList[position]
            // currentId comes from sp_cur_id in refreshData, so tapping the signed-in account only
            // shows a toast.
            if (user.userId == accountListAdapter.currentId) {
                ToastUtils.showShort("当前已登录该账号")
                return@setOnItemClickListener
            }
            // The confirm action passes the record's full account, while the dialog text shows it
            // masked by starOfPhone.
            XPopup.Builder(this@ChangeAccActivity).asCustom(
                ConfirmPopupView(
                    this@ChangeAccActivity, "切换账号", "切换到${starOfPhone(user.account)}需要重新登录", 0,
                    { changeAccount(user.account) }, {}, true, "切换"
                )
            ).show()
        }
        findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            layoutManager = LinearLayoutManager(this@ChangeAccActivity)
            adapter = accountListAdapter
        }
        accountListAdapter.setEmptyView(R.layout.recyclerview_empty, findViewById(R.id.UI_RecyclerView))

        findViewById<TextView>(R.id.UI_Submit).setOnClickListener {
            changeAccount("")
        }
    }

    override fun initData() {}

    override fun refreshData() {
        // Set before notifyDataSetChanged, so the adapter compares rows against the latest
        // signed-in id.
        accountListAdapter.currentId = SPUtils.getInstance("卡时代").getString("sp_cur_id", "")
        userList.clear()
        // A null result from the DAO is treated as no accounts.
        userList.addAll(AppDataBase.getInstance().getDBUserDao().listByLoginTimeDesc() ?: emptyList())
        accountListAdapter.notifyDataSetChanged()
    }

    /**
     * Signs the current account out and opens the sign-in page for [account] ("" for any).
     */
    private fun changeAccount(account: String) {
        showLoading()
        RetrofitManager.instance.getApiService().logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<CommonHttpBean>() {
                override fun onFinish() {
                    hideLoading()
                }
                override fun onSuccess(model: CommonHttpBean) {
                    // Unlike the other requests, this reply is not passed through httpErrMsg
                    // before the local sign-out. finishAllActivities(true) also closes this
                    // activity, and the intent is built from its context right after.
                    ActivityUtils.finishAllActivities(true)
                    val intent = Intent()
                    intent.setClass(this@ChangeAccActivity, LoginActivity::class.java)
                    intent.putExtra("account", account)
                    ActivityUtils.startActivity(intent)
                    // Ends the analytics profile once the sign-in page has been launched.
                    MobclickAgent.onProfileSignOff()
                }
            })
    }

    override fun setTitle(): String = "切换账号"

    override fun isDark(): Boolean = false
}
