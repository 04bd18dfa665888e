package flipboard.gui.search

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import flipboard.activities.SectionActivity
import flipboard.app.ApiServerRule
import flipboard.app.AppRunner
import flipboard.app.descendants
import flipboard.app.holdRequests
import flipboard.app.runUntil
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import flipboard.service.reloadConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Home → menu → Search, against the API server's stand-in: typeahead, result tabs, a result's section, recent searches, no results. */
@RunWith(AppRunner::class)
class SearchPhoneActivityTest {
    @get:Rule
    val stand = ApiServerRule()

    /** The stand-in answers the search for [query] only once the returned latch opens (a slow answer). */
    private fun holdSearch(query: String) = holdRequests(stand.server) { "&q=$query&" in it.requestURI.rawQuery.orEmpty() }

    @Test
    fun searchesTheServerOpensAResultAndKeepsTheQueryAmongRecentSearches() {
        // The served config (with its trending searches), as a start reads it.
        FlipboardManager.instance.watchFile("config.json").refresh()
        reloadConfig()
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java).setup().get()
        shadowOf(home).clickMenuItem(2)
        val search = Robolectric.buildActivity(SearchPhoneActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        fun shown() = descendants(search.findViewById(android.R.id.content)).filter { it is TextView && it !is EditText && it.isShown }.map { it as TextView }
        fun texts() = shown().map { it.text.toString() }
        val box = descendants(search.window.decorView).filterIsInstance<EditText>().single()
        fun submit(query: String) = box.run { setText(query); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }

        assertEquals(listOf("Trending searches", "Election results", "Heat wave"), texts())

        // Typed fast: the answer for "t" comes after the one for "trav" and is not shown.
        val slow = holdSearch("t")
        box.setText("t")
        box.setText("trav")
        runUntil { "Travel" in texts() }
        slow.countDown()
        runUntil { stand.server.requests().count { "sectionSearch" in it } == 2 }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("trav", "Travel"), texts())

        submit("travel")
        runUntil { "TOPICS" in texts() }
        assertTrue(texts().containsAll(listOf("TOP", "TOPICS", "MAGAZINES", "Topics", "Travel")))
        shown().first { it.text == "Travel" }.performClick()
        val opened = shadowOf(search).nextStartedActivity
        assertEquals(SectionActivity::class.java.name, opened.component?.className)
        assertEquals("flipboard/topic%2Ftravel", opened.getStringExtra("extra_section_id"))

        // Submitted again on a slow connection, then "qzxv": the answer for "travel" comes last and is not shown.
        val slowSubmit = holdSearch("travel")
        submit("travel")
        submit("qzxv")
        runUntil { "No results for \"qzxv\"" in texts() }
        slowSubmit.countDown()
        runUntil { stand.server.requests().count { "sectionSearch" in it } == 8 }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("No results for \"qzxv\""), texts())

        box.setText("")
        runUntil { "Recent searches" in texts() }
        assertEquals(listOf("Recent searches", "Clear", "qzxv", "travel", "Trending searches"), texts().take(5))
        shown().first { it.text == "Clear" }.performClick()
        runUntil { "travel" !in texts() }
        assertFalse("travel" in texts())
    }
}
