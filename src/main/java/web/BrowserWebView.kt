package web

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * A web browser view: loads [url] (again whenever it changes) and reports each page it starts
 * and finishes, links followed included. [onWebViewCreated] gets the view once made.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun BrowserWebView(
    url: String,
    modifier: Modifier = Modifier.fillMaxSize(),
    onWebViewCreated: (WebView) -> Unit = {},
    onPageStarted: (String?) -> Unit = {},
    onPageFinished: (String?) -> Unit = {}
) {
    val started by rememberUpdatedState(onPageStarted)
    val finished by rememberUpdatedState(onPageFinished)
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun onPageStarted(view: WebView?, pageUrl: String?, favicon: Bitmap?) {
                        started(pageUrl)
                    }

                    override fun onPageFinished(view: WebView?, pageUrl: String?) {
                        finished(pageUrl)
                    }
                }
                onWebViewCreated(this)
            }
        },
        modifier = modifier,
        update = { webView ->
            // The tag holds the address last asked for, so following links inside the page does
            // not make the view load the typed address again.
            if (webView.tag != url) {
                webView.tag = url
                webView.loadUrl(url)
            }
        }
    )
}
