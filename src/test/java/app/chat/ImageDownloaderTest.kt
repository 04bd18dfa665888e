/*
 * Runs ImageDownloader against the server's image store and its log of statuses. imageStatuses
 * lists the HTTP status each request for an image got, so the tests can tell a full download (200)
 * from a revalidation (304) or a miss (404). The cache entry, read back through imageCacheDao,
 * holds the success flag, ETag and timestamp these cases depend on.
 */
package app.chat

import flipboard.app.AppRunner
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Avatar and UI image downloads, revalidated with the cached ETag. */
@RunWith(AppRunner::class)
class ImageDownloaderTest {
    /**
     * A var so a test can replace the fixture with one built for another refresh interval.
     */
    private var f = ChatFixture()

    @After
    fun tearDown() = f.close()

    /**
     * A new message on each call, whose author id matches the image key the server serves.
     */
    private fun agentMessage() =
        f.wire(UserTextMessage("m-1", "c-1", 1L, Author2("agent7", "Sam", Author2.Role.AGENT, "")))

    @Test
    fun anAvatarIsDownloadedOnceThenRevalidatedWithItsEtag() {
        val png = byteArrayOf(1, 2, 3)
        f.server.putImage("agent7", png)
        val first = agentMessage()

        ImageDownloader.downloadAvatarImage(f.platform, f.domain.appConfig, first)

        assertEquals(Message.AvatarImageDownloadState.AVATAR_IMAGE_DOWNLOADED, first.avatarImageDownloadState)
        assertArrayEquals(png, File(first.author.localAvatarPath).readBytes())
        val entry = f.platform.imageCacheDao.get(f.server.imageUrl("agent7"))!!
        assertTrue(entry.success && entry.etag.isNotEmpty())

        // Within the refresh interval the held copy is confirmed (304), not downloaded again.
        val second = agentMessage()
        // The second message starts with the first download's file, as a held copy that can be
        // revalidated.
        second.author.localAvatarPath = first.author.localAvatarPath
        ImageDownloader.downloadAvatarImage(f.platform, f.domain.appConfig, second)
        assertEquals(Message.AvatarImageDownloadState.AVATAR_IMAGE_DOWNLOADED, second.avatarImageDownloadState)
        assertEquals(first.author.localAvatarPath, second.author.localAvatarPath)
        assertEquals(listOf(200, 304), f.server.imageStatuses("agent7"))
    }

    @Test
    fun aStaleEntryIsRevalidatedAndTouched() {
        f.close()
        // The first fixture is closed before the swap so its server is stopped; -1 makes the
        // stored entry stale at once.
        f = ChatFixture(avatarRefreshInterval = -1)
        f.server.putImage("agent7", byteArrayOf(9))
        ImageDownloader.downloadAvatarImage(f.platform, f.domain.appConfig, agentMessage())
        val before = f.platform.imageCacheDao.get(f.server.imageUrl("agent7"))!!.timestamp
        // A short pause so the refreshed timestamp can differ from the first one.
        Thread.sleep(5)

        ImageDownloader.downloadAvatarImage(f.platform, f.domain.appConfig, agentMessage())

        assertEquals(listOf(200, 304), f.server.imageStatuses("agent7"))
        assertTrue(f.platform.imageCacheDao.get(f.server.imageUrl("agent7"))!!.timestamp > before)
    }

    @Test
    fun aMissingAvatarIsRememberedAsFailed() {
        val message = agentMessage()
        ImageDownloader.downloadAvatarImage(f.platform, f.domain.appConfig, message)
        assertEquals(Message.AvatarImageDownloadState.AVATAR_IMAGE_DOWNLOAD_FAILED, message.avatarImageDownloadState)

        // Inside the interval a failed entry is not fetched again.
        ImageDownloader.downloadAvatarImage(f.platform, f.domain.appConfig, agentMessage())
        // One request in all: the second call was answered from the failed cache entry.
        assertEquals(listOf(404), f.server.imageStatuses("agent7"))
    }

    @Test
    fun theUiImagesAreFetchedWhileTheyHaveNoLocalCopy() {
        f.server.putImage("header.png", byteArrayOf(7, 7))

        ImageDownloader.downloadAllImages(f.platform, f.domain.appConfig)
        ImageDownloader.downloadAllImages(f.platform, f.domain.appConfig)

        assertArrayEquals(byteArrayOf(7, 7), File(f.uiConfig.headerImageLocalPath).readBytes())
        assertEquals(listOf(200), f.server.imageStatuses("header.png"))
        // agent.png was never stored and both calls asked for it, so a missing UI image is
        // requested again while the fetched header is not.
        assertEquals(listOf(404, 404), f.server.imageStatuses("agent.png"))
    }
}
