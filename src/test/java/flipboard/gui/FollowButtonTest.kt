/*
 * Drives a FollowButton against the ApiServerRule's server. Setting a section flips the
 * ViewFlipper between child 0 (not followed) and child 1 (followed), and a tap follows the
 * section. The follow finishes off the main thread, so each test polls while idling the main
 * looper until the flipper and the server's request log show the result. It then reads the follows
 * back from the server through the app's API client.
 */
package flipboard.gui

import flipboard.app.ApiServerRule
import flipboard.app.AppRunner
import android.os.Looper
import android.widget.ViewFlipper
import flipboard.activities.FlipboardActivity
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The follow button shows whether its section is followed, and a tap follows it on the server. */
@RunWith(AppRunner::class)
class FollowButtonTest {
    @get:Rule
    val stand = ApiServerRule()
    /**
     * A getter, so each use reads the server the rule holds for the running test.
     */
    private val server get() = stand.server

    /** A follow button on a screen of its own. */
    private fun followButton(): FollowButton {
        // setup takes the activity through create, start and resume, so the button sits on a
        // resumed screen.
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        return FollowButton(activity).also { activity.setContentView(it) }
    }

    @Test
    fun showsTheFollowStateAndFollowsOnATap() {
        val button = followButton()
        val flipper = button.findViewById<ViewFlipper>(res.Id.following_button_flipper)

        val followed = Section(TocSection().apply { remoteid = "a" }).apply { isFollowed = true }
        button.setSection(followed)
        assertEquals(1, flipper.displayedChild)

        val other = Section(TocSection().apply { remoteid = "b"; title = "Bikes" })
        button.setSection(other)
        assertEquals(0, flipper.displayedChild)

        // The button listens for follow changes from a background thread: let that start first.
        Thread.sleep(300)
        button.findViewById<android.view.View>(res.Id.follow_button).performClick()
        val deadline = System.currentTimeMillis() + 5000
        // Polls in 20-millisecond steps for at most 5 seconds; idling the main looper runs the UI
        // updates posted from the background follow.
        while (flipper.displayedChild != 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(other.isFollowed)
        assertEquals(other, FlipboardManager.instance.user.findSection("b"))
        assertEquals(1, flipper.displayedChild)
        // After the local state is checked, this waits until the server has logged the follow POST
        // before asking the server for its follows.
        flipboard.app.runUntil { server.requests().any { it.startsWith("POST /v1/users/follow/") } }
        assertEquals(listOf("b"), FlipboardManager.instance.flapClient.api.getFollows().blockingFirst().results.map { it.remoteid })
    }

    @Test
    fun aRequiredSectionIsFollowedByAUserWithFewSections() {
        val button = followButton()
        val flipper = button.findViewById<ViewFlipper>(res.Id.following_button_flipper)
        // Precondition for this case: the current user starts with at most two sections.
        assertTrue(FlipboardManager.instance.user.getSections().size <= 2)
        button.setSection(Section(TocSection().apply { remoteid = "c"; title = "Cars"; required = true }))

        Thread.sleep(300) // as above: the follow-change listener starts first
        button.findViewById<android.view.View>(res.Id.follow_button).performClick()
        flipboard.app.runUntil { flipper.displayedChild == 1 && server.requests().any { it.startsWith("POST /v1/users/follow/") } }
        assertEquals(1, flipper.displayedChild)
        assertEquals(listOf("c"), FlipboardManager.instance.flapClient.api.getFollows().blockingFirst().results.map { it.remoteid })
    }
}
