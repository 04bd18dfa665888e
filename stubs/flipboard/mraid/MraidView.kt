// Stand-in for the MRAID ad SDK's view, which is not served: the app has no ad server, so no
// MRAID ad ever comes. This plain view loads an ad's HTML into a WebView and reports only that the
// page has loaded; it runs no MRAID bridge, so expand, close and the native features never fire.
package flipboard.mraid

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

/** A view that shows an MRAID ad's script in a WebView. */
class MraidView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** The native features an ad may ask for. */
    enum class Feature { TEL, SMS }

    private val webView = WebView(context)
    private var userAgentFormatter: ((String) -> String)? = null
    private var supportedFeatures: Set<Feature> = emptySet()
    private var onOpenBrowser: ((String) -> Unit)? = null
    private var onCallTel: ((String) -> Unit)? = null
    private var onSendSms: ((String) -> Unit)? = null
    private var onPlayVideo: ((String) -> Unit)? = null
    private var onLoaded: (() -> Unit)? = null
    private var onExpanded: (() -> Unit)? = null
    private var onClosed: (() -> Unit)? = null
    private var destroyed = false

    init {
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                if (!destroyed) onLoaded?.invoke()
            }
        }
    }

    /** The WebView the ad is drawn in. */
    fun getWebView(): WebView = webView

    /** Sets how the WebView's default user agent is turned into the one the ad sees. */
    fun setUserAgentFormatter(formatter: (String) -> String) {
        userAgentFormatter = formatter
    }

    fun setSupportedFeatures(features: Set<Feature>) {
        supportedFeatures = features
    }

    fun setMraidNativeFeatureOpenBrowser(callback: (String) -> Unit) {
        onOpenBrowser = callback
    }

    fun setMraidNativeFeatureCallTel(callback: (String) -> Unit) {
        onCallTel = callback
    }

    fun setMraidNativeFeatureSendSms(callback: (String) -> Unit) {
        onSendSms = callback
    }

    fun setMraidNativeFeaturePlayVideo(callback: (String) -> Unit) {
        onPlayVideo = callback
    }

    /** [callback] runs when the ad's page has finished loading. */
    fun setMraidViewLoaded(callback: () -> Unit) {
        onLoaded = callback
    }

    fun setMraidViewExpanded(callback: () -> Unit) {
        onExpanded = callback
    }

    fun setMraidViewClosed(callback: () -> Unit) {
        onClosed = callback
    }

    /** Loads [script] (the ad's HTML) into the WebView; [preembedded] ads need no extra script here. */
    @SuppressLint("SetJavaScriptEnabled")
    fun loadScript(script: String, preembedded: Boolean) {
        if (destroyed) return
        webView.settings.javaScriptEnabled = true
        userAgentFormatter?.let { webView.settings.userAgentString = it(webView.settings.userAgentString ?: "") }
        webView.loadDataWithBaseURL(null, script, "text/html", "UTF-8", null)
    }

    /** Nothing is ever expanded, so there is nothing to collapse. */
    fun collapse() {}

    /** Stops the WebView and frees it; the view loads nothing afterwards. */
    fun destroy() {
        if (destroyed) return
        destroyed = true
        removeView(webView)
        webView.destroy()
    }
}
