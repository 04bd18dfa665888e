/*
 * Loads YouTube's embedded player page for the "youtube_video_id" extra into a web view that fills
 * the screen, with autoplay asked for; a missing id closes the screen at once.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/** Plays a YouTube video ("youtube_video_id") inside the app, in YouTube's embedded web player. */
class YouTubePlayerActivity : FlipboardActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoId = intent.getStringExtra("youtube_video_id")
        if (videoId == null) {
            finish()
            return
        }
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps the page's own navigations inside this view rather than
        // sending them to a browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl("https://www.youtube.com/embed/$videoId?autoplay=1")
    }
}
