/*
 * Shows one audit information item in a web view and lets the user collect or subscribe to it.
 * initView sets up the web view and reads an AuditHomeBean from the launching intent. It loads the
 * bean's url and sets both icons from its collect and subscriber flags. Each button click sends
 * collectOrSubscribe off the main thread with its own type code. On an accepted reply it shows a
 * popup, switches that icon to its checked drawable and writes "1" back into the shared bean.
 */
package com.obtalix.katims.ui.audit.information

import android.os.Build
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.XPopup
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.obtalix.katims.R
import com.obtalix.katims.entity.AuditCommonHttpBean
import com.obtalix.katims.entity.AuditHomeBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.obtalix.katims.ui.view.KSDWebView
import com.lxj.xpopup.core.BasePopupView
import com.obtalix.katims.network.ApiCallback
import app.config.ApiConfig

class InformationDescActivity : BaseActivity() {
    override fun setLayout(): Int = R.layout.activity_information_desc

    override fun setTitle(): String = "资讯"

    override fun isDark(): Boolean = false

    override fun initView() {
        // Scripts stay off while DOM storage and automatic image loading stay on. Wide viewport
        // with overview mode fits the page to the screen width, and zoom works by gesture without
        // the on-screen buttons.
        findViewById<KSDWebView>(R.id.UI_WebView).apply {
            settings.apply {
                javaScriptEnabled = false
                blockNetworkImage = false
                domStorageEnabled = true
                loadsImagesAutomatically = true

                // UI settings
                useWideViewPort = true
                loadWithOverviewMode = true
                builtInZoomControls = true
                displayZoomControls = false
                setSupportZoom(true)

                // mixedContentMode exists only from API 21, hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //适应https加载http图片
                    mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
            }
        }

        intent?.let {
            // The cast needs a non-null AuditHomeBean under the key "data"; if the extra is
            // missing the cast throws, so every caller must put it there.
            auditHomeBean = it.getSerializableExtra("data") as AuditHomeBean

            LogUtils.d("WebViewActivity", auditHomeBean.url)

            // In debug builds the url is also shown as a toast, besides the log line.
            if (ApiConfig.isDebugEnabled()) {
                ToastUtils.showShort("DEBUG URL: ${auditHomeBean.url}")
            }
            findViewById<KSDWebView>(R.id.UI_WebView).loadUrl(auditHomeBean.url)

            // drawable resource ids for the collected / not collected states
            findViewById<ImageView>(R.id.UI_CollectIcon).setImageResource(
                if (auditHomeBean.collect == "0") R.drawable.audit_collect_normal else R.drawable.audit_collect_checked
            )
            // drawable resource ids for the subscribed / not subscribed states
            findViewById<ImageView>(R.id.UI_SubscriberIcon).setImageResource(
                if (auditHomeBean.subscriber == "0") R.drawable.audit_subscribe_normal else R.drawable.audit_subscribe_checked
            )
        }

        findViewById<RelativeLayout>(R.id.UI_Collect).setOnClickListener {
            showLoading()  //调用显示loading
            // The collect button sends type code "2" and the subscribe button sends "1". The
            // request runs on the io scheduler and results return on the main thread, so the
            // callbacks can touch views.
            RetrofitManager.instance.getApiService().collectOrSubscribe(auditHomeBean.remack, "2", auditHomeBean.uniquekey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<AuditCommonHttpBean>() {
                    override fun onSuccess(model: AuditCommonHttpBean) {
                        // Popup, icon and flag change only when httpErrMsg accepts the reply;
                        // otherwise the screen stays as it was.
                        if (httpErrMsg(model)) {
                            val popupView: BasePopupView = ConfirmPopupView(
                                this@InformationDescActivity,
                                "收藏成功", "", 0, {}, {}, false
                            )
                            XPopup.Builder(this@InformationDescActivity).asCustom(popupView)
                            popupView.show()

                            findViewById<ImageView>(R.id.UI_CollectIcon).setImageResource(
                                R.drawable.audit_collect_checked
                            )

                            // Keeps the bean in step with the icon, matching the "0" check made
                            // when the screen opened.
                            auditHomeBean.collect = "1"

                        }
                    }

                    // Hides the loading indicator shown when the button was clicked.
                    override fun onFinish() {
                        hideLoading() //结束loading
                    }
                })
        }

        findViewById<RelativeLayout>(R.id.UI_Subscriber).setOnClickListener {
            showLoading()
            RetrofitManager.instance.getApiService().collectOrSubscribe(auditHomeBean.remack, "1", auditHomeBean.uniquekey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<AuditCommonHttpBean>() {
                    override fun onSuccess(model: AuditCommonHttpBean) {
                        if (httpErrMsg(model)) {
                            val popupView: BasePopupView = ConfirmPopupView(
                                this@InformationDescActivity,
                                "订阅成功", "", 0, {}, {}, false
                            )
                            XPopup.Builder(this@InformationDescActivity).asCustom(popupView)
                            popupView.show()

                            findViewById<ImageView>(R.id.UI_SubscriberIcon).setImageResource(
                                R.drawable.audit_subscribe_checked
                            )

                            // Same bookkeeping as the collect handler, applied to the subscriber
                            // flag.
                            auditHomeBean.subscriber = "1"
                        }
                    }

                    override fun onFinish() {
                        hideLoading()
                    }

                })
        }
    }

    /**
     * Filled in initView from the intent and read by both click handlers, which need it set before
     * any click.
     */
    lateinit var auditHomeBean: AuditHomeBean

    /**
     * Left empty: all content comes from the intent in initView.
     */
    override fun initData() {
    }

    override fun refreshData() {
    }
}
