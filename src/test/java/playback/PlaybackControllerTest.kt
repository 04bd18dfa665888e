package playback

import flipboard.app.AppRunner
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.media.MediaBrowserServiceCompat
import flipboard.media.MediaPlaybackService
import flipboard.model.AudioItem
import flipboard.model.FeedItem
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Play and pause through the controller, against the app's media service. */
@RunWith(AppRunner::class)
@Config(shadows = [FakeMediaSystem.Session::class, FakeMediaSystem.Controller::class, FakeMediaSystem.Controls::class])
class PlaybackControllerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val section = Section("sec/1", null, "Podcasts", emptyList(), null)

    private fun item(id: String): AudioItem<FeedItem> {
        val url = "https://audio.example/$id.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        return AudioItem(id, url, FeedItem("audio").apply { this.id = id }, title = "Episode $id", postedBy = "Ana")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun playPauseResumeAndSwitch() {
        val service = Robolectric.buildService(MediaPlaybackService::class.java).create().get()
        val binder = service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlaybackService::class.java), binder)

        val controller = PlaybackController(app)
        val changes = ArrayList<Pair<String?, Boolean>>()
        controller.addListener { id, playing -> changes.add(id to playing) }
        val first = item("a1")
        val second = item("a2")

        controller.playFromSection(first, section)
        idle()
        assertTrue(controller.isPlayingItem(first))
        assertFalse(controller.isPlayingItem(second))
        assertEquals("a1" to true, changes.last())

        controller.pause()
        idle()
        assertFalse(controller.isPlayingItem(first))
        assertEquals("a1" to false, changes.last())

        // The same item again resumes it; another one replaces it.
        controller.playFromSection(first, section)
        idle()
        assertTrue(controller.isPlayingItem(first))
        controller.playFromSection(second, section)
        idle()
        assertTrue(controller.isPlayingItem(second))
        assertFalse(controller.isPlayingItem(first))
        assertEquals("a2" to true, changes.last())
    }
}
