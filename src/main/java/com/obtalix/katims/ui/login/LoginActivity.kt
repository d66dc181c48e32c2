package com.obtalix.katims.ui.login

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.config2.DbUser
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.obtalix.katims.R
import com.obtalix.katims.db.AppDataBase
import com.obtalix.katims.entity.LoginBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.audit.AuditMainActivity
import com.obtalix.katims.ui.main.MainActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 登录
 * The sign-in form (phone and password). Register and forget-password are fragments shown in
 * place of the form; backToLogin() brings the form back, goToMain() opens the main screen.
 */
class LoginActivity : BaseActivity() {

    private lateinit var viewModel: LoginModel
    private val fragmentList = ArrayList<Fragment>()
    private var audit = false

    override fun setLayout(): Int = R.layout.activity_login

    override fun isDark(): Boolean = true

    override fun setTitle(): String = "登录"

    override fun initView() {
        viewModel = ViewModelProviders.of(this).get(LoginModel::class.java)
        fragmentList.add(RegisterFragment.newInstance())
        fragmentList.add(ForgetFragment.newInstance())
        FragmentUtils.add(supportFragmentManager, fragmentList, R.id.UI_Container, 0)

        findViewById<TextView>(R.id.UI_Confirm).setOnClickListener {
            login()
        }
        findViewById<TextView>(R.id.UI_Register).setOnClickListener {
            showFragment(0)
        }
        findViewById<TextView>(R.id.UI_ForgetPwd).setOnClickListener {
            showFragment(1)
        }
    }

    override fun initData() {
        // ChangeAccActivity names the account chosen to sign in with.
        intent.getStringExtra("account")?.let { findViewById<EditText>(R.id.UI_Account).setText(it) }
        viewModel.uName.observe(this, Observer {
            findViewById<EditText>(R.id.UI_Account).setText(it ?: "")
        })
    }

    override fun refreshData() {
    }

    private fun showFragment(index: Int) {
        FragmentUtils.showHide(index, fragmentList)
        findViewById<View>(R.id.UI_AccountLayout).visibility = View.GONE
        findViewById<View>(R.id.UI_Container).visibility = View.VISIBLE
    }

    /**
     * Hides the register and forget pages and shows the sign-in form again.
     */
    fun backToLogin() {
        findViewById<View>(R.id.UI_Container).visibility = View.GONE
        findViewById<View>(R.id.UI_AccountLayout).visibility = View.VISIBLE
    }

    /**
     * Opens the main screen and closes this one: the audit shell for an account whose shop is
     * under review (shop_action 4, "审核中").
     */
    fun goToMain() {
        ActivityUtils.startActivity(if (audit) AuditMainActivity::class.java else MainActivity::class.java)
        finish()
    }

    override fun onBackPressed() {
        if (findViewById<View>(R.id.UI_Container).visibility == View.VISIBLE) {
            backToLogin()
        } else {
            super.onBackPressed()
        }
    }

    private fun login() {
        val phone = findViewById<EditText>(R.id.UI_Account).text.toString().trim()
        val pwd = findViewById<EditText>(R.id.UI_PwdEdit).text.toString().trim()
        when {
            phone.isEmpty() -> {
                ToastUtils.showShort("请输入手机号")
            }
            pwd.isEmpty() -> {
                ToastUtils.showShort("请输入密码")
            }
            else -> signIn(phone, pwd)
        }
    }

    private fun signIn(phone: String, pwd: String) {
        showLoading()
        RetrofitManager.instance.getApiService().login(phone, EncryptUtils.encryptMD5ToString(pwd).toLowerCase())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<LoginBean>() {
                override fun onSuccess(model: LoginBean) {
                    if (httpErrMsg(model)) {
                        saveLogin(phone, model)
                        audit = model.shop_action == 4
                        goToMain()
                    }
                }

                override fun onFinish() {
                    hideLoading()
                }
            })
    }

    /**
     * Keeps what the other screens read after sign-in: the token for every request, the user id,
     * the flags the AppTool checks read, and the local user record.
     */
    private fun saveLogin(phone: String, model: LoginBean) {
        val merchant = model.merchant
        val userId = merchant?.id ?: ""
        // A stored ID card number means the real-name check has been passed.
        val realName = !TextUtils.isEmpty(merchant?.artificialPersonCardNumber)
        val sp = SPUtils.getInstance("卡时代")
        sp.put("sp_token", model.token ?: "")
        sp.put("sp_cur_id", userId)
        sp.put("sp_read_state", realName)
        sp.put("sp_read_name", merchant?.artificialPerson ?: "")
        sp.put("sp_read_idcard", merchant?.artificialPersonCardNumber ?: "")
        sp.put("sp_credit_card_num", model.CreditCardNum)
        sp.put("sp_debit_card_num", model.DebitCardNum)
        // 0 not set; 1 set; 2 set but frozen for the day
        sp.put("sp_trans_pw_status", model.transPWStatus != 0)

        // An existing record keeps its local fields (city, birthday flag, avatar).
        val userDao = AppDataBase.getInstance().getDBUserDao()
        val user = userDao.findByUserId(userId) ?: DbUser(userId = userId)
        user.account = phone
        user.username = merchant?.artificialPerson ?: ""
        user.realName = if (realName) 1 else 0
        user.level = merchant?.level?.toIntOrNull() ?: 1
        user.loginTime = System.currentTimeMillis()
        userDao.insertUser(user)
    }
}
