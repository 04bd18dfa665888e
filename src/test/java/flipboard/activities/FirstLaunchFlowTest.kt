package flipboard.activities

import flipboard.app.ApiServerRule
import flipboard.app.AppRunner
import flipboard.app.homeTitles
import flipboard.app.pickThreeTopics
import flipboard.app.runUntil
import flipboard.home.TabletTocActivity
import flipboard.service.FlipboardManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The topic picker's topics, through the first run, become the user's sections and home pages, followed on the server, and they outlive the process. */
@RunWith(AppRunner::class)
class FirstLaunchFlowTest {
    @get:Rule
    val stand = ApiServerRule()
    private val server get() = stand.server

    @Test
    fun pickedTopicsAreFollowedFetchedAndRestoredAtTheNextStart() {
        val manager = FlipboardManager.instance
        val (picker, picked) = pickThreeTopics()

        assertEquals(picked.toSet(), manager.user.getSections().map { it.title }.toSet())
        // The picks are followed on the server too.
        fun followedOnServer() = manager.flapClient.api.getFollows().blockingFirst().results.map { it.remoteid }.toSet()
        runUntil { followedOnServer().size == picked.size }
        assertEquals(manager.user.getSections().map { it.remoteId }.toSet(), followedOnServer())
        // The first run fetched the home feed and the first two sections (it goes on when one has items).
        val fetched = listOf(manager.user.homeSection()) + manager.user.getSections().take(2)
        runUntil { fetched.none { it.isFetching } }
        assertTrue(fetched.all { it.hasItems() })
        assertFalse(manager.isFirstLaunch())
        assertEquals(TabletTocActivity::class.java.name, shadowOf(picker).nextStartedActivity.component?.className)

        val followed = manager.user.getSections().map { it.remoteId }
        manager.initialize()
        assertEquals(followed, manager.user.getSections().map { it.remoteId })
        // The picks are the home screen's pages, in the first run's order.
        assertEquals(manager.user.getSections().map { it.title }, homeTitles())
    }
}
