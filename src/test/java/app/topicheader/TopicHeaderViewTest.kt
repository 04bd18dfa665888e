package app.topicheader

import android.view.View
import android.widget.TextView
import app.R
import app.cache.TestApp
import flipboard.activities.FlipboardActivity
import flipboard.app.AppRunner
import flipboard.model.TocSection
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.service.User2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import server.ApiServer

/** The topic header binds a topic (tag, follower count from the server, buttons), follows it and goes back. */
@RunWith(AppRunner::class)
class TopicHeaderViewTest {
    private val server = ApiServer.start().also { it.pointAppAt() }

    @After
    fun tearDown() = server.stop()

    @Test
    fun headerShowsTheTopicFollowsItAndGoesBack() {
        val manager = TestApp.start()
        val api = manager.flapClient.api
        manager.user = User2(api.loginWithEmail("jo@example.org", "secret123", true).blockingFirst().userid)
        api.follow("flipboard/topic%2Fscience", "Science").blockingFirst()
        val topic = Section(TocSection().apply { remoteid = "flipboard/topic%2Fscience"; title = "Science"; feedType = "topic" })

        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        val header = TopicHeaderView(activity)
        activity.setContentView(header)
        header.setItem(topic, null, "feed", null, null, null)
        SectionFetcher.fetch(topic, true, false)

        val count = header.findViewById<TextView>(R.id.topic_header_follower_count)
        val end = System.currentTimeMillis() + 5000
        while (count.text.isEmpty() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertEquals("1 followers", count.text.toString())
        assertTrue(header.findViewById<TextView>(R.id.topic_header_tag).text.contains("Science"))
        assertEquals(View.GONE, header.findViewById<View>(R.id.topic_header_invite_button).visibility)
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.topic_header_personalize_button).visibility)
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.topic_header_follow_button).visibility)

        header.findViewById<View>(R.id.topic_header_follow_button).findViewById<View>(res.Id.follow_button).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(manager.user.findSection(topic.remoteId)!!.isFollowed)

        header.findViewById<View>(R.id.topic_header_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
