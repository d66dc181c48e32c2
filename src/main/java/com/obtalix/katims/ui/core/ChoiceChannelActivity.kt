/*
 * Lets the user pick a payment channel for a card and amount received by intent, then runs that
 * channel's opening or payment steps against the API. refreshData fills dataList. Tapping a row
 * calls checkChannelState, which either sends the user to openChannel (a confirm popup, then
 * opening by SMS through openBySms) or stores checkStatusBean and continues through submit, showPW
 * and PayCallback. PayCallback either opens the returned api_url in WebViewActivity or calls
 * showVCodeBySubmit to confirm the payment by SMS. The network calls all read the shared fields
 * money, creditCardNum and addr, so initData must run first, and checkStatusBean must be assigned
 * before any pay step.
 */
package com.obtalix.katims.ui.core

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import app.config2.CurrentUserProvider
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.ui.view.passview.PayDialog
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.obtalix.katims.R
import com.obtalix.katims.adapter.ChannelListAdapter
import com.obtalix.katims.entity.ChannelBean
import com.obtalix.katims.entity.CheckStatusBean
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.entity.HttpCardListBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.checkTransPW
import com.obtalix.katims.tool.decimalFormatMoneyHide
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.WebViewActivity
import com.obtalix.katims.ui.popup.BindCardPopupView
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.obtalix.katims.ui.view.passview.PayPassView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import kotlinx.android.synthetic.main.activity_choice_channel.*

/**
选择通道
*/
class ChoiceChannelActivity : BaseActivity() {
    /**交易金额*/
    var money = ""

    /**信用卡*/
    lateinit var creditCardNum: HttpCardListBean.CreditCardNum

    /**用户当前位置*/
    private var addr = ""

    /**请求 验证要绑定的信用卡状态*/
    lateinit var checkStatusBean: CheckStatusBean

    /**开通银行 绑定*/
    lateinit var showOpenPopup: BasePopupView

    /**绑卡验证码*/
    lateinit var showSmsPopup: BasePopupView

    // Backing list given to channelListAdapter; refreshData clears and refills it in place, so the
    // adapter keeps the same reference.
    val dataList = arrayListOf<ChannelBean.AcqDataBean>()

    lateinit var channelListAdapter: ChannelListAdapter

    // Holds the result from the last sendOpenChannelSms response whose kt_status was not 2;
    // openBySms sends it back together with the SMS code.
    var openChannel = ""

    override fun isDark() = false

    override fun initData() {
        intent?.apply {
            money = getStringExtra("money")
            creditCardNum = getSerializableExtra("data") as HttpCardListBean.CreditCardNum
        }
    }

    override fun initView() {
        // Back starts CashOutDescActivity and then finishes this screen, rather than only closing
        // it.
        UI_Back.setOnClickListener {
            ActivityUtils.startActivity(CashOutDescActivity::class.java)
            finish()
        }
        // 刷新
        UI_SwipeRefreshLayout.apply {
            setProgressBackgroundColorSchemeResource(R.color.white)
            setColorSchemeResources(R.color.windowsColor)
            // Pull-to-refresh reloads the list through the same refreshData used by the base
            // class.
            setOnRefreshListener { refreshData() }
            isRefreshing = false
        }
        channelListAdapter = ChannelListAdapter(dataList).apply {
            // The row position indexes dataList directly because it is the adapter's own list and
            // no header is added, so the tapped channel is the one passed on.
            setOnItemClickListener { _, _, position ->
                checkChannelState(dataList[position])
            }
        }
        UI_RecyclerView.apply {
            layoutManager = LinearLayoutManager(this@ChoiceChannelActivity)
            adapter = channelListAdapter
        }
        channelListAdapter.addFooterView(layoutInflater.inflate(R.layout.layout_list_footer, null))
        channelListAdapter.setEmptyView(R.layout.layout_list_empty, UI_RecyclerView)

        // 当前城市为空时依次取定位城市、接口返回的城市
        addr = CurrentUserProvider.getCurrentUser().city
        // Both fallbacks read the same SPUtils store. The resolved addr is sent with
        // verifyPayPassword, sendPaySms and submitPayBySms, and it may still be empty after the
        // last lookup.
        if (addr.isEmpty()) addr =
            SPUtils.getInstance("卡时代").getString("sp_location_city", "")
        if (addr.isEmpty()) addr =
            SPUtils.getInstance("卡时代").getString("sp_http_city", "")
    }

    override fun refreshData() {
        showLoading()
        // Requests channels for the current money and card id on the IO scheduler and delivers the
        // result on the main thread, where the adapter can be updated.
        RetrofitManager.instance.getApiService().getChannelList(money, creditCardNum.id).subscribeOn(
                Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<ChannelBean>() {
                    override fun onSuccess(model: ChannelBean) {
                        if (httpErrMsg(model)) {
                            // The channel list arrives as a JSON string in returnMsg, so it is
                            // parsed into a second ChannelBean whose acqData replaces the list
                            // contents.
                            val bean = GsonUtils.fromJson(
                                    model.returnMsg, ChannelBean::class.java
                            )
                            dataList.clear()
                            dataList.addAll(bean.acqData)
                            channelListAdapter.notifyDataSetChanged()
                        }
                    }

                    // Stops both the loading indicator and the swipe spinner once the call
                    // completes, whether or not httpErrMsg accepted the response.
                    override fun onComplete() {
                        hideLoading()
                        UI_SwipeRefreshLayout.isRefreshing = false
                    }
                })
    }

    // 支付密码弹框
    private fun showPW(channelBean: ChannelBean.AcqDataBean) {
        // Hides the soft keyboard before the pay dialog is built; the dialog cannot be closed by
        // touching outside it.
        KeyboardUtils.hideSoftInput(this)
        PayDialog(this).apply payDialog@{
            setCanceledOnTouchOutside(false)
            getPassView().apply {
                setForgetText("")
                setPayClickListener(PayCallback(this@payDialog, this@ChoiceChannelActivity, channelBean))
            }
        }
    }

    // Pay-password listener that holds the dialog, the activity and the chosen channel. When the
    // password is finished it reads the activity's checkStatusBean, creditCardNum, money and addr.
    private class PayCallback(
        private val dialog: PayDialog,
        private val activity: ChoiceChannelActivity,
        private val bean: ChannelBean.AcqDataBean
    ) :
            PayPassView.OnPayClickListener {
        override fun onPassFinish(pwd: String?) {
            dialog.dismiss()
            activity.showLoading()
            // The password is sent as a lowercase MD5 hex string; a null pwd is replaced by an
            // empty string before hashing.
            RetrofitManager.instance.getApiService().verifyPayPassword(
                    EncryptUtils.encryptMD5ToString(pwd ?: "").toLowerCase(),
                    activity.checkStatusBean.acqNo, activity.creditCardNum.id,
                    activity.money, activity.addr
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ApiCallback<ChannelBean>() {
                        override fun onSuccess(model: ChannelBean) {
                            if (httpErrMsg(model)) {
                                // An empty api_url leads to SMS confirmation inside the app.
                                // Otherwise the returned URL opens in WebViewActivity with the
                                // title 订单支付.
                                if (TextUtils.isEmpty(model.api_url)) {
                                    activity.showVCodeBySubmit(bean)
                                } else {
                                    val intent = Intent()
                                    intent.setClass(activity, WebViewActivity::class.java)
                                    intent.putExtra("WebViewTitle", "订单支付")
                                    intent.putExtra("WebViewUrl", model.api_url)
                                    ActivityUtils.startActivity(intent)
                                }
                            }
                        }

                        override fun onComplete() {
                            activity.hideLoading()
                        }
                    })
        }

        /**
         * Closing the dialog or choosing forget only dismisses it; no request is made.
         */
        override fun onPayClose() {
            dialog.dismiss()
        }

        override fun onPayForget() {
            dialog.dismiss()
        }
    }

    private fun showVCodeBySubmit(bean: ChannelBean.AcqDataBean) {
        // Shared by the two lambdas below. sendSms stores the server's result here and submitBySms
        // sends it back, so a submit carries that value only after a successful send.
        var submitResult = ""
        val sendSms: () -> Unit = {
            showLoading()
            RetrofitManager.instance.getApiService().sendPaySms(
                    creditCardNum.id, checkStatusBean.acqNo,
                    money, addr
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ApiCallback<ChannelBean>() {
                        override fun onSuccess(model: ChannelBean) {
                            if (httpErrMsg(model)) {
                                submitResult = model.result
                            }
                        }

                        override fun onComplete() {
                            hideLoading()
                        }
                    })
        }
        // Receives the SMS code typed into the popup. On success it hides UI_Page0 and shows
        // UI_Page1.
        val submitBySms: (String) -> Unit = {
            showLoading()
            RetrofitManager.instance.getApiService().submitPayBySms(
                    it, submitResult, addr, money, checkStatusBean.acqNo, creditCardNum.id
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ApiCallback<CommonHttpBean>() {
                        override fun onSuccess(model: CommonHttpBean) {
                            if (httpErrMsg(model)) {
                                UI_Page0.visibility = View.GONE
                                UI_Page1.visibility = View.VISIBLE
                            }
                        }

                        override fun onComplete() {
                            hideLoading()
                        }
                    })
        }
        // 请求短信验证码
        val moneyStr = decimalFormatMoneyHide(money.toDouble().times(
                (1 - bean.rate.toDouble().div(100))
        ).minus(2)).toString()
        showSmsPopup = BindCardPopupView(
                false, checkStatusBean.kt_phone, creditCardNum.bankAccount,
                this, sendSms, submitBySms, moneyStr
        )
        // Applies the builder's settings to showSmsPopup, so neither an outside touch nor Back
        // dismisses it.
        XPopup.Builder(this@ChoiceChannelActivity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(showSmsPopup)
        showSmsPopup.show()
    }

    // 验证通道的状态
    private fun checkChannelState(channelBean: ChannelBean.AcqDataBean) {
        showLoading()
        // Checks the card's bankAccount against the tapped channel's acqcode for this amount.
        RetrofitManager.instance.getApiService().checkChannelStatus(
                creditCardNum.bankAccount, channelBean.acqcode, money
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CheckStatusBean>() {
                    override fun onSuccess(model: CheckStatusBean) {
                        if (httpErrMsg(model)) {
                            // 未开通  绑定银行通道 - 短信验证码
                            if (model.kt_status == 0) {
                                openChannel(model, channelBean)
                            } else { // 直接进入 验证 信用卡信息流程
                                // Assigned before submit because PayCallback and showVCodeBySubmit
                                // read acqNo and kt_phone from it; the kt_status 0 branch does not
                                // assign it.
                                checkStatusBean = model
                                submit(channelBean)
                            }
                        }
                    }

                    override fun onComplete() {
                        hideLoading()
                    }
                })
    }

    // 开通通道
    private fun openChannel(
        model: CheckStatusBean, channelBean: ChannelBean.AcqDataBean
    ) {
        // ConfirmPopupView shows kt_tips. Its first lambda builds the bind popup that cannot be
        // dismissed, and that popup's send lambda and code lambda drive the opening.
        val confirmView = ConfirmPopupView(this,
            "提示",
            model.kt_tips, 0,
            {
                // The amount shown in this popup uses the same money × (1 − rate/100) − 2 formula
                // as showVCodeBySubmit.
                showOpenPopup = XPopup.Builder(this@ChoiceChannelActivity)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asCustom(
                        BindCardPopupView(true,
                            model.kt_phone,
                            creditCardNum.bankAccount, this, {
                                showLoading()
                                // Here model.acqNo is still the CheckStatusBean's value; inside
                                // onSuccess below, model is the ChannelBean response, which
                                // shadows it.
                                RetrofitManager.instance.getApiService().sendOpenChannelSms(
                                    creditCardNum.id, model.acqNo
                                ).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : ApiCallback<ChannelBean>() {
                                        override fun onSuccess(model: ChannelBean) {
                                            if (httpErrMsg(model)) {
                                                // A kt_status of 2 ends the flow by showing the
                                                // server's message and closing the bind popup. Any
                                                // other status keeps result for openBySms.
                                                if (model.kt_status == 2) {
                                                    ToastUtils.showShort(model.apimsg)
                                                    showOpenPopup.dismiss()
                                                } else {
                                                    openChannel = model.result
                                                }
                                            }
                                        }

                                        override fun onComplete() {
                                            hideLoading()
                                        }
                                    })
                            }, {
                                // it is the SMS code entered in the popup, sent together with the
                                // acqNo from the status check.
                                openBySms(it, model.acqNo)
                            },
                                decimalFormatMoneyHide(money.toDouble().times(
                                    (1 - channelBean.rate.toDouble().div(100))
                                ).minus(2)).toString()
                            ))
                showOpenPopup.show()
            }, {}, true
            )

        XPopup.Builder(this)
            .asCustom(confirmView).show()
    }

    private fun openBySms(smsCode: String, acqNo: String) {
        showLoading()
        // Sends the code with the openChannel value saved by the send step. On success it only
        // shows apimsg; it does not assign checkStatusBean or open the password dialog.
        RetrofitManager.instance.getApiService().openChannelBySms(
            smsCode, openChannel, creditCardNum.id, acqNo
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<CommonHttpBean>() {
                override fun onSuccess(model: CommonHttpBean) {
                    if (httpErrMsg(model)) {
                        ToastUtils.showShort(model.apimsg)
                    }
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }

    private fun submit(bean: ChannelBean.AcqDataBean) {
        // The password dialog opens only when checkTransPW returns true for this activity.
        if (checkTransPW(this@ChoiceChannelActivity)) showPW(bean)
    }

    override fun setLayout() = R.layout.activity_choice_channel
    override fun setTitle() = "选择通道"
}
