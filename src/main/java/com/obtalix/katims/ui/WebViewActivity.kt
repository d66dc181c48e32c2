package com.obtalix.katims.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import com.obtalix.katims.R

/**
 * Shows one web page: extra "WebViewTitle" is the title, extra "WebViewUrl" the address.
 */
class WebViewActivity : BaseActivity() {

    private lateinit var webView: WebView

    override fun setLayout(): Int = R.layout.activity_web_view

    override fun isDark(): Boolean = true

    override fun setTitle(): String = intent.getStringExtra("WebViewTitle") ?: ""

    override fun initView() {
        webView = findViewById(R.id.UI_WebView)
        webView.settings.javaScriptEnabled = true
        // Links open inside this page rather than in a browser.
        webView.webViewClient = WebViewClient()
    }

    override fun initData() {
        webView.loadUrl(intent.getStringExtra("WebViewUrl") ?: "")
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
