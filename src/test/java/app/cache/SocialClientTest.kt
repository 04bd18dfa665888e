/*
 * Runs the social client's network calls against a local API server with a signed-in user. The
 * calls are liking and unliking, hiding and unhiding an item in a section feed, reporting a
 * comment, building a share link and sharing. Before each test the app starts, the server starts
 * and the app is pointed at it. An email login through the API then supplies the user id for a new
 * User2. Callback-style calls go through answer(), which turns the callback into a Result, and
 * Rx-style calls are read with blockingFirst.
 */
package app.cache

import flipboard.app.AppRunner
import flipboard.model.FeedItem
import flipboard.model.TocSection
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import server.ApiServer

/** The social actions' client calls against the API server's stand-in. */
@RunWith(AppRunner::class)
class SocialClientTest {
    private lateinit var server: ApiServer
    private lateinit var manager: FlipboardManager
    private val news = Section(TocSection().apply { remoteid = "flipboard/topic%2Fnews"; title = "News" })
    private val item = FeedItem().apply { id = "news-1"; socialId = "news-1"; sourceURL = "https://news.example.org/2024/bike-lanes" }

    @Before
    fun setUp() {
        manager = TestApp.start()
        server = ApiServer.start()
        server.pointAppAt()
        // Logging in through the API means the server knows this user before any social call is
        // made.
        val info = manager.flapClient.api.loginWithEmail("jo@example.org", "secret123", true).blockingFirst()
        manager.user = User2(info.userid)
    }

    @After
    fun tearDown() = server.stop()

    /** Runs [call] and waits (on the main looper) for the answer it hands to its callback. */
    private fun answer(call: (FlapClient.FlipboardCallback<Map<String, Any>>) -> Unit): Result<Map<String, Any>> {
        // This is set by whichever callback fires, and null means no answer has come yet.
        var result: Result<Map<String, Any>>? = null
        call(object : FlapClient.FlipboardCallback<Map<String, Any>> {
            override fun onSuccess(answer: Map<String, Any>) { result = Result.success(answer) }
            override fun onError(message: String) { result = Result.failure(IllegalStateException(message)) }
        })
        // The wait lasts at most five seconds. Each round drains the main looper, where the
        // callback can be delivered, then sleeps 10 ms.
        val end = System.currentTimeMillis() + 5000
        while (result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // If no answer came within the limit, the !! throws and the test fails.
        return result!!
    }

    @Test
    fun likeIsPostedAndTakenBack() {
        val liked = answer { manager.socialClient.like(manager.user, true, news, item, it) }.getOrThrow()
        // The server answers a like with the string "1" as the result.
        assertEquals("1", liked["result"])

        // Here the unlike goes straight through the client's Rx call. The false argument asks for
        // the unlike, as the result "0" and the unlike event confirm.
        val unliked = manager.flapClient.likeItem(item, item, news, "news-1", false, "feed", false, null).blockingFirst()
        assertTrue(unliked.success)
        assertEquals("0", unliked.result)
        // The unlike also records a usage event, and it is the last one recorded.
        assertEquals("unlike", TestApp.usageEvents().last().getString("event_action"))
    }

    @Test
    fun hiddenItemLeavesTheUsersFeedUntilShownAgain() {
        // This reads the section feed from the server, up to 20 items, so the check does not
        // depend on local state.
        fun feedIds() = manager.flapClient.api.sectionFeed(news.remoteId, null, 20, false).blockingFirst().items!!.map { it.id }
        assertTrue("news-1" in feedIds())

        answer { SectionFeedHelper.hideItem(news, item, it) }.getOrThrow()
        assertFalse("news-1" in feedIds())
        // Hiding also puts the item in the user's hidden list.
        assertEquals(listOf(item), manager.user.hiddenItems)

        answer { SectionFeedHelper.unhideItem(news, item, it) }.getOrThrow()
        assertTrue("news-1" in feedIds())
    }

    @Test
    fun reportedCommentReachesTheServer() {
        val answer = manager.flapClient.reportComment(news, item, "c9", "42", "reportComment").blockingFirst()
        assertTrue(answer.success)
        // single() requires that the server holds exactly one report.
        val report = server.reports().single()
        assertEquals("c9", report["target"])
        assertEquals("reportComment", report["kind"])
    }

    @Test
    fun sectionShareLinkLeadsBackToTheSection() {
        val (url, shortUrl) = manager.flapClient.getShareUrl(manager.context, news.remoteId, news.title, null, false, null).blockingFirst()
        // The server returns the same address for the full link and the short link.
        assertEquals(url, shortUrl)
        assertTrue(url.startsWith(server.baseUrl + "/s/"))
    }

    @Test
    fun shareOnTheItemsServiceNeedsASignedInUser() {
        assertEquals("1", answer { manager.socialClient.share(manager.user, news, item, it) }.getOrThrow()["result"])
        // Switching to user id 0 makes the same share call fail with the message "Not signed in".
        manager.user = User2("0")
        assertEquals("Not signed in", answer { manager.socialClient.share(manager.user, news, item, it) }.exceptionOrNull()?.message)
    }
}
