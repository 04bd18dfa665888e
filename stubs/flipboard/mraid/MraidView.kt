// Stand-in for the MRAID ad SDK's view, which is not served: a plain view that loads an ad's HTML
// into a WebView with a small MRAID bridge. The page's `mraid.expand()`, `mraid.close()` and
// `mraid.open(url)` reach the view through a JavaScript interface ("mraidBridge"): expanding lays
// the ad over the whole screen and tells the expanded callback, closing (or collapse()) puts it back
// and tells the closed callback; open goes to the browser callback.
package flipboard.mraid

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.app.Activity
import android.webkit.JavascriptInterface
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
    private var expanded = false

    init {
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                if (!destroyed) onLoaded?.invoke()
            }
        }
        webView.addJavascriptInterface(Bridge(), "mraidBridge")
    }

    /** What the page's mraid object calls; the calls come on the WebView's thread and run on the main one. */
    private inner class Bridge {
        @JavascriptInterface fun expand() { post { this@MraidView.expand() } }
        @JavascriptInterface fun close() { post { collapse() } }
        @JavascriptInterface fun open(url: String) { post { onOpenBrowser?.invoke(url) } }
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
        webView.loadDataWithBaseURL(null, MRAID_JS + script, "text/html", "UTF-8", null)
    }

    /** Lays the ad over the whole screen (the activity's content) and tells the expanded callback. */
    fun expand() {
        val content = (context as? Activity)?.findViewById<ViewGroup>(android.R.id.content)
        if (expanded || destroyed || content == null) return
        expanded = true
        removeView(webView)
        content.addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        onExpanded?.invoke()
    }

    /** Puts an expanded ad back in its place and tells the closed callback. */
    fun collapse() {
        if (!expanded || destroyed) return
        expanded = false
        (webView.parent as? ViewGroup)?.removeView(webView)
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        onClosed?.invoke()
    }

    /** Stops the WebView and frees it; the view loads nothing afterwards. */
    fun destroy() {
        if (destroyed) return
        destroyed = true
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }

    private companion object {
        /** The page's mraid object, handing its calls to the bridge. */
        const val MRAID_JS = "<script>window.mraid={expand:function(){mraidBridge.expand()},close:function(){mraidBridge.close()}," +
            "open:function(u){mraidBridge.open(u)},getState:function(){return 'default'}};</script>"
    }
}
