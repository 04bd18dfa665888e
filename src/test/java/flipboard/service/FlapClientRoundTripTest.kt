/*
 * Calls every group of FlapApi endpoints against a local ApiServer and checks the answers and
 * error codes that come back. setUp initializes FlipboardManager, then starts a server and points
 * the app at it, and tearDown stops that server, so each test talks to a server started for it.
 * signUp creates an account and makes it the current user, which the calls that need a signed-in
 * user depend on. Every call is made blocking with blockingFirst, so each assertion runs after its
 * answer has arrived.
 */
package flipboard.service

import flipboard.app.AppRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ApiServer

/** Each endpoint family of [FlapApi], through the app's own client, against the server's stand-in. */
@RunWith(AppRunner::class)
class FlapClientRoundTripTest {
    private lateinit var server: ApiServer
    private lateinit var fm: FlipboardManager
    /**
     * A getter rather than a stored value, so each use reads fm.flapClient as it is at that
     * moment.
     */
    private val api get() = fm.flapClient.api

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        fm = FlipboardManager.instance
        fm.initialize()
        server = ApiServer.start()
        server.pointAppAt()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun signUp(email: String): String {
        // Passing true is how these tests create an account; the calls that pass null sign in to
        // an account that already exists.
        val info = api.loginWithEmail(email, "secret123", true).blockingFirst()
        // The server's error message becomes the assertion message, so a failed sign-up shows its
        // reason.
        assertTrue(info.errormessage, info.success)
        // Makes the new account the current user for the calls that follow.
        fm.user = User2(info.userid)
        return info.userid
    }

    @Test
    fun accounts() {
        // An unused address checks as valid; once it is signed up, the same address is refused
        // with error code 3109.
        assertTrue(api.checkEmail("ana@example.org").blockingFirst().valid)
        val uid = signUp("ana@example.org")
        val taken = api.checkEmail("ana@example.org").blockingFirst()
        assertFalse(taken.valid)
        assertEquals(3109, taken.errorcode)
        // A wrong password gives 1102, while the right one returns the same user id that sign-up
        // returned.
        assertEquals(1102, api.loginWithEmail("ana@example.org", "wrong", null).blockingFirst().errorcode)
        assertEquals(uid, api.loginWithEmail("ana@example.org", "secret123", null).blockingFirst().userid)

        // The last argument of updateAccount becomes the username, which the next checks find
        // taken while another name stays available.
        val updated = api.updateAccount("Ana Lee", null, "Reads a lot", "ana_lee").blockingFirst()
        assertEquals("ana_lee", updated.username)
        assertFalse(api.checkUsernameAvailability("ana_lee").blockingFirst().available)
        assertTrue(api.checkUsernameAvailability("somebody_else").blockingFirst().available)

        // The username set above also works as a login name with the same password.
        assertEquals(uid, api.loginWithPassword("ana_lee", null, "secret123", null, "flipboard", null).blockingFirst().userid)

        // A magic link is requested and its token is read back from the server. The token signs in
        // only once: reusing it gives 1105.
        assertTrue(api.requestMagicLink("cy@example.org").blockingFirst().success)
        val token = server.magicLinkToken("cy@example.org")!!
        assertTrue(api.loginWithMagicLink("cy@example.org", token).blockingFirst().success)
        assertEquals(1105, api.loginWithMagicLink("cy@example.org", token).blockingFirst().errorcode)

        // A service login for an address with no account gives 1101 until createAccountWithService
        // makes one. After that, a login with a different token returns the same user id.
        assertEquals(1101, api.loginWithService("google", "tok", "Di", "di@example.org").blockingFirst().errorcode)
        val di = api.createAccountWithService("google", "tok", "Di", "di@example.org").blockingFirst().userid
        assertEquals(di, api.loginWithService("google", "tok2", "Di", "di@example.org").blockingFirst().userid)
    }

    @Test
    fun feedsAndFollows() {
        // A page size of 1 splits the topic into pages: the first page holds tech-1, and its
        // pageKey fetches the page holding tech-2.
        val feed = api.sectionFeed("flipboard/topic%2Ftechnology", null, 1, false).blockingFirst()
        assertEquals(listOf("tech-1"), feed.items!!.map { it.id })
        assertEquals(listOf("tech-2"), api.sectionFeed("flipboard/topic%2Ftechnology", feed.pageKey, 1, false).blockingFirst().items!!.map { it.id })
        // An unknown topic makes the call fail rather than return an empty feed, so runCatching is
        // there to capture the error.
        assertTrue(runCatching { api.sectionFeed("flipboard/topic%2Fnothing", null, null, false).blockingFirst() }.isFailure)

        // Follow and then unfollow: getFollows lists the followed topic's title, and it is empty
        // again once the topic is removed.
        assertTrue(api.follow("flipboard/topic%2Fscience", null).blockingFirst().success)
        assertEquals(listOf("Science"), api.getFollows().blockingFirst().results.map { it.title })
        api.unfollow("flipboard/topic%2Fscience").blockingFirst()
        assertTrue(api.getFollows().blockingFirst().results.isEmpty())
    }

    @Test
    fun relatedStoriesLocalTopicsAndAccountPrivacy() {
        // The related-stories body is streamed into FeedItems. The single result must be a group,
        // and none of its items may carry an id from the news topic.
        val groups = json.fromJsonStreaming(api.getRelatedStories("flipboard/topic%2Fnews").blockingFirst().byteStream(), flipboard.model.FeedItem::class.java).asSequence().toList()
        assertTrue(groups.single().isGroup)
        assertTrue(groups.single().items!!.isNotEmpty() && groups.single().items!!.none { it.id!!.startsWith("news-") })
        // Coordinates near a listed place return that place with defaultLocations false; a point
        // with no nearby place returns the defaults instead.
        val near = fm.flapClient.getService().getNearbyLocations(45.5, -122.6).blockingFirst()
        assertEquals(listOf("Portland") to false, near.results.map { it.title } to near.defaultLocations)
        assertTrue(fm.flapClient.getService().getNearbyLocations(0.0, 0.0).blockingFirst().defaultLocations)

        signUp("fay@example.org")
        fm.user.myServices = api.loginWithEmail("fay@example.org", "secret123", null).blockingFirst().myServices
        var unlocked = false
        // Only the second callback sets unlocked. The loop idles the main looper until it does,
        // for at most ten seconds.
        SocialCardTracker.setPrivateAccount(RuntimeEnvironment.getApplication(), true, {}, { unlocked = true }, {})
        val end = System.currentTimeMillis() + 10_000
        while (!unlocked && System.currentTimeMillis() < end) org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        // The change must show both on the local user and in the services list from a fresh login.
        assertTrue(fm.user.getAccount("flipboard")!!.userService.privateAccount)
        assertTrue(api.loginWithEmail("fay@example.org", "secret123", null).blockingFirst().myServices.single().privateAccount)
    }

    @Test
    fun magazinesAndFlips() {
        // Creating a magazine with no signed-in user gives 1100.
        assertEquals(1100, api.galleNex("Mine", null, "public").blockingFirst().errorcode)
        signUp("ed@example.org")
        val mag = api.galleNex("Bikes", "All about bikes", "public").blockingFirst().getMagazine()!!
        val other = api.galleNex("Comets", null, "private").blockingFirst().getMagazine()!!
        // The newest magazine is listed first; after moveMagazine with a null second argument,
        // Bikes comes first.
        assertEquals(listOf("Comets", "Bikes"), api.getMagazines().blockingFirst().magazines.map { it.title })
        api.moveMagazine(mag.magazineTarget, null).blockingFirst()
        assertEquals(listOf("Bikes", "Comets"), api.getMagazines().blockingFirst().magazines.map { it.title })

        // The flipped link becomes the magazine's only item. Its title is the one the server gives
        // the link, not the flip's text.
        val flip = api.composeFlip("Great news", "flipboard", "https://news.example.org/2024/bike-lanes", null, listOf(mag.magazineTarget), null).blockingFirst()
        assertTrue(flip.success)
        val items = api.sectionFeed(mag.remoteid!!, null, null, false).blockingFirst().items!!
        assertEquals(listOf(flip.result), items.map { it.id })
        assertEquals("City council approves new bike lanes", items[0].title)

        // The renamed magazine is found at index 1, which relies on the order set by the move
        // above.
        assertTrue(api.updateMagazine(other.magazineTarget, "public", "Comets!", null, true).blockingFirst().success)
        assertEquals("Comets!", api.getMagazines().blockingFirst().magazines[1].title)
    }

    @Test
    fun boards() {
        signUp("fay@example.org")
        val mag = api.galleNex("Space", null, "public").blockingFirst().getMagazine()!!
        // A board built on the science topic has that topic as its rootTopic, and getBoards lists
        // exactly its id.
        val board = api.createBoard(fm.user.uid, "flipboard/topic%2Fscience", listOf("flipboard/topic%2Fscience")).blockingFirst().results.single()
        assertEquals("flipboard/topic%2Fscience", board.rootTopic?.remoteid)
        assertEquals(listOf(board.boardId), fm.flapClient.getBoards().blockingFirst().results.map { it.boardId })

        // Adding a magazine at version v returns v + 1, for example 1 to 2. The stale request
        // after it is refused, and getBoardInfo still reports v + 1.
        val added = api.addMagazinesToBoard(board.boardId, listOf(mag.remoteid!!), board.version).blockingFirst()
        assertEquals(board.version + 1, added.results.single().version)
        // A change made on the old version is refused.
        assertEquals(1110, api.addMagazinesToBoard(board.boardId, listOf(mag.remoteid!!), board.version).blockingFirst().errorcode)
        assertEquals(board.version + 1, api.getBoardInfo(board.boardId).blockingFirst().results.single().version)
    }

    @Test
    fun likesBlocksAndReports() {
        // This account is created without becoming the current user; signUp then makes the user
        // who likes and blocks the current one.
        val other = api.loginWithEmail("gus@example.org", "secret123", true).blockingFirst().userid
        signUp("hal@example.org")
        api.like("sci-1", "flipboard/topic%2Fscience").blockingFirst()
        // A liked item comes back marked isLiked when its section is fetched again.
        assertTrue(api.sectionFeed("flipboard/topic%2Fscience", null, null, false).blockingFirst().items!!.first { it.id == "sci-1" }.isLiked)

        api.blockUsers(listOf(other), "flipboard").blockingFirst()
        assertEquals(listOf(other), api.getBlockedUsers("flipboard").blockingFirst().items.map { it.userID })
        // Sending updateBlockedUsers with the same list is expected to leave the blocked list
        // empty, as the next check shows.
        api.updateBlockedUsers(listOf(other), "flipboard").blockingFirst()
        assertTrue(api.getBlockedUsers("flipboard").blockingFirst().items.isEmpty())

        // The fuid field of the report the server recorded must be the reported user's id.
        assertTrue(api.reportUser(other, "flipboard/user%2F$other").blockingFirst().success)
        assertEquals(other, server.reports().last()["fuid"])
    }

    @Test
    fun commentVotes() {
        signUp("ida@example.org")
        // Voting on a comment id the server does not have gives 1150.
        assertEquals(1150, api.voteComment("c-none", "up").blockingFirst().errorcode)
    }

    @Test
    fun dataFilesComeFromTheServer() {
        // The server is given a new services.json. The handle from watchFile downloads it on
        // refresh, and readBytes returns the bytes that were saved.
        server.putStaticFile("services.json", """{"services": [{"id": "mastodon"}]}""".toByteArray())
        val file = fm.watchFile("services.json")
        // The first watchFile call also fetches in the background; whichever fetch ends first saves it.
        file.refresh()
        assertEquals("""{"services": [{"id": "mastodon"}]}""", String(file.readBytes()!!))
        // An unchanged copy is not saved again.
        assertFalse(file.refresh())
    }

    @Test
    fun userComms() {
        signUp("jan@example.org")
        // A local helper that sends a GET through the app's own HTTP client and returns the body
        // text.
        fun get(path: String) = fm.flapClient.httpClient.newCall(okhttp3.Request.Builder().url(server.baseUrl + path).build()).execute().body!!.string()
        assertTrue(get("/v1/users/userComms/{uid}").contains("welcome_edu"))
        // Posting a dismiss action for welcome_edu removes it from the list, while fetching it by
        // id still returns its content.
        val form = okhttp3.FormBody.Builder().add("id", "welcome_edu").add("action", "dismiss").build()
        fm.flapClient.httpClient.newCall(okhttp3.Request.Builder().url(server.baseUrl + "/v1/users/userCommAction/{uid}").post(form).build()).execute().close()
        assertFalse(get("/v1/users/userComms/{uid}").contains("welcome_edu"))
        assertTrue(get("/v1/users/userComm/{uid}?id=welcome_edu").contains("Swipe up"))
    }
}
