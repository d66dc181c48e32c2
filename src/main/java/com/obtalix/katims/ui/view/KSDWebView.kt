/*
 * Sets a default WebViewClient at construction, whether the view is inflated from XML or built in
 * code through the JvmOverloads constructors.
 */
package com.obtalix.katims.ui.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The app's WebView: links open inside it.
 */
class KSDWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    init {
        webViewClient = WebViewClient()
    }
}
