/*
 * Checks FeedItem text builders: relative times, author lists, clickable author and web links, and
 * hashtag formatting, each read back as plain text or spans.
 */
package app.cache

import flipboard.app.AppRunner
import android.text.Spanned
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import model.AuthorItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class FeedTextTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun relativeTimesTruncateToTheirUnit() {
        // Times are in seconds. A future time reads "Just now", 90 s truncates to 1 minute, 3 h 59
        // min truncates to 3 hours, 36 h reads "Yesterday", and 50 h is 2 whole days in the short
        // form.
        val now = System.currentTimeMillis() / 1000
        assertEquals("Just now", (now + 60).formatRelativeTime(context).toString())
        assertEquals("1 minute ago", (now - 90).formatRelativeTime(context).toString())
        assertEquals("3 hours ago", (now - (3 * 3600 + 59 * 60)).formatRelativeTime(context).toString())
        assertEquals("Yesterday", (now - 36 * 3600).formatRelativeTime(context).toString())
        assertEquals("2d", (now - 50 * 3600).formatShortRelativeTime(context).toString())
    }

    @Test
    fun authorNamesNameTheFirstAndCountTheOthers() {
        fun authors(vararg names: String) = names.map { n -> AuthorItem().apply { name = n } }
        // An empty list gives null. Beyond two names, the first is named and the rest are counted,
        // so four names give "Ann and 3 others".
        assertNull(authors().formatAuthorNames(context))
        assertEquals("By Ann and Bo", authors("Ann", "Bo").formatAuthorNames(context).toString())
        assertEquals("By Ann and 3 others", authors("Ann", "Bo", "Cy", "Di").formatAuthorNames(context).toString())
    }

    @Test
    fun authorLinkAndWebAddressesBecomeSpans() {
        TestApp.start()
        val item = FeedItem().apply {
            authorDisplayName = "Jane"
            sectionLinks = listOf(FeedSectionLink().apply { remoteid = "user/1"; type = "author"; referringText = "Jane" })
        }
        val clicked = ArrayList<String>()
        val text = item.buildAuthorText(context, 0xFF0000FF.toInt()) { clicked.add(it.remoteId) } as Spanned
        assertEquals("By Jane", text.toString())
        val link = text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java).single()
        // The span starts at 3, just past "By ". Clicking it passes the section link's remote id
        // to the callback.
        assertEquals(3, text.getSpanStart(link))
        link.onClick(android.view.View(context))
        assertEquals(listOf("user/1"), clicked)

        // A bare web address becomes a UrlSpan whose url is the address as written, with no scheme
        // added.
        val web = "see news.example/a".applySectionLinks(null, 0) as Spanned
        assertEquals("news.example/a", web.getSpans(0, web.length, TextSpans.UrlSpan::class.java).single().url)
    }

    @Test
    fun tagGetsAHashPrefix() {
        TestApp.start()
        assertEquals("#science", "science".formatTag().toString())
        assertEquals("a #b", "a b".insertHashBefore("b").toString())
    }
}
