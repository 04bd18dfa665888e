/*
 * Loads the app config under Robolectric in three cases: the shipped file merged with the block
 * for the device's idiom, a copy downloaded from the local API server replacing it, and an
 * unparseable download leaving it untouched. The last test checks which services the registry
 * keeps. Each test starts a server before it and stops it after, and only tests that call
 * pointAppAt send the app's requests there.
 */
package flipboard.service

import flipboard.app.AppRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import server.ApiServer

@RunWith(AppRunner::class)
class ConfigLoaderTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        server = ApiServer.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun readsTheShippedConfigWithThePhoneOverrides() {
        val config = reloadConfig()
        assertEquals(1, config.revision)
        // The shipped file overrides maxFavoritesCount for tablets only.
        assertEquals(10, config.maxFavoritesCount)
        assertEquals(listOf("video/mp4"), config.allowedVideoMimeTypes)
        assertTrue(config.disableConsentGDPR)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletsGetTheTabletOverrides() {
        // The sw600dp qualifier on this test makes idiom() report tablet, which selects 16 where
        // phones read 10.
        assertEquals("tablet", FlipboardManager.instance.idiom())
        assertEquals(16, reloadConfig().maxFavoritesCount)
    }

    @Test
    fun aNewCopyFromTheServerIsMergedAndReplacesTheConfig() {
        server.pointAppAt()
        server.putStaticFile(
            "config.json",
            """{"revision": 7, "maxFavoritesCount": 3, "showThanks": true,
               "idioms": {"phone": {"maxFavoritesCount": 5, "disableUserCommsApi": true}, "tablet": {"maxFavoritesCount": 9}}}""".toByteArray()
        )
        // The first watchFile call also fetches in the background; whichever fetch ends first saves it.
        FlipboardManager.instance.watchFile("config.json").refresh()
        // No tablet qualifier is set here, so the phone block applies: its 5 replaces the
        // top-level 3, and the tablet's 9 goes unused.
        val config = reloadConfig()
        assertEquals(7, config.revision)
        // Idiom keys win over top-level keys; other top-level keys stay.
        assertEquals(5, config.maxFavoritesCount)
        assertTrue(config.disableUserCommsApi)
        assertTrue(config.showThanks)
        // The shared configSetting must carry the same new revision as the reloaded config.
        assertEquals(config.revision, configSetting.revision)
    }

    @Test
    fun aBrokenCopyKeepsTheCurrentConfig() {
        server.pointAppAt()
        val before = reloadConfig().revision
        // The text cannot parse as JSON, and after the refresh the revision must equal the one
        // read before it.
        server.putStaticFile("config.json", "{ not json".toByteArray())
        FlipboardManager.instance.watchFile("config.json").refresh()
        assertEquals(before, reloadConfig().revision)
    }

    @Test
    fun servicesSkipGooglePlusAndFacebookAndMapDomains() {
        // Lookup by id must lack the two skipped services, and a domain lookup returns the id of
        // the service listed for that domain.
        val byId = ServiceRegistry.servicesById
        assertTrue("flipboard" in byId && "twitter" in byId)
        assertTrue("facebook" !in byId && "googleplus" !in byId)
        assertEquals("youtube", ServiceRegistry.servicesByDomain["youtu.be"]?.id)
    }
}
