package flipboard.gui.search

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import flipboard.activities.SectionActivity
import flipboard.app.ApiServerRule
import flipboard.app.AppRunner
import flipboard.app.descendants
import flipboard.app.runUntil
import flipboard.gui.board.HomeCarouselActivity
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

    @Test
    fun searchesTheServerOpensAResultAndKeepsTheQueryAmongRecentSearches() {
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java).setup().get()
        shadowOf(home).clickMenuItem(2)
        val search = Robolectric.buildActivity(SearchPhoneActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        fun shown() = descendants(search.findViewById(android.R.id.content)).filter { it is TextView && it !is EditText && it.isShown }.map { it as TextView }
        fun texts() = shown().map { it.text.toString() }
        val box = descendants(search.window.decorView).filterIsInstance<EditText>().single()
        fun submit(query: String) = box.run { setText(query); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }

        box.setText("trav")
        runUntil { "Travel" in texts() }
        assertEquals(listOf("trav", "Travel"), texts())

        submit("travel")
        runUntil { "TOPICS" in texts() }
        assertTrue(texts().containsAll(listOf("TOP", "TOPICS", "MAGAZINES", "Topics", "Travel")))
        shown().first { it.text == "Travel" }.performClick()
        val opened = shadowOf(search).nextStartedActivity
        assertEquals(SectionActivity::class.java.name, opened.component?.className)
        assertEquals("flipboard/topic%2Ftravel", opened.getStringExtra("extra_section_id"))

        submit("qzxv")
        runUntil { "No results for \"qzxv\"" in texts() }
        assertEquals(listOf("No results for \"qzxv\""), texts())

        box.setText("")
        runUntil { "Recent searches" in texts() }
        assertEquals(listOf("Recent searches", "Clear", "qzxv", "travel"), texts())
        shown().first { it.text == "Clear" }.performClick()
        runUntil { "travel" !in texts() }
        assertFalse("travel" in texts())
    }
}
