/*
 * Shows a web page in a WebView, taking its address from the "webUrl" intent extra and closing at
 * once when that extra is missing. onCreate sets the layout first, then initView binds the views
 * and configures the WebView, and only after that is the URL loaded. mWebView is lateinit, so it
 * must be bound before that load. CustomWebViewClient shows the progress bar while a page loads
 * and keeps link navigation inside this WebView.
 */
package care.shp.common.ui.web

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import care.shp.R
import care.shp.common.base.activity.BaseActivity

class WebBrowserActivity : BaseActivity() {

    private lateinit var mWebView: WebView
    private lateinit var mProgressBar: ProgressBar
    private var webUrl: String? = null

    private inner class CustomWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            mProgressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            mProgressBar.visibility = View.VISIBLE
        }

        /**
         * Calling loadUrl and then returning true makes this WebView load the link itself instead
         * of passing it to another app.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {

            view?.loadUrl(request?.url.toString())

            return true
        }
    }

    private fun initView() {
        mWebView = findViewById(R.id.webview)
        mProgressBar = findViewById(R.id.progress_bar)
        // The listener returns true, so every long press is consumed here.
        mWebView.setOnLongClickListener { true }
        mWebView.setLongClickable(false)
        mWebView.setHapticFeedbackEnabled(false)

        val webSettings = mWebView.settings
        webSettings.apply {
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            // Pages are fetched from the network rather than from the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            setSupportZoom(true)
            builtInZoomControls = true
            // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
            displayZoomControls = false
            domStorageEnabled = true
            allowFileAccess = false
        }

        mWebView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        mWebView.isScrollbarFadingEnabled = true
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        mWebView.webChromeClient = WebChromeClient()
        mWebView.webViewClient = CustomWebViewClient()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_browser)

        initActionBar(false, title.toString())
        initView()

        webUrl = intent.getStringExtra("webUrl")
        if (webUrl != null) {
            // webUrl is a mutable property, so the null check above does not smart-cast it, and !!
            // is needed here.
            mWebView.loadUrl(webUrl!!)
        } else  {
            finish()
        }
    }
}
