/*
 * Shows one audit academy entry passed in the "data" extra, with a banner image that is picked by
 * the entry's content code and sized from the screen width. A sign button toggles the entry's
 * state through updateAuditState on an IO thread. On success it flips the local state and the
 * button label on the main thread. The other buttons open an online-consultation web page and a
 * confirm popup that dials a phone number.
 */
package com.obtalix.katims.ui.audit.academy

import android.content.Intent
import android.view.ViewGroup
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.XPopup
import io.reactivex.schedulers.Schedulers
import com.obtalix.katims.R
import com.obtalix.katims.entity.AuditCommonHttpBean
import com.obtalix.katims.entity.AuditHomeBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.callPhone
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.WebViewActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.image.ImageLoader
import kotlinx.android.synthetic.main.activity_audit_desc.*

class AcademyDescActivity : BaseActivity() {

    override fun setTitle(): String? = ""

    override fun setLayout(): Int {
        return R.layout.activity_audit_desc
    }

    override fun isDark(): Boolean {
        return false
    }

    override fun refreshData() {
    }

    lateinit var auditHomeBean: AuditHomeBean

    override fun initData() {
        val data = intent
        if (data != null) {
            // The cast throws if the extra is missing or has another type. The bean is kept in a
            // field because the sign handler reads and updates its state.
            auditHomeBean = data.getSerializableExtra("data") as AuditHomeBean

            UI_ToolBarTitle.text = auditHomeBean.title
            // State 0 picks the first label and any other value picks the second. The sign handler
            // keeps the same pairing when it changes the state.
            UI_Sign.text = if (auditHomeBean.state == 0) "立即报名" else "取消报名"

            val imgSrc = UI_ImgSrc

            // Heights scale as base * screen width / 1125. For a screen width of 1080, "0" and unknown
            // values give 4557 → 4374 and "2" gives 3843 → 3689. If the width is 0, the float division
            // yields Infinity and the height becomes 0.
            when (auditHomeBean.content) {
                "0" -> {
                    imgSrc.layoutParams.height = ((4557.0f / (1125.0f / ScreenUtils.getScreenWidth())).toInt())
                    imgSrc.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    ImageLoader.loadImage(imgSrc, R.drawable.edu_one_desc_bg)
                }
                "1" -> {
                    // For a screen width of 1080, h = 6312, which is clamped to 4080; only this branch is
                    // clamped.
                    val h = (6576.0f / (1125.0f / ScreenUtils.getScreenWidth())).toInt()
                    // clamp very tall images
                    imgSrc.layoutParams.height = if (h > 4096) 4080 else h
                    imgSrc.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    ImageLoader.loadImage(imgSrc, R.drawable.edu_two_desc_bg)
                }
                "2" -> {
                    imgSrc.layoutParams.height = ((3843.0f / (1125.0f / ScreenUtils.getScreenWidth())).toInt())
                    imgSrc.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    ImageLoader.loadImage(imgSrc, R.drawable.edu_three_desc_bg)
                }
                else -> {
                    imgSrc.layoutParams.height = ((4557.0f / (1125.0f / ScreenUtils.getScreenWidth())).toInt())
                    imgSrc.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    ImageLoader.loadImage(imgSrc, R.drawable.edu_one_desc_bg)
                }
            }
            UI_Sign.setOnClickListener {
                showLoading()
                // The new state is sent as text, state + 1, so state 0 sends "1" and state 1 sends
                // "2". The request runs on Schedulers.io() and the callback runs on the main
                // thread, so the views can be updated inside it.
                RetrofitManager.instance.getApiService().updateAuditState((auditHomeBean.state + 1).toString(), auditHomeBean.id).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : ApiCallback<AuditCommonHttpBean>() {
                    override fun onSuccess(model: AuditCommonHttpBean) {
                        // httpErrMsg returns a Boolean here. Only when it is true does the local
                        // state change, so a rejected reply leaves both the label and the state as
                        // they were.
                        httpErrMsg(model).apply {
                            if (this) {
                                // The if returns the new label. From state 0 it shows the confirm
                                // popup, sets state to 1 and returns the second label. From any
                                // other state it resets state to 0 and returns the first label.
                                UI_Sign.text = if (auditHomeBean.state == 0) {
                                    val builder = XPopup.Builder(this@AcademyDescActivity)
                                    // Both popup actions are objects that do nothing, so closing
                                    // the popup only dismisses it.
                                    val confirmPopupView =
                                        ConfirmPopupView(this@AcademyDescActivity, "成功", "报名成功,等待审核通知", 0, AcademyDescConfirmAction, AcademyDescCancelAction, false)
                                    builder.asCustom(confirmPopupView)
                                    confirmPopupView.show()
                                    auditHomeBean.state = 1
                                    "取消报名"
                                } else {
                                    auditHomeBean.state = 0
                                    "立即报名"
                                }
                            }
                        }
                    }

                    override fun onComplete() {
                        // This ends the loading indicator that was started on click, once the
                        // stream completes.
                        hideLoading()
                    }
                })
            }
        }
    }

    override fun initView() {
        // Opens WebViewActivity, passing its page title and address in the WebViewTitle and
        // WebViewUrl extras.
        UI_Msg.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, WebViewActivity::class.java)
            intent.putExtra("WebViewTitle", "线上咨询")
            intent.putExtra("WebViewUrl", "http://service.example/online.app")
            ActivityUtils.startActivity(intent)
        }
        UI_Call.setOnClickListener {
            val builder = XPopup.Builder(this@AcademyDescActivity)
            // The confirm lambda dials the number through callPhone, and the cancel lambda does
            // nothing.
            val confirmPopupView = ConfirmPopupView(this@AcademyDescActivity, "拨打电话", "400-0000-000", 0, {
                callPhone("4000000000", this@AcademyDescActivity)
            }, {
            }, true)
            builder.asCustom(confirmPopupView)
            confirmPopupView.show()
        }
    }

}
