/*
 * Hosts a KSDWebView for the help page with JavaScript turned on, and makes Back step through the
 * page history before it closes the screen.
 */
package com.obtalix.katims.ui.mine

import com.obtalix.katims.R
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.view.KSDWebView

/**
 * 帮助中心: shows the help page whose address comes in the extra "url".
 */
class HelpCenterActivity : BaseActivity() {

    private lateinit var webView: KSDWebView

    override fun setLayout(): Int = R.layout.activity_help_center

    override fun isDark(): Boolean = false

    override fun setTitle(): String = "帮助中心"

    override fun initView() {
        webView = findViewById(R.id.UI_WebView)
        webView.settings.javaScriptEnabled = true
    }

    override fun initData() {
        // This needs initView to have run first, because reading the lateinit webView before that
        // throws. A missing extra loads an empty address instead of null.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun refreshData() {
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
