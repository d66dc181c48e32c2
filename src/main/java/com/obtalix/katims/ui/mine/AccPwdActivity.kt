/*
 * Changes the login password. The submit button checks the three fields in order and stops at the
 * first problem with a toast. It then sends the old and new passwords through updatePassword. The
 * screen closes only when httpErrMsg accepts the reply; otherwise it stays open with the fields as
 * typed.
 */
package com.obtalix.katims.ui.mine

import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ToastUtils
import com.obtalix.katims.R
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 修改登录密码: the old password and the new one twice. Both are sent as lower-case MD5.
 */
class AccPwdActivity : BaseActivity() {

    override fun setLayout(): Int = R.layout.activity_acc_pwd

    override fun initView() {
        findViewById<TextView>(R.id.UI_Submit).setOnClickListener {
            // All three values are trimmed, so a password of only spaces counts as empty and outer
            // spaces never reach the hash.
            val oldPwd = findViewById<EditText>(R.id.UI_OldPwdEdit).text.toString().trim()
            val newPwd = findViewById<EditText>(R.id.UI_NewPwdEdit).text.toString().trim()
            val newPwdAgain = findViewById<EditText>(R.id.UI_NewRepPwdEdit).text.toString().trim()
            if (TextUtils.isEmpty(oldPwd)) {
                ToastUtils.showShort("原密码不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(newPwd)) {
                ToastUtils.showShort("新密码不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(newPwdAgain)) {
                ToastUtils.showShort("确认密码不能为空")
                return@setOnClickListener
            }
            // The two values are compared after trimming, so "abc " and "abc" match.
            if (newPwd != newPwdAgain) {
                ToastUtils.showShort("两次新密码输入不一致")
                return@setOnClickListener
            }
            showLoading()
            // Each MD5 hex string is lower-cased, the same form LoginActivity's sign-in request
            // sends, so the server compares like with like.
            RetrofitManager.instance.getApiService().updatePassword(EncryptUtils.encryptMD5ToString(oldPwd).toLowerCase(), EncryptUtils.encryptMD5ToString(newPwd).toLowerCase())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CommonHttpBean>() {
                    // Hides the dialog opened just before the request.
                    override fun onFinish() {
                        hideLoading()
                    }
                    override fun onSuccess(model: CommonHttpBean) {
                        if (httpErrMsg(model)) {
                            ToastUtils.showLong("修改登录密码成功!")
                            finish()
                        }
                    }
                })
        }
    }

    override fun initData() {}

    override fun refreshData() {}

    override fun setTitle(): String = "修改登录密码"

    override fun isDark(): Boolean = false
}
