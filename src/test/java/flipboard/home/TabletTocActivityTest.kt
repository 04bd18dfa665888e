/*
 * Adds two followed, favorite sections to the user, opens the tablet contents screen on its tiles
 * page, and checks that tapping a section's tile starts the home carousel aimed at that section's
 * remote id.
 */
package flipboard.home

import flipboard.app.AppRunner
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.gui.board.HomeCarouselActivity
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class TabletTocActivityTest {
    @Test
    fun aHomeSectionsTileOpensTheCarouselOnItsSection() {
        val app = RuntimeEnvironment.getApplication()
        listOf("tech" to "Tech", "art" to "Art").forEach { (id, name) ->
            val section = Section(TocSection().apply { remoteid = id; title = name }).apply { isFollowed = true }
            FlipboardManager.instance.user.addSection(section)
            FlipboardManager.instance.user.favorites.add(section)
        }
        val intent = TabletTocActivity.createIntent(app, TabletTocActivity.StartPage.OPEN_TILES_PAGE)
        val activity = Robolectric.buildActivity(TabletTocActivity::class.java, intent).setup().get()
        // Idling the main looper lets the grid lay out its tiles, so a view holder exists for
        // position 2.
        shadowOf(Looper.getMainLooper()).idle()
        val grid = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView

        // The test expects the Art tile at adapter position 2, and its item view to be a TextView
        // showing the title.
        val tile = grid.findViewHolderForAdapterPosition(2)!!.itemView as TextView
        assertEquals("Art", tile.text)
        tile.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HomeCarouselActivity::class.java.name, started.component!!.className)
        // The extra carries the remote id, art, not the title Art.
        assertEquals("art", started.getStringExtra("extra_section_target"))
    }
}
