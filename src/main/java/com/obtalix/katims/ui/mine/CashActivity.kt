/*
 * Lets the user withdraw part of an available balance. The balance passed in the launching intent
 * sets the upper limit of the amount field's input filter and is sent to the server to fill in the
 * bank card and rules panel. A submit click checks the entered amount and then opens a password
 * dialog. Once the password is entered, the amount and the hashed password are sent, and an
 * accepted reply closes the screen. refreshData reads KTXMoney, so initData must have run before
 * it.
 */
package com.obtalix.katims.ui.mine

import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.obtalix.katims.R
import com.obtalix.katims.entity.CashBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.CashierInputFilter
import com.obtalix.katims.image.ImageLoader
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.tool.formatCardNumberStar
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.view.passview.PayDialog
import com.obtalix.katims.ui.view.passview.PayPassView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_cash.*

class CashActivity : BaseActivity() {
    override fun setLayout(): Int {
        return R.layout.activity_cash
    }

    override fun isDark(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return "提现"
    }

    // Shared by two methods: initView attaches it to the amount field, and initData sets its upper
    // bound from the available balance.
    private val cashierInputFilter = CashierInputFilter()
    // Holds the available balance as the text from the intent extra. It is set only in initData
    // and read again by refreshData as the query argument, so reading it before initData throws.
    private lateinit var KTXMoney: String

    override fun initView() {
        UI_TXMoney.filters = arrayOf(cashierInputFilter)

        UI_Submit.setOnClickListener {
            val money = UI_TXMoney.text.toString()
            // Empty text is rejected before parsing. The parsed value is then compared with a
            // fixed floor, so "9.99" is stopped here while "10" goes on to the password dialog.
            if (TextUtils.isEmpty(money)) {
                ToastUtils.showShort("请输入提取金额")
                return@setOnClickListener
            }
            if (money.toDouble() < 10) {
                ToastUtils.showShort("提现金额不能小于10元")
                return@setOnClickListener
            }
            showPW(money)
        }
        UI_Review.setOnClickListener { ActivityUtils.startActivity(CashListActivity::class.java) }
    }

    override fun initData() {
        intent?.let {
            KTXMoney = it.getStringExtra("KTXMoney")
            UI_KTXMoney.text = "可提现金额" + KTXMoney + "元"
            cashierInputFilter.setMaxMoney(KTXMoney.toDouble())
        }
    }

    override fun refreshData() {
        showLoading()

        RetrofitManager.instance.getApiService()
            .getWithdrawInfo(KTXMoney)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<CashBean>() {
                override fun onComplete() {
                    hideLoading()
                }

                override fun onSuccess(model: CashBean) {
                    // hideLoading is called in onComplete rather than here, so it runs whether or
                    // not httpErrMsg accepts the reply. The views change only when it does.
                    if (httpErrMsg(model)){
                        UI_Limit.text =
                            "1.提现于次日18点前到账，周末照常到账，每天收益提现不超过一笔\n" +
                                    "2.法定节假日提现，统一在节后的第一个工作日18点前到账\n" +
                                    "3.提现金额不小于" + model.txLimit + "元"

                        // The card number goes through formatCardNumberStar before display instead
                        // of being shown as received.
                        UI_BankNumber.text = formatCardNumberStar(model.bankAccount)
                        UI_BankName.text = model.bankName
                        ImageLoader.loadImage(UI_BankIcon, model.bankImg)
                    }
                }

            })
    }

    // Hides the soft keyboard first, then opens a dialog that cannot be cancelled. Close and
    // forget both just dismiss it, and the forget text is blanked.
    private fun showPW(money: String) {
        KeyboardUtils.hideSoftInput(this)
        val payDialog = PayDialog(this)
        payDialog.setCancelable(false)
        payDialog.passView.setForgetText("")

        payDialog.passView.setPayClickListener(object : PayPassView.OnPayClickListener {
            override fun onPayClose() {
                payDialog.dismiss()
            }

            override fun onPayForget() {
                payDialog.dismiss()
            }

            override fun onPassFinish(pwd: String?) {
                showLoading()
                // the password is sent as a lowercase MD5 hex string
                RetrofitManager.instance.getApiService()
                    .withdraw(money, EncryptUtils.encryptMD5ToString(pwd).toLowerCase())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ApiCallback<CashBean>(){
                        override fun onComplete() {
                            hideLoading()
                        }

                        override fun onSuccess(model: CashBean) {
                            if (httpErrMsg(model)){
                                ToastUtils.showShort("提交成功!")
                                finish()
                            }
                        }

                    })
                // The dialog is dismissed as soon as the request is subscribed, not when the reply
                // arrives. The callback still runs later and finishes the activity on an accepted
                // reply.
                payDialog.dismiss()
            }
        })

    }


}
