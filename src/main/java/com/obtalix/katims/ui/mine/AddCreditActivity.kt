package com.obtalix.katims.ui.mine

import com.obtalix.katims.network.ApiCallback

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.obtalix.katims.R
import com.obtalix.katims.entity.CardBackBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.tool.starOfIDCard
import com.obtalix.katims.tool.starOfName
import com.obtalix.katims.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_add_credit.*

/**
 * 绑定信用卡: the card holder is the verified user (masked name and ID number); the user enters
 * the card number, the phone the bank holds for it, the credit limit, the billing day and the
 * repayment day. On success the number of bound credit cards the server returns is kept for the
 * card checks (checkCreditCard).
 */
class AddCreditActivity : BaseActivity() {
    // Same request numbering as AddDepositActivity: starts at 1, one more on every valid submit.
    private var nextRequestId = 1

    override fun setLayout(): Int = R.layout.activity_add_credit

    override fun initView() {
        UI_Submit.setOnClickListener {
            val tPhone = UI_Phone.text.toString().trim()
            val tCardNum = UI_CardNumber.text.toString().trim()
            val tLimit = UI_CardLimit.text.toString().trim()
            val tBillDay = UI_BillDay.text.toString().trim()
            val tRepaymentDay = UI_RepaymentDay.text.toString().trim()

            when {
                tCardNum.isEmpty() -> ToastUtils.showShort("请输入信用卡卡号")
                tPhone.isEmpty() -> ToastUtils.showShort("银行预留手机号码不能为空")
                tLimit.isEmpty() -> ToastUtils.showShort("请输入信用卡额度")
                tBillDay.isEmpty() -> ToastUtils.showShort("请输入账单日")
                tRepaymentDay.isEmpty() -> ToastUtils.showShort("请输入还款日")
                else -> {
                    showLoading()
                    RetrofitManager.instance.getApiService().bindCard(tPhone, nextRequestId++, tCardNum, "credit", tLimit, tBillDay, tRepaymentDay)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : ApiCallback<CardBackBean>() {
                            override fun onSuccess(model: CardBackBean) {
                                if (httpErrMsg(model)) {
                                    ToastUtils.showLong("添加成功")
                                    SPUtils.getInstance("卡时代").put("sp_credit_card_num", model.cardNumber)
                                    finish()
                                }
                            }

                            override fun onFinish() {
                                hideLoading()
                            }
                        })
                }
            }
        }
    }

    override fun initData() {
        val cardName = SPUtils.getInstance("卡时代").getString("sp_read_name", "")
        val cardIdCard = SPUtils.getInstance("卡时代").getString("sp_read_idcard", "")

        UI_Name.text = starOfName(cardName)
        UI_IdCard.text = starOfIDCard(cardIdCard)
    }

    override fun isDark(): Boolean = false

    override fun refreshData() {
    }

    override fun setTitle(): String = "绑定信用卡"
}
