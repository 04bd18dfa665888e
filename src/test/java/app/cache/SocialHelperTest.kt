/*
 * Drives SocialHelper's like, flag, mute and share actions through the app's own code. It runs
 * against a local API server with a signed-in user and a themed activity. Server-side results are
 * read back through the section feed API, and local results through the item and the user. Like
 * and flag finish asynchronously, so waitFor polls a condition for up to five seconds while
 * draining the main looper. It fails the test if the condition never holds.
 */
package app.cache

import flipboard.app.AppRunner
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.dialog.MessageDialog
import com.flipboard.bottomsheet.commons.IntentPickerSheetView
import flipboard.activities.FlipboardActivity
import flipboard.activities.ShareActivity
import flipboard.model.FeedItem
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.ApiServer

/** The social actions of SocialHelper through the app's own code, against the API server's stand-in. */
@RunWith(AppRunner::class)
class SocialHelperTest {
    private lateinit var server: ApiServer
    private lateinit var manager: FlipboardManager
    private lateinit var activity: FlipboardActivity
    private val news = Section(TocSection().apply { remoteid = "flipboard/topic%2Fnews"; title = "News" })
    private val item = FeedItem().apply { id = "news-1"; socialId = "news-1"; sourceURL = "https://news.example.org/2024/bike-lanes" }

    @Before
    fun setUp() {
        manager = TestApp.start()
        server = ApiServer.start()
        server.pointAppAt()
        val info = manager.flapClient.api.loginWithEmail("jo@example.org", "secret123", true).blockingFirst()
        manager.user = User2(info.userid)
        // The activity is built after the login, so it starts with the signed-in user in place.
        activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        activity.setTheme(res.R.style.AppTheme)
    }

    @After
    fun tearDown() = server.stop()

    /** Waits (running the main looper) until [done] holds. */
    private fun waitFor(done: () -> Boolean) {
        // The deadline is five seconds ahead, and each round drains the main looper and then
        // sleeps 10 ms.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // The condition is checked once more, so a timeout fails here with an assertion error.
        assertTrue(done())
    }

    private fun likedOnServer(): Boolean =
        manager.flapClient.api.sectionFeed(news.remoteId, null, 20, false).blockingFirst().items!!.first { it.id == "news-1" }.isLiked

    @Test
    fun toggleLikeLikesAndThenTakesTheLikeBack() {
        // toggleLike is given a view that is attached under the activity's content.
        val itemView = View(activity).also { activity.findViewById<ViewGroup>(android.R.id.content).addView(it) }
        SocialHelper.toggleLike(activity, news, item, item, "feed", itemView)
        // All three must agree that the like landed: the server, the item's flag and its like
        // count, which goes from 0 to 1.
        waitFor { likedOnServer() && item.isLiked && item.commentary.getCountForType("likes") == 1 }

        // The item took the like, so the next tap takes it back.
        SocialHelper.toggleLike(activity, news, item, item, "feed", itemView)
        // The count goes back from 1 to 0, both on the server and on the item.
        waitFor { !likedOnServer() && !item.isLiked && item.commentary.getCountForType("likes") == 0 }
    }

    @Test
    fun flaggingAnItemHidesItAndReportsIt() {
        // The test subscribes before flagging, so the FLAGGED_ITEM status event is captured.
        val flagged = manager.user.statusEvents.events().test()
        // The flag dialog is a fragment tagged flag, which is found below after the pending
        // transactions run.
        SocialHelper.ReportHelper.showFlagItemDialog(activity, news, item, "feed", true, null, null)
        activity.supportFragmentManager.executePendingTransactions()
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.findFragmentByTag("flag") as MessageDialog
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The report reaches the server asynchronously, so the test waits until one targets
        // news-1.
        waitFor { server.reports().any { it["target"] == "news-1" } }
        // Flagging also hides the item for the user.
        assertEquals(listOf(item), manager.user.hiddenItems)
        assertEquals(User2.StatusType.FLAGGED_ITEM, flagged.values().first().type)
    }

    @Test
    fun mutingAnAuthorKeepsThemMutedOnce() {
        SocialHelper.muteAuthor("sam", "42", "Sam")
        // Muting the same author twice leaves one entry.
        SocialHelper.muteAuthor("sam", "42", "Sam")
        assertEquals("Sam", manager.user.mutedTargetAuthors.single().authorDisplayName)
        assertTrue("42" in manager.user.mutedAuthorIds)
    }

    @Test
    fun sharingOffersThePickerAndAWebAddressGoesToTheShareScreen() {
        SocialHelper.shareItem(activity, item, news, "feed")
        val layout = activity.bottomSheetLayout
        // The share picker is added as a child view of the activity's bottom-sheet layout.
        assertTrue((0 until layout.childCount).any { layout.getChildAt(it) is IntentPickerSheetView })
        // Sharing records a tap_share usage event, and it is the last one recorded.
        assertEquals("tap_share", TestApp.usageEvents().last().getString("event_action"))

        // A web address shared on its own starts ShareActivity with the address as EXTRA_TEXT.
        SocialHelper.shareUrl(activity, item.sourceURL!!, news, "feed")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, started.component!!.className)
        assertEquals(item.sourceURL, started.getStringExtra(Intent.EXTRA_TEXT))
    }
}
