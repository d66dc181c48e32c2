/*
 * Activity that opens the OpenUrl extra in a WebView under a title set from titleName. JavaScript
 * is on, file access is off and caching is disabled. Links load in the same view, and a progress
 * dialog shows while a page loads. A page's file request is parked in filePathCallback while a
 * picker runs under request code 10000. onActivityResult returns a file Uri, or null, through that
 * callback and then clears it.
 */
package com.obtalix.katims.serviceim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalix.katims.R;

import sdk.chat.common.util.file.UriPathUtils;

import java.io.File;

public class MoorWebCenter extends Activity {

    public WebView webView;
    public String url;
    public String titleName;
    public TextView titleView;
    public ImageView closeButton;
    /**
     * Raw ValueCallback so it can receive either a Uri[] or a single Uri, chosen by SDK level. It
     * is non-null only while a chooser is pending.
     */
    public ValueCallback filePathCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10000 matches the request code passed to startActivityForResult in onShowFileChooser;
        // results with other codes are ignored here.
        if (requestCode == 10000) {
            if (filePathCallback == null) {
                return;
            }
            Uri result = null;
            // A cancelled picker or missing data leaves result null, and null is sent back so the
            // WebView is not left waiting.
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (result == null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                return;
            }

            // The picked content Uri is resolved to a filesystem path; an empty path is answered
            // with null, just like a cancel.
            String path = UriPathUtils.getPath(this, result);
            if (TextUtils.isEmpty(path)) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                return;
            }
            Uri fileUri = Uri.fromFile(new File(path));
            // On Lollipop and later the callback gets a one-element Uri array; below that it gets
            // the single Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePathCallback.onReceiveValue(new Uri[]{fileUri});
            } else {
                filePathCallback.onReceiveValue(fileUri);
            }
            filePathCallback = null;
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_activity_moor_web_center);
        Intent intent = getIntent();
        url = intent.getStringExtra("OpenUrl");
        titleName = intent.getStringExtra("titleName");
        titleView = findViewById(R.id.titlebar_name);
        titleView.setText(titleName);
        closeButton = findViewById(R.id.titlebar_back);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        webView = this.findViewById(R.id.webView1);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView mWebView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A still-pending callback is answered with null before the new one replaces it,
                // so the earlier request is closed.
                if (getFilePathCallback(MoorWebCenter.this) != null) {
                    getFilePathCallback(MoorWebCenter.this).onReceiveValue(null);
                }
                setFilePathCallback(MoorWebCenter.this, filePathCallback);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                if (fileChooserParams == null
                        || fileChooserParams.getAcceptTypes() == null ||
                        fileChooserParams.getAcceptTypes().length <= 0 ||
                        "".equals(fileChooserParams.getAcceptTypes()[0])) {
                    intent.setType("*/*");
                } else {
                    intent.setType(fileChooserParams.getAcceptTypes()[0]);
                }

                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10000);
                return true;
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            // ProgressDialog.show displays the dialog as soon as this client is built, before the
            // first page starts.
            public Dialog progressDialog =
                    ProgressDialog.show(MoorWebCenter.this, null, getString(R.string.core_web_loading));

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.cancel();
            }

            // Each page start reshows the same dialog and makes it cancelable; onPageFinished
            // cancels it.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.show();
                progressDialog.setCancelable(true);
            }

            // Every navigation stays in this WebView: the address is stored in the activity's url
            // field and loaded here.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MoorWebCenter.this.url = url;
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);
    }

    /**
     * Back steps through WebView history while there is any; with none it finishes the activity
     * and still passes the key to the default handler.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static accessors reach the field through an explicit activity and are used by the chrome
     * client; setFilePathCallback returns the value it stored.
     */
    public static ValueCallback getFilePathCallback(MoorWebCenter activity) {
        return activity.filePathCallback;
    }

    public static ValueCallback setFilePathCallback(MoorWebCenter activity, ValueCallback filePathCallback) {
        activity.filePathCallback = filePathCallback;
        return filePathCallback;
    }
}
