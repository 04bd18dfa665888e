package flipboard.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import flipboard.service.FlipboardManager
import flipboard.service.Section

/** Shows one item of a section: its page, read in the app. */
class DetailActivity : FlipboardActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val section = intent.getStringExtra(EXTRA_SECTION_ID)?.let { FlipboardManager.instance.user.findSection(it) ?: liveSection(it) }
        val item = intent.getStringExtra(EXTRA_ITEM_ID)?.let { section?.findItem(it) }
        val url = item?.sourceAMPURL ?: item?.sourceURL
        if (url == null) {
            finish()
            return
        }
        title = item?.title
        setContentView(WebView(this).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            loadUrl(url)
        })
    }

    /** The section a live section screen shows under [id]: one opened from a link, which the user does not follow. */
    private fun liveSection(id: String): Section? {
        var found: Section? = null
        forEachActivity(SectionActivity::class.java) { screen -> runCatching { screen.currentSection() }.getOrNull()?.takeIf { it.remoteId == id }?.let { found = it } }
        return found
    }

    companion object {
        const val EXTRA_ITEM_ID = "extra_current_item"
        const val EXTRA_SECTION_ID = "extra_section_id"
        const val EXTRA_SINGLE_PAGE = "extra_single_page"
        const val EXTRA_NAV_FROM = "extra_nav_from"
        const val EXTRA_OPEN_SOCIAL_CARD = "extra_open_social_card"
        const val EXTRA_FILTER = "flipboard_filter"
    }
}
