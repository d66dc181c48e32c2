/*
 * Runs the payment step of a membership purchase. It reads pageType, value and title from the
 * launching Intent, lets the user pick one of two payment modes in an ExpandableLayout, and
 * requests payment details with memberPay. payMode is the shared state: each row click sets it,
 * setSelectIcon shows the matching tick, and pay() maps it both to the code sent to the server and
 * to the payment helper that receives the returned payUrl. An RxEvent arriving on RxBus,
 * subscribed in initView and unregistered in onDestroy, hides loading and opens PayBackActivity
 * with the event code and pageType.
 */
package com.obtalix.katims.ui.mine

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.obtalix.katims.tool.RxEvent
import com.obtalix.katims.network.ApiCallback
import com.blankj.utilcode.util.ActivityUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.blankj.rxbus.RxBus
import com.obtalix.katims.R
import com.obtalix.katims.entity.PayBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.tool.payByAliPay
import com.obtalix.katims.tool.payWeChat
import com.obtalix.katims.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_pay.*

class PayActivity : BaseActivity() {
    // Read from the Intent, then sent unchanged to memberPay and forwarded to PayBackActivity as
    // payType.
    private var pageType: Int = 0
    // Amount text from the "value" extra; it is only displayed and is not sent with the request.
    private var value: String = ""

    /*0支付宝1微信*/
    private var payMode: Int = 0

    override fun isDark(): Boolean {
        return false
    }

    override fun setLayout(): Int {
        return R.layout.activity_pay
    }

    override fun setTitle(): String {
        return "开通会员"
    }

    override fun initData() {
        intent?.apply {
            value = getStringExtra("value")
            pageType = getIntExtra("pageType", 0)
            UI_Value.text = value
            // pageType 0 takes the toolbar title from the "title" extra, 1 uses fixed texts, and
            // any other value leaves the layout's own texts.
            when (pageType) {
                0 -> {
                    UI_ToolBarTitle.text = getStringExtra("title")
                    UI_DescText1.text = "开通会员后即可永久享有会员权益"
                    UI_DescText2.text = "会员一经开通则不支持退款"
                }

                1 -> {
                    UI_ToolBarTitle.text = "晋升高级顾问"
                    UI_DescText1.text = "晋升高级顾问后即可永久享有会员权益"
                    UI_DescText2.text = "高级顾问一经开通则不支持退款"
                }
            }
        }
    }

    override fun initView() {
        // Registers the RxBus callback before the submit listener is set, so it is in place before
        // any payment starts.
        initEvent()
        val typeName =
            UI_ExpandableLayout.headerLayout.findViewById<TextView>(R.id.expandable_layout_header_title)
        val arrow =
            UI_ExpandableLayout.headerLayout.findViewById<ImageView>(R.id.expandable_layout_single_expand_header_image)
        // Sets the arrow before any expand change is reported; ExpandCallback swaps it on later
        // changes.
        arrow.setImageResource(R.mipmap.icon_arrow_right)
        UI_ExpandableLayout.setOnExpandableCallBack(
            ExpandCallback(arrow)
        )
        // Each payment row updates the header label, payMode and tick, then closes the list.
        UI_ExpandableLayout.contentLayout
            .findViewById<RelativeLayout>(R.id.expandable_layout_item_alipay).setOnClickListener {
                typeName.text = "支付宝"
                payMode = 0
                setSelectIcon()
                UI_ExpandableLayout.close()
            }

        UI_ExpandableLayout.contentLayout
            .findViewById<RelativeLayout>(R.id.expandable_layout_item_wechat).setOnClickListener {
                typeName.text = "微信"
                payMode = 1
                setSelectIcon()
                UI_ExpandableLayout.close()
            }

        // Shows the tick for the default payMode 0 before any row is tapped.
        setSelectIcon()

        UI_Submit.setOnClickListener {
            pay()
        }
    }

    // Hides both ticks first so exactly one is visible: payMode 0 shows the first, and any other
    // value shows the second.
    private fun setSelectIcon() {
        val selectAlipay =
            UI_ExpandableLayout.contentLayout.findViewById<ImageView>(R.id.expandable_layout_item_alipay_select)
        val selectWechat =
            UI_ExpandableLayout.contentLayout.findViewById<ImageView>(R.id.expandable_layout_item_wechat_select)
        selectAlipay.visibility = View.INVISIBLE
        selectWechat.visibility = View.INVISIBLE
        when (payMode) {
            0 -> selectAlipay.visibility = View.VISIBLE
            else -> selectWechat.visibility = View.VISIBLE
        }
    }

    override fun refreshData() {

    }

    private fun pay() {
        // Paired with hideLoading in onFinish.
        showLoading()
        RetrofitManager
            .instance
            .getApiService()
            .memberPay(
                pageType,
                when (payMode) {
                    // payMode 0 sends "z", and any other value sends "w".
                    0 -> {
                        "z"
                    }
                    else -> {
                        "w"
                    }
                }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<PayBean>() {
                override fun onSuccess(model: PayBean) {
                    if (httpErrMsg(model)) {
                        showLoading()
                        // payMode 0 goes to payByAliPay and 1 to payWeChat, each with the server's
                        // payUrl and the same "UPGRADE_PAY" tag.
                        when (payMode) {
                            0 -> {
                                payByAliPay(
                                    this@PayActivity,
                                    model.payUrl,
                                    "UPGRADE_PAY"
                                )
                            }
                            1 -> {
                                payWeChat(
                                    this@PayActivity,
                                    model.payUrl,
                                    "UPGRADE_PAY"
                                )
                            }
                        }
                    }
                }

                override fun onFinish() {
                    hideLoading()
                }

            })
    }

    private fun initEvent() {
        // Forwards t.code as errCode and pageType as payType to PayBackActivity.
        RxBus.getDefault().subscribe(this, object : RxBus.Callback<RxEvent>() {
            override fun onEvent(t: RxEvent) {
                // Clears the loading indicator before leaving for the result screen.
                hideLoading()
                var intent = Intent().apply {
                    putExtra("errCode", t.code)
                    putExtra("payType", pageType)
                    setClass(this@PayActivity, PayBackActivity::class.java)
                }
                ActivityUtils.startActivity(intent)
            }
        })
    }

    override fun onDestroy() {
        // Drops this activity's RxBus subscription, so the callback cannot start PayBackActivity
        // after the activity is destroyed.
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
