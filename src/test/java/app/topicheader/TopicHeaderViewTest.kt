/*
 * Drives SectionActivity for a topic against ApiServer and checks the topic header's views and
 * buttons. Each test starts the app, serves a config with invites on or off and reloads it, and
 * signs in. It then adds the topic section to the user and launches the activity with a section
 * intent. The main looper is idled by hand, and runUntil polls the server, because the follower
 * count and follow changes arrive after the clicks that cause them.
 */
package app.topicheader

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.R
import app.cache.TestApp
import flipboard.app.AppRunner
import flipboard.app.goOnline
import flipboard.app.runUntil
import flipboard.model.TocSection
import flipboard.service.Section
import flipboard.service.User2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.ApiServer

/** A topic's screen has the topic header: tag, follower count from the server, buttons; it follows and unfollows the topic on the server, invites to it and goes back. */
@RunWith(AppRunner::class)
class TopicHeaderViewTest {
    /**
     * Created with the test instance, so each test gets a fresh server that the app already points
     * at before any test code runs. tearDown stops it afterwards.
     */
    private val server = ApiServer.start().also { it.pointAppAt() }

    @After
    fun tearDown() = server.stop()

    /** The app fetches the stand-in's config (with invites on or off) and reads it, as at a start. */
    private fun loadServedConfig(invites: Boolean) {
        // The bundled config is edited by plain text replacement. The change only takes effect if
        // the file contains exactly "enableInvites": true with that spacing.
        val served = javaClass.classLoader!!.getResource("server/static/config.json")!!.readText()
        server.putStaticFile("config.json", served.replace("\"enableInvites\": true", "\"enableInvites\": $invites").toByteArray())
        // The watched file is refreshed before reloadConfig runs, so the reload reads the edited
        // content.
        flipboard.service.FlipboardManager.instance.watchFile("config.json").refresh()
        flipboard.service.reloadConfig()
    }

    @Test
    fun headerShowsTheTopicFollowsAndUnfollowsItOnTheServerAndGoesBack() {
        val manager = TestApp.start()
        // With invites off, the header offers follow in place of invite.
        loadServedConfig(invites = false)
        val api = manager.flapClient.api
        val uid = api.loginWithEmail("jo@example.org", "secret123", true).blockingFirst().userid
        // Someone else (this install, before signing in) follows the topic.
        api.follow("flipboard/topic%2Fscience", "Science").blockingFirst()
        manager.user = User2(uid)
        // Asks the server, not local state, for the remote ids the signed-in user follows.
        fun followedOnServer() = api.getFollows().blockingFirst().results.map { it.remoteid }
        val topic = Section(TocSection().apply { remoteid = "flipboard/topic%2Fscience"; title = "Science"; feedType = "topic" })

        manager.user.addSection(topic)
        // The topic's screen shows the header above its feed.
        val intent = flipboard.activities.SectionActivity.createIntent(RuntimeEnvironment.getApplication(), topic.remoteId, "feed", null, null, false, null)
        val activity = Robolectric.buildActivity(flipboard.activities.SectionActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        val count = activity.findViewById<TextView>(R.id.topic_header_follower_count)
        // The follower count fills in after setup. The loop idles the main looper every 20 ms for
        // up to 5 seconds until the text appears; if it never does, the assert below fails on an
        // empty string.
        val end = System.currentTimeMillis() + 5000
        while (count.text.isEmpty() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertEquals("1 followers", count.text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.topic_header_tag).text.contains("Science"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.topic_header_invite_button).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.topic_header_personalize_button).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.topic_header_follow_button).visibility)

        fun followButton() = activity.findViewById<View>(R.id.topic_header_follow_button)
        // The follow control is a composite view, so the click goes to its inner follow_button.
        followButton().findViewById<View>(res.Id.follow_button).performClick()
        runUntil { followedOnServer() == listOf(topic.remoteId) }
        assertEquals(listOf(topic.remoteId), followedOnServer())
        ShadowLooper.idleMainLooper()
        // Once the server holds the follow and the looper has run the update, the flipper shows
        // child 1, the following state.
        assertEquals(1, followButton().findViewById<android.widget.ViewFlipper>(res.Id.following_button_flipper).displayedChild)

        followButton().findViewById<View>(res.Id.following_button).performClick()
        ShadowLooper.idleMainLooper()
        // Unfollowing asks for confirmation first. The dialog fragment is found by its tag, and
        // its positive button confirms.
        val confirm = activity.supportFragmentManager.findFragmentByTag("unfollow_confirmation") as androidx.fragment.app.DialogFragment
        (confirm.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        runUntil { followedOnServer().isEmpty() }
        assertEquals(emptyList<String>(), followedOnServer())

        activity.findViewById<View>(R.id.topic_header_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun inviteStartsTheShareIntentWithALinkToTheTopic() {
        goOnline()
        val manager = TestApp.start()
        loadServedConfig(invites = true)
        val info = manager.flapClient.api.loginWithEmail("ann@example.org", "secret123", true).blockingFirst()
        // The user also takes myServices from the login reply, which the first test does not set.
        manager.user = User2(info.userid).apply { myServices = info.myServices }
        val topic = Section(TocSection().apply { remoteid = "flipboard/topic%2Fscience"; title = "Science"; feedType = "topic" })
        manager.user.addSection(topic)
        val intent = flipboard.activities.SectionActivity.createIntent(RuntimeEnvironment.getApplication(), topic.remoteId, "feed", null, null, false, null)
        val activity = Robolectric.buildActivity(flipboard.activities.SectionActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.topic_header_invite_button).performClick()
        runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The started intent wraps the share intent in EXTRA_INTENT, so the ACTION_SEND intent is
        // taken out of it.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text must carry the topic title and the inviter's user id as query values.
        // The text itself is the failure message.
        assertTrue(text, text.contains("section_title=Science") && text.contains("from_user_id=${info.userid}"))
    }
}
