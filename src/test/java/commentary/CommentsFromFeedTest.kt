/*
 * End-to-end tests of an item's comments, opened from a section feed against the ApiServer that
 * ApiServerRule supplies, in a 400 by 1400 dp configuration. The helpers read the UI across every
 * window: nodes gathers Compose semantics nodes and views gathers Android views, so the bottom
 * sheet and its dialogs are reachable. Every test user name ends in _c, so authors are the nodes
 * showing such a text, sorted top to bottom. Tests first post through the server as other users,
 * then open the feed as ann_c, and use settle to wait for each UI change.
 */
package commentary

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.lifecycle.ViewModelProvider
import com.flipboard.commentary.CommentaryViewModel
import flip.urlpicker.click
import flip.urlpicker.composeNodes
import flip.urlpicker.settle
import flip.urlpicker.texts
import flip.urlpicker.withText
import flipboard.activities.CommentsActivity
import flipboard.activities.SectionActivity
import flipboard.app.ApiServerRule
import flipboard.app.AppRunner
import flipboard.app.descendants
import flipboard.gui.section.ItemActionBar
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.Id

/** An item's comments, opened from its action bar on a section's feed, against the API stand-in. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class CommentsFromFeedTest {
    @get:Rule
    val stand = ApiServerRule()
    /**
     * Read through the rule each time, so it always names the current test's server.
     */
    private val server get() = stand.server
    private lateinit var activity: SectionActivity

    /** The action bar of news-1 as the feed shows it now (a mute refreshes the feed's rows). */
    private val bar get() = descendants(activity.window.decorView).filterIsInstance<ItemActionBar>().first { it.item?.id == "news-1" }

    /** Every window's Compose nodes (the sheet and its dialogs). */
    private fun nodes() = WindowManagerGlobal.getInstance().windowViews.flatMap { composeNodes(it) }

    private fun views() = WindowManagerGlobal.getInstance().windowViews.flatMap { descendants(it) }

    private fun authors() = nodes().filter { n -> n.texts().any { it.endsWith("_c") } }.sortedBy { it.boundsInRoot.top }

    /** The buttons of [author]'s comment: reply (or, on one's own, delete), then more. */
    private fun buttons(author: SemanticsNode) = nodes().filter {
        // A node counts as one of the author's buttons when it is clickable, starts to the right
        // of the name, and its top lies within the name's vertical span plus 20 px of slack.
        SemanticsActions.OnClick in it.config && it.boundsInRoot.left > author.boundsInRoot.right && it.boundsInRoot.top in author.boundsInRoot.top..author.boundsInRoot.bottom + 20
    }.sortedBy { it.boundsInRoot.left }

    private fun author(name: String) = authors().first { name in it.texts() }

    /**
     * Each named user signs up and posts on news-1 through the server before the feed opens, so
     * the sheet must show exactly others.size authors. The drawer preference is turned on first,
     * so tapping the count opens the bottom sheet. The returned ids follow the order of the names.
     */
    private fun openComments(others: List<String>): List<String> {
        val ids = others.map { name -> signUp("$name@example.org").also { server.post(it, "social/reply", "oid=news-1&text=Hi+from+$name") } }
        // commit writes the flag synchronously, before the feed is opened.
        AppPreferences.getPreferences().edit().putBoolean("pref_key_enable_venetia_comments_drawer", true).commit()
        activity = openFeedItem("ann_c@example.org", "news-1").first
        tapComments(ids.size)
        return ids
    }

    private fun tapComments(count: Int) {
        bar.findViewById<TextView>(Id.item_action_bar_social_text).performClick()
        settle { authors().size == count }
    }

    /**
     * single fails if the screen shows no EditText or more than one.
     */
    private fun type(text: String) = views().filterIsInstance<EditText>().single().append(text)

    @Test
    fun theFeedShowsAnItemsCommentCountFromTheServer() {
        // Three other users comment before gus_c opens the feed, so the bar's count text must read
        // 3.
        listOf("dee_c", "eve_c", "fay_c").forEach { name -> server.post(signUp("$name@example.org"), "social/reply", "oid=news-1&text=Hi") }
        val (_, bar) = openFeedItem("gus_c@example.org", "news-1")
        assertEquals("3 comments", bar.findViewById<TextView>(Id.item_action_bar_social_text).text.toString())
    }

    @Test
    fun aCommentAndAReplyWithAMentionArePostedAndAnEmptyOneIsNot() {
        openComments(listOf("bob_c", "cyd_c"))
        // No Post button is shown while the input is empty.
        assertFalse(nodes().any { "Post" in it.texts() })
        type("First!")
        nodes().withText("Post").click()
        settle { authors().size == 3 }

        // On someone else's comment the first button is reply.
        buttons(author("bob_c"))[0].click()
        type("Thanks @cyd")
        // Typing @cyd brings up a clickable cyd_c suggestion. Tapping it inserts the mention, and
        // settle lets the text update before posting.
        settle { nodes().any { "cyd_c" in it.texts() && SemanticsActions.OnClick in it.config } }
        nodes().first { "cyd_c" in it.texts() && SemanticsActions.OnClick in it.config }.click()
        settle()
        nodes().withText("Post").click()
        settle { authors().size == 4 }

        // bob_c, the reply under it (indented), cyd_c, then the new top-level comment.
        val shown = authors()
        assertEquals(listOf("bob_c", "ann_c", "cyd_c", "ann_c"), shown.map { it.texts().first() })
        assertTrue(shown[1].boundsInRoot.left > shown[0].boundsInRoot.left)
        val reply = views().filterIsInstance<TextView>().first { it !is EditText && it.text.startsWith("Thanks") }.text as Spanned
        // The mention becomes exactly one ClickableSpan in the posted reply's text.
        assertEquals(1, reply.getSpans(0, reply.length, ClickableSpan::class.java).size)
    }

    @Test
    fun ownCommentIsDeletedAndOthersAreMutedBlockedAndReported() {
        // Destructuring takes the ids of cyd_c and dee_c; the first id is skipped.
        val (_, cyd, dee) = openComments(listOf("bob_c", "cyd_c", "dee_c"))
        type("Mine")
        nodes().withText("Post").click()
        settle { authors().size == 4 }
        // On one's own comment the first button is delete, and the Delete option then confirms it.
        buttons(author("ann_c"))[0].click()
        settle { nodes().any { "Delete" in it.texts() } }
        nodes().withText("Delete").click()
        settle { authors().size == 3 }

        // The sheet's menu of a comment (its popup does not lay out under the test host): the same options and actions.
        val sheet = { activity.supportFragmentManager.findFragmentByTag("commentaryBottomSheet") as CommentaryComposeBottomSheet }
        // Runs an overflow action straight from the sheet's view model: it takes the current
        // thread, finds the author's comment by display name, and invokes the action of the option
        // with that title.
        fun menu(author: String, title: String) = runBlocking {
            val model = ViewModelProvider(sheet(), activity.defaultViewModelProviderFactory)[CommentaryViewModel::class.java]
            val comment = model.commentsThread.first().flattenComments().first { it.authorDisplayName == author }
            model.generateOverflowOptions(activity, false, comment).first { it.title == title }.action(comment)
        }
        menu("bob_c", "Mute")
        settle { authors().size == 2 }
        // The sheet is dismissed and reopened, so the two remaining authors show that the mute
        // outlasts the open sheet.
        sheet().dismiss()
        settle()
        tapComments(2)
        assertEquals(listOf("cyd_c", "dee_c"), authors().map { it.texts().first() })

        menu("cyd_c", "Block")
        val blocked = { FlipboardManager.instance.flapClient.api.getBlockedUsers("flipboard").blockingFirst().items.map { it.userID } }
        // The block is checked on the server's blocked-user list for that service.
        settle { blocked() == listOf(cyd) }
        assertEquals(listOf(cyd), blocked())
        menu("dee_c", "Report")
        // The Report option opens a dialog, and that dialog's Report button sends the report.
        settle { nodes().any { "Report" in it.texts() } }
        nodes().withText("Report").click()
        settle { server.reports().isNotEmpty() }
        // Each stored report records its kind and the reported user's id.
        assertEquals(listOf("reportComment" to dee), server.reports().map { it["kind"] to it["fuid"] })
    }

    @Test
    fun withTheDrawerFlagOffTheCommentsScreenShowsAndPostsTheThread() {
        signUp("bob_c@example.org").also { server.post(it, "social/reply", "oid=news-1&text=Hi") }
        val (feed, bar) = openFeedItem("ann_c@example.org", "news-1")
        // With the drawer preference left unset, tapping the count starts CommentsActivity
        // instead. Robolectric only records that start, so the recorded intent is taken from the
        // feed's shadow and the activity is launched by hand.
        bar.findViewById<TextView>(Id.item_action_bar_social_text).performClick()
        Robolectric.buildActivity(CommentsActivity::class.java, shadowOf(feed).nextStartedActivity).setup()
        settle { authors().size == 1 }
        type("Me too")
        nodes().withText("Post").click()
        settle { authors().size == 2 }
        assertEquals(listOf("bob_c", "ann_c"), authors().map { it.texts().first() })
    }
}
