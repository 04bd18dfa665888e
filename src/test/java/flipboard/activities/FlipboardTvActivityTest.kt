package flipboard.activities

import flipboard.app.AppRunner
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
class FlipboardTvActivityTest {
    @Test
    fun listsTheVideosOfFollowedSectionsBetweenHeadingAndEnd() {
        val app = RuntimeEnvironment.getApplication()
        FlipboardManager.instance.user.addSection(Section(TocSection().apply { remoteid = "news" }).apply {
            items += FeedItem("video").apply { id = "v1"; title = "Launch day" }
            items += FeedItem("post").apply { id = "p1"; title = "Not a video" }
        })
        val activity = Robolectric.buildActivity(FlipboardTvActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        val rows = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Videos", "Launch day", "No more videos"), rows)
    }
}
