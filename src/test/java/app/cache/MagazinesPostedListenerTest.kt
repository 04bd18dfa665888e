/*
 * Checks that MagazinesPostedListener, after an item from a news section is posted to two
 * magazines, logs one flip usage event per magazine and marks the user's magazines for refresh.
 */
package app.cache

import flipboard.app.AppRunner
import app.commentary.MagazineModel
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.TocSection
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(AppRunner::class)
class MagazinesPostedListenerTest {
    /**
     * Builds a magazine from a given id and visibility; its remote id embeds the id after a
     * URL-encoded slash.
     */
    private fun magazine(id: String, visibility: String) =
        MagazineModel("Mag $id", "flipboard/magazine%2F$id", "flipboard", id, "", null, 0, 0, visibility, null, false)

    @Test
    fun eachPostedMagazineCountsAFlipAndTheMagazinesAreRefreshed() {
        val user = TestApp.start().user
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        val section = Section(TocSection().apply { remoteid = "flipboard/topic%2Fnews" })
        val listener = MagazinesPostedListener(activity, "feed", section.remoteId, FeedItem().apply { id = "news-1" }, false, section, null)

        listener.onMagazinesPosted(listOf(magazine("1", "public"), magazine("2", "private")), true, 0)

        assertTrue(user.magazinesNeedRefresh)
        val flips = TestApp.usageEvents().filter { it.getString("event_action") == "flip" }
        // The event types follow each magazine's visibility in order, public then private, and the
        // first flip's method is with_caption.
        assertEquals(listOf("public_mag", "private_mag"), flips.map { it.getJSONObject("event_data").getString("type") })
        assertEquals("with_caption", flips[0].getJSONObject("event_data").getString("method"))
    }
}
