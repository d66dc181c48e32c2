/*
 * Drives a two-card cash-out screen: initData loads the user's cards and a fee rate, and the user
 * picks a spending card, a receiving card and an amount while a live estimate shows the amount
 * plus fees. Submit runs a chain of steps: local checks, a payment-password dialog, server
 * password verification, then a status check for the card pair. When that check reports the
 * channel already open, the screen swaps to its result page; otherwise openChannel starts an SMS
 * or web flow to open it. Every request shows the loading indicator first and hides it in
 * onComplete.
 */
package com.obtalix.katims.ui.core

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.obtalix.katims.network.ApiCallback
import app.config2.CurrentUserProvider
import com.obtalix.katims.image.ImageLoader
import com.obtalix.katims.tool.TextWatcherAdapter
import com.obtalix.katims.ui.view.passview.PayDialog

import com.obtalix.katims.R
import com.obtalix.katims.entity.CashAiCardListBean
import com.obtalix.katims.entity.ChannelBean
import com.obtalix.katims.entity.CheckStatusBean
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.checkTransPW
import com.obtalix.katims.tool.decimalFormatMoneyShow
import com.obtalix.katims.tool.formatCardNumberStar
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.WebViewActivity
import com.obtalix.katims.ui.mine.AddCreditActivity
import com.obtalix.katims.ui.popup.BindCardPopupView
import com.obtalix.katims.ui.popup.CardBottomListPopupView
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.obtalix.katims.ui.view.passview.PayPassView
import com.lxj.xpopup.core.BasePopupView

import kotlinx.android.synthetic.main.activity_cash_out_ai.*

import java.math.BigDecimal

/**
 * Holds the chosen cards and rate as fields shared by the click listeners and the async callbacks,
 * so the callbacks always read the latest selection at the moment they run.
 */
class CashOutAiActivity : BaseActivity() {

    /**
     * outCard and inCard are never the same account, because each picker lists only cards whose
     * BANK_ACCOUNT differs from the other choice.
     */
    private var outCard: CashAiCardListBean? = null
    private var inCard: CashAiCardListBean? = null
    lateinit var showOpenPopup: BasePopupView

    /**
     * Filled only by initData, and replaced only when the card JSON parses to a non-null list.
     */
    private var cardList = arrayListOf<CashAiCardListBean>()
    private var rate: String = ""
    /**
     * Pieces of rate split on "%+": index 0 is a percentage and index 1 is a flat fee; it stays
     * empty until initData succeeds, so the estimate shows 0.00 before then.
     */
    private var rateList: List<String> = emptyList()
    /**
     * City sent with the status check in submitAi.
     */
    private var addr: String = ""

    var openChannel = "" //获取验证码接口返回的结果，短信开通时回传

    override fun setLayout(): Int {
        return R.layout.activity_cash_out_ai
    }

    override fun setTitle(): String {
        return "智能收款"
    }

    override fun isDark(): Boolean {
        return false
    }

    override fun initView() {
        UI_List.setOnClickListener {
            ActivityUtils.startActivity(CashOutDescAiActivity::class.java)
        }
        // Reverses the page swap done in submitAi, then opens the same screen as UI_List.
        UI_Back.setOnClickListener {
            UI_Page1.visibility = View.VISIBLE
            UI_Page0.visibility = View.GONE
            ActivityUtils.startActivity(CashOutDescAiActivity::class.java)
        }
        // City falls back in order: the current user's city, then the stored location city, then
        // the stored HTTP city, all read from the same preferences file; it may still be empty
        // after all three.
        addr = CurrentUserProvider.getCurrentUser().city
        if (addr.isEmpty()) {
            addr = SPUtils.getInstance("卡时代").getString("sp_location_city", "")
        }
        if (addr.isEmpty()) {
            addr = SPUtils.getInstance("卡时代").getString("sp_http_city", "")
        }

        //1.消费卡选择
        val outCardPopup = CardBottomListPopupView(this)
        // Attaches the popup to an XPopup builder once, so the later show() calls in the click
        // listener can display it.
        XPopup.Builder(this).asCustom(outCardPopup)
        outCardPopup.setOnSelectListener(object : OnSelectListener {
            override fun onSelect(position: Int, text: String?) {
                // Rebuilds the same filtered list the popup was given, so position maps to the
                // right card; with cards [A,B,C] and inCard B the list is [A,C], and position 1
                // selects C.
                outCard = cardList.filter {
                    it.BANK_ACCOUNT != inCard?.BANK_ACCOUNT
                }[position]
                ImageLoader.loadImage(UI_OutCardImg, outCard?.cardImg ?: "")
                UI_OutCardName.text = outCard?.short_cn_name
                UI_OutCardNumber.text = formatCardNumberStar(outCard?.BANK_ACCOUNT ?: "")
            }
        })
        UI_OutCardView.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            // With fewer than two cards no valid pair exists, so the user is sent to bind more
            // cards instead.
            if (cardList.size >= 2) {
                var list = cardList.filter {
                    it.BANK_ACCOUNT != inCard?.BANK_ACCOUNT
                }
                outCardPopup.setData("选择消费卡", list)
                if (outCard != null) {
                    outCard?.also { outCard ->
                        var outIndex = list.indexOfFirst {
                            it.BANK_ACCOUNT == outCard.BANK_ACCOUNT
                        }
                        // Pre-selects the current spending card; indexOfFirst gives -1 when no
                        // entry matches.
                        outCardPopup.setSelectedIndex(outIndex)
                    }
                }
                outCardPopup.show()
            } else {
                showOpen()
            }
        }

        //2.收款卡选择
        val inCardPopup = CardBottomListPopupView(this)
        XPopup.Builder(this).asCustom(inCardPopup)
        inCardPopup.setOnSelectListener(object : OnSelectListener {
            override fun onSelect(position: Int, text: String?) {
                // Mirrors the spending-card picker: filters out outCard again so position indexes
                // the list that was shown.
                inCard = cardList.filter {
                    it.BANK_ACCOUNT != outCard?.BANK_ACCOUNT
                }[position]
                ImageLoader.loadImage(UI_InCardImg, inCard?.cardImg ?: "")
                UI_InCardName.text = inCard?.short_cn_name
                UI_InCardNumber.text = formatCardNumberStar(inCard?.BANK_ACCOUNT ?: "")
            }
        })
        UI_InCardView.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            // Same two-card requirement as the spending-card picker.
            if (cardList.size >= 2) {
                var list = cardList.filter {
                    it.BANK_ACCOUNT != outCard?.BANK_ACCOUNT
                }
                inCardPopup.setData("选择收款卡", list)
                if (inCard != null) {
                    inCard?.also { inCard ->
                        var inIndex = list.indexOfFirst {
                            it.BANK_ACCOUNT == inCard.BANK_ACCOUNT
                        }
                        inCardPopup.setSelectedIndex(inIndex)
                    }
                }
                inCardPopup.show()
            } else {
                showOpen()
            }
        }

        //3.金额输入监听
        UI_Value.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                // Estimates the total spend as amount × (1 + percent/100) + flat fee; with rate
                // "0.6%+1" and amount 1000 this is 1000 × 1.006 + 1 = 1007.
                if (rateList.size > 1 && s.toString().toDoubleOrNull() != null) {
                    // Built from doubles, so the BigDecimal carries their binary fraction;
                    // decimalFormatMoneyShow formats the result for display.
                    val result = BigDecimal(s.toString().toDouble())
                        .multiply(
                            BigDecimal(1).add(
                                BigDecimal(rateList[0].toDouble())
                                    .divide(BigDecimal(100))
                            )
                        )
                        .add(BigDecimal(rateList[1].toDouble()))
                    UI_RateAndResult.text = "预计消费${decimalFormatMoneyShow(result.toString())}元        费率: $rate"
                } else {
                    // Non-numeric or empty input, or a rate that is not yet loaded, shows zero but
                    // still shows the raw rate text.
                    UI_RateAndResult.text = "预计消费0.00元        费率： $rate"
                }
            }
        })
        //4.提交点击
        UI_Submit.setOnClickListener {
            // Checks run in this order and stop at the first failure, so the password step only
            // opens with both cards chosen and a non-empty amount.
            if (outCard == null) {
                ToastUtils.showShort("请选择消费卡")
                return@setOnClickListener
            }
            if (inCard == null) {
                ToastUtils.showShort("请选择收款卡")
                return@setOnClickListener
            }
            val value = UI_Value.text.toString()
            if (TextUtils.isEmpty(value)) {
                ToastUtils.showShort("请输入收款金额")
                return@setOnClickListener
            }
            // checkTransPW gates the dialog; when it returns false, submission stops here.
            if (!checkTransPW(this)) return@setOnClickListener
            showPW(value)
        }
    }

    override fun initData() {
        showLoading()
        // Loads the card list and rate string, which feed the pickers and the fee estimate.
        RetrofitManager.instance.getApiService().getCashAiInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<CashAiCardListBean>() {
                override fun onComplete() {
                    hideLoading()
                }

                @SuppressLint("SetTextI18n")
                override fun onSuccess(model: CashAiCardListBean) {
                    if (!httpErrMsg(model)) return
                    // The card list arrives as a JSON string inside the response and is parsed
                    // into beans here.
                    val list: ArrayList<CashAiCardListBean>? = GsonUtils.fromJson(
                        model.cardList,
                        object : TypeToken<List<CashAiCardListBean>>() {}.type
                    )
                    list?.also {
                        cardList.clear()
                        cardList.addAll(it)
                    }
                    rate = model.rate
                    // Recomputes the estimate, because the user may have typed an amount before
                    // the rate arrived and the text watcher only fires on edits.
                    rateList = model.rate.split("%+")
                    if (UI_Value.text.toString().toDoubleOrNull() != null) {
                        val result = BigDecimal(UI_Value.text.toString().toDouble())
                            .multiply(
                                BigDecimal(1).add(
                                    BigDecimal(rateList[0].toDouble())
                                        .divide(BigDecimal(100))
                                )
                            )
                            .add(BigDecimal(rateList[1].toDouble()))
                        UI_RateAndResult.text =
                            "预计消费${decimalFormatMoneyShow(result.toString())}元        费率: $rate"
                    } else {
                        UI_RateAndResult.text = "预计消费0.00元        费率： $rate"
                    }
                }
            })
    }

    /**
     * Collects the payment password, verifies it on the server, and only then calls submitAi with
     * the amount captured at tap time.
     */
    private fun showPW(value: String) {
        KeyboardUtils.hideSoftInput(this)
        val payDialog = PayDialog(this)
        // The dialog cannot be cancelled by the back key; it closes only through the close, forget
        // or finish callbacks.
        payDialog.setCancelable(false)
        payDialog.passView.forgetText = ""
        payDialog.passView.setPayClickListener(object : PayPassView.OnPayClickListener {
            override fun onPassFinish(passStr: String?) {
                payDialog.dismiss()
                showLoading()
                // Sends the lowercase hex MD5 of the entered digits, never the raw password.
                RetrofitManager.instance.getApiService()
                    .verifyPayPassword(
                        EncryptUtils.encryptMD5ToString(passStr ?: "").toLowerCase(),
                        "", "", "", ""
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ApiCallback<ChannelBean>() {
                        override fun onComplete() {
                            hideLoading()
                        }

                        override fun onSuccess(model: ChannelBean) {
                            if (!httpErrMsg(model)) return
                            // Runs only after httpErrMsg accepts the verification response.
                            submitAi(value)
                        }
                    })
            }

            override fun onPayClose() {
                payDialog.dismiss()
            }

            override fun onPayForget() {
                payDialog.dismiss()
            }
        })
    }

    /**
     * Card accounts fall back to empty strings, though the submit checks ensure both cards are set
     * before this runs.
     */
    private fun submitAi(value: String) {
        showLoading()
        RetrofitManager.instance.getApiService()
            .checkStatus(outCard?.BANK_ACCOUNT ?: "", inCard?.BANK_ACCOUNT ?: "", value, addr)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<CheckStatusBean>() {
                override fun onComplete() {
                    hideLoading()
                }

                override fun onSuccess(model: CheckStatusBean) {
                    if (!httpErrMsg(model)) return
                    // Status 1 means the pair can proceed, so the form page hides and the result
                    // page shows; any other status goes to channel opening.
                    if (model.kt_status == 1) {
                        UI_Page1.visibility = View.GONE
                        UI_Page0.visibility = View.VISIBLE
                    } else openChannel(model)
                }
            })
    }

    /**
     * Chooses how to open the channel from kt_type: an SMS popup, a web page, or a logged error
     * for any other value.
     */
    private fun openChannel(bean: CheckStatusBean) {
        when (bean.kt_type) {
            "sms" -> {
                // showOpenPopup is assigned before show(), so the getVCode callback can dismiss
                // it.
                showOpenPopup = XPopup.Builder(this)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asCustom(
                        BindCardPopupView(true,
                            bean.kt_phone,
                            outCard?.BANK_ACCOUNT ?: "",
                            this,
                            getVCode = {
                                showLoading()
                                RetrofitManager.instance.getApiService()
                                    .sendOpenChannelSms(outCard?.id ?: "", bean.kt_acq)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : ApiCallback<ChannelBean>() {
                                        override fun onComplete() {
                                            hideLoading()
                                        }

                                        override fun onSuccess(model: ChannelBean) {
                                            if (!httpErrMsg(model)) return
                                            // Status 2 ends the flow with the server message; any
                                            // other status stores the token that openBySms sends
                                            // back.
                                            if (model.kt_status == 2) {
                                                ToastUtils.showShort(model.apimsg)
                                                showOpenPopup.dismiss()
                                            } else {
                                                openChannel = model.result
                                            }
                                        }
                                    })
                            },
                            onConfirm = {
                                openBySms(it, bean.kt_acq)
                            }
                        )
                    )
                showOpenPopup.show()
            }
            "url" -> {
                // Opens kt_url in the in-app web view; this screen does not re-check status when
                // the user returns.
                val intent = Intent()
                intent.setClass(this, WebViewActivity::class.java)
                intent.putExtra("WebViewTitle", "银联绑卡")
                intent.putExtra("WebViewUrl", bean.kt_url)
                ActivityUtils.startActivity(intent)
            }
            else -> {
                LogUtils.e("未知的开通方式:${bean.kt_type}")
            }
        }
    }

    /**
     * Sends the typed code with the token from the latest successful code request, so getVCode
     * must succeed first or openChannel still holds its previous value.
     */
    private fun openBySms(code: String, acq: String) {
        showLoading()
        RetrofitManager.instance.getApiService()
            .openChannelBySms(code, openChannel, outCard?.id ?: "", acq)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<CommonHttpBean>() {
                override fun onComplete() {
                    hideLoading()
                }

                // Only shows the server message; the transaction is not resubmitted, so the user
                // must tap submit again.
                override fun onSuccess(model: CommonHttpBean) {
                    if (!httpErrMsg(model)) return
                    ToastUtils.showShort(model.apimsg)
                }
            })
    }

    /**
     * Intentionally empty; this screen loads data only through initData.
     */
    override fun refreshData() {
    }

    /**
     * Shown when fewer than two cards exist; the popup cannot be dismissed by outside touch or
     * back.
     */
    private fun showOpen() {
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(
                ConfirmPopupView(
                    this,
                    "您还没有2张可用信用卡",
                    "请再绑定2张信用卡",
                    0,
                    {
                        // Confirming opens the credit-card binding screen, while the empty lambda
                        // makes cancel only close the popup.
                        ActivityUtils.startActivity(AddCreditActivity::class.java)
                    },
                    {},
                    true,
                    "去绑定"
                )
            ).show()
    }

}
