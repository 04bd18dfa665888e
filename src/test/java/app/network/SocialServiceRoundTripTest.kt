/*
 * Exercises SocialService end to end against ApiServer. setUp starts the server and points the app
 * at it. It then builds the service through ApiServiceFactory with the manager's flap interceptor
 * and a kotlinx JSON converter, logs in and sets the current user. Each test calls the suspend
 * endpoints inside runBlocking and checks both the replies and the server's resulting state,
 * sometimes through the manager's older flapClient API. tearDown stops the server after every
 * test, so each test begins with a fresh one.
 */
package app.network

import flipboard.app.AppRunner
import de.ApiResponse
import flipboard.service.FlapConfig
import flipboard.service.FlipboardManager
import flipboard.service.User2
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import n6.FlapConfigProvider
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import server.ApiServer

/** Each endpoint family of [SocialService], built by [ApiServiceFactory], against the server's stand-in. */
@RunWith(AppRunner::class)
class SocialServiceRoundTripTest {
    private lateinit var server: ApiServer
    private lateinit var service: SocialService
    private lateinit var fm: FlipboardManager

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        fm = FlipboardManager.instance
        fm.initialize()
        server = ApiServer.start()
        server.pointAppAt()
        // ignoreUnknownKeys lets replies carry fields the app's models don't declare without
        // failing the decoding.
        val json = Json { ignoreUnknownKeys = true }
        service = ApiServiceFactory().createService(
            OkHttpClient(),
            object : FlapConfigProvider {
                override val debug = false
                // A getter, so the base URL is read from FlapConfig on each access rather than
                // captured when the service is built.
                override val baseUrl get() = FlapConfig.baseUrl()
            },
            fm.flapClient.interceptor,
            Interceptor { it.proceed(it.request()) },
            setOf(json.asConverterFactory("application/json".toMediaType()))
        )!!
        // blockingFirst waits for the login reply, whose userid becomes fm.user so the service's
        // later requests carry a signed-in user.
        val info = fm.flapClient.api.loginWithEmail("jo@example.org", "secret123", true).blockingFirst()
        fm.user = User2(info.userid)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun comments() = runBlocking {
        val posted = service.reply("news-1", "Finally, safer streets", emptyList(), null, false)
        assertTrue((posted as ApiResponse.Success).value.success)
        // A hurtful comment needs force.
        val warned = service.reply("news-1", "What a stupid plan", emptyList(), null, false) as ApiResponse.Success
        assertEquals(1108, warned.value.errorcode)
        service.reply("news-1", "What a stupid plan", emptyList(), null, true)

        val thread = service.getCommentary(listOf("news-1"), false).body()!!.items.single()
        assertEquals(2, thread.commentCount)
        val first = thread.commentary!!.first()
        assertEquals("Finally, safer streets", first.text)

        assertTrue(service.removeReply("news-1", first.id).body()!!.success)
        assertEquals(1, service.getCommentary(listOf("news-1"), false).body()!!.items.single().commentCount)

        // The section id is passed URL-encoded. flagItem's reply is nullable, hence the !! before
        // body.
        assertTrue(service.flagItem("news-1", "flipboard/topic%2Fnews", null, "reportComment", "c1", null)!!.body()!!.success)
        // The server keeps every report it receives, and the last one must target the flagged
        // comment id c1.
        assertEquals("c1", server.reports().last()["target"])
    }

    @Test
    fun blocksHideTheirComments() = runBlocking {
        // A second user posts the comment, then the first user logs back in, so the comment is
        // someone else's from the current user's view.
        val other = fm.flapClient.api.loginWithEmail("kim@example.org", "secret123", true).blockingFirst().userid
        fm.user = User2(other)
        service.reply("sci-1", "Clear skies please", emptyList(), null, false)
        val me = fm.flapClient.api.loginWithEmail("jo@example.org", "secret123", null).blockingFirst().userid
        fm.user = User2(me)
        // Blocking the comment's author must drop the visible count from 1 to 0 for the current
        // user.
        assertEquals(1, service.getCommentary(listOf("sci-1"), false).body()!!.items.single().commentCount)
        assertTrue(service.blockUsers(listOf(other), "flipboard").body()!!.success)
        assertEquals(0, service.getCommentary(listOf("sci-1"), false).body()!!.items.single().commentCount)
    }

    @Test
    fun imagesAndFlips() = runBlocking {
        // reserveUrl hands back a URL, and uploadImage echoes that same URL. A plain GET on it
        // through the manager's HTTP client must return exactly the uploaded bytes.
        val reserved = (service.reserveUrl() as ApiResponse.Success).value.result!!
        val uploaded = service.uploadImage(4, 3, reserved, byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType()))
        assertEquals(reserved, (uploaded as ApiResponse.Success).value.result)
        val served = fm.flapClient.httpClient.newCall(okhttp3.Request.Builder().url(reserved).build()).execute()
        assertEquals(listOf<Byte>(1, 2, 3), served.body!!.bytes().toList())

        // The magazine returned here is the flip's target. After compose, that magazine's feed
        // must hold exactly the new item's id.
        val mag = fm.flapClient.api.galleNex("Reads", null, "public").blockingFirst().getMagazine()!!
        val flip = service.compose("Look", "flipboard", "https://tech.example.org/maps-editors", null, listOf(mag.magazineTarget), null)
        assertTrue((flip as ApiResponse.Success).value.success)
        assertEquals(listOf(flip.value.result), fm.flapClient.api.sectionFeed(mag.remoteid!!, null, null, false).blockingFirst().items!!.map { it.id })
    }

    @Test
    fun lookUpsAndSearch() = runBlocking {
        // Resolving a known URL returns its creator and a references map keyed by that id. An
        // unknown URL still succeeds, but with a null creator.
        val found = service.resolveFlipUrl("https://science.example.org/comet") as ApiResponse.Success
        assertEquals("sci-1", found.value.creator!!.userId)
        assertTrue(found.value.references!!.containsKey("sci-1"))
        assertEquals(null, (service.resolveFlipUrl("https://nowhere.example.org/") as ApiResponse.Success).value.creator)

        // searchSections filters by category. A topic search for tech yields one stream with the
        // single title Technology, and a profile search for jo yields a non-empty profile stream.
        val topics = service.searchSections("tech", "topic").body()!!.stream!!.single()
        assertEquals(listOf("Technology"), topics.searchResultItems!!.map { it.title })
        val people = service.searchSections("jo", "profile").body()!!.stream!!.single()
        assertEquals("profile", people.category)
        assertFalse(people.searchResultItems.isNullOrEmpty())
    }

    @Test
    fun failuresComeBackAsErrors() = runBlocking {
        server.stop()
        // With the server stopped, the call must come back as a non-success ApiResponse instead of
        // throwing out of runBlocking.
        assertFalse(service.reserveUrl().isSuccess)
    }
}
