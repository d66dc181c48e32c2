/*
 * Binds or changes the user's debit card. The pageMode intent extra chooses the title and whether
 * the bank phone number is prefilled. Submit checks both inputs, shows the loading view and sends
 * bindCard on the IO scheduler with its result handled on the main thread. A successful reply that
 * passes httpErrMsg shows a toast, closes the screen and stores the returned card number in the
 * "卡时代" SharedPreferences. initData reads the cardholder name and ID number from that same store
 * and shows them masked.
 */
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

import kotlinx.android.synthetic.main.activity_add_deposit.*

class AddDepositActivity : BaseActivity() {
    // Sent as the second bindCard argument; the post-increment sends 1 on the first submit, 2 on
    // the next, and so on for this activity instance.
    private var nextRequestId = 1

    override fun setLayout(): Int = R.layout.activity_add_deposit

    override fun initView() {
        intent?.let {
            //0是绑定，1修改
            val pageMode = it.getIntExtra("pageMode", 0)
            // A missing extra defaults to 0, and any non-zero value gets the modify title; with
            // pageMode 2 the title changes but the phone is not prefilled, because that needs
            // exactly 1.
            UI_ToolBarTitle.text = if (pageMode == 0) "绑定储蓄卡" else "修改储蓄卡"

            if (pageMode == 1) {
                UI_Phone.setText(it.getStringExtra("cardPhone"))
            }
        }

        UI_Submit.setOnClickListener {
            val tPhone = UI_Phone.text.toString().trim()
            val tCardNum = UI_CardNumber.text.toString().trim()

            // The card number is checked first, so when both fields are empty only the card-number
            // toast appears.
            when {
                tCardNum.isEmpty() -> ToastUtils.showShort("请输入储蓄卡卡号")
                tPhone.isEmpty() -> ToastUtils.showShort("银行预留手机号码不能为空")
                else -> {
                    // Hidden in onComplete below.
                    showLoading()
                    RetrofitManager.instance.getApiService().bindCard(tPhone, nextRequestId++, tCardNum)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : ApiCallback<CardBackBean>() {
                            override fun onSuccess(model: CardBackBean) {
                                // The toast, finish and card-number save all happen only when
                                // httpErrMsg accepts the reply.
                                if (httpErrMsg(model)) {
                                    ToastUtils.showLong("添加成功")
                                    finish()
                                    SPUtils.getInstance("卡时代").put("sp_debit_card_num", model.cardNumber)
                                }
                            }

                            override fun onComplete() {
                                hideLoading()
                            }
                        })
                }
            }
        }
    }

    override fun initData() {
        // Both values default to "" when the keys were never saved, and are passed to the masking
        // helpers as is.
        var cardName = SPUtils.getInstance("卡时代").getString("sp_read_name", "")
        var cardIdCard = SPUtils.getInstance("卡时代").getString("sp_read_idcard", "")

        UI_Name.text = starOfName(cardName)
        UI_IdCard.text = starOfIDCard(cardIdCard)

        hideLoading()
    }

    override fun isDark(): Boolean = false

    override fun refreshData() {
    }

    override fun setTitle(): String = "绑定储蓄卡"
}
