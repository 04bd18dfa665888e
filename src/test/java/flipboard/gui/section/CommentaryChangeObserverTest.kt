/*
 * Binds an AttributionTablet to a post, registers a CommentaryChangeObserver on the item, then
 * updates the commentary and checks that the new comment count shows once the main looper runs.
 */
package flipboard.gui.section

import flipboard.app.AppRunner
import android.os.Looper
import flipboard.model.FeedItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class CommentaryChangeObserverTest {
    @Test
    fun newCountsReachTheTabletOnTheMainThread() {
        startManager()
        val item = post("1").apply { authorDisplayName = "Ada" }
        val tablet = AttributionTablet(RuntimeEnvironment.getApplication()).apply { bind(item) }
        item.addObserver(CommentaryChangeObserver(tablet))
        assertEquals("Ada", tablet.text.toString())

        item.updateCommentary(FeedItem.Commentary().apply { counts["comments"] = 3 })
        // Without idling, the update posted to the main thread would not yet have reached the
        // tablet.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ada · 3 comments", tablet.text.toString())
    }
}
