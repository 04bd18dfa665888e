package flipboard.gui.search

import flipboard.app.AppRunner
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.model.FeedItem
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
class SearchPhoneActivityTest {
    @Test
    fun findsMatchingSectionsThenMatchingStories() {
        val app = RuntimeEnvironment.getApplication()
        FlipboardManager.instance.user.addSection(Section(TocSection().apply { remoteid = "space"; title = "Space" }).apply {
            items += FeedItem().apply { id = "1"; title = "A new space station" }
            items += FeedItem().apply { id = "2"; title = "Rain tomorrow" }
        })
        val intent = Intent(app, SearchPhoneActivity::class.java).putExtra("search_text", "space")
        val activity = Robolectric.buildActivity(SearchPhoneActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val page = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val results = page.getChildAt(1) as RecyclerView
        val rows = (0 until results.childCount).map { (results.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Section: Space", "A new space station"), rows)
    }
}
