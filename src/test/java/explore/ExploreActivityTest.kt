/*
 * Opens the Explore activity online and checks that its content guide becomes tabs, ending with
 * All, News, Technology and Science in that order.
 */
package explore

import flipboard.app.AppRunner
import flipboard.app.goOnline
import android.os.Looper
import app.cache.Logger
import com.google.android.material.tabs.TabLayout
import flipboard.service.FlipboardManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class ExploreActivityTest {
    @Test
    fun theContentGuideBecomesTabsAfterTheOverview() {
        val app = RuntimeEnvironment.getApplication()
        Logger.init(app)
        goOnline()
        val activity = Robolectric.buildActivity(ExploreActivity::class.java, ExploreActivity.createIntent(app, "test")).setup().get()
        val tabs = activity.findViewById<TabLayout>(res.R.id.content_discovery_explore_tab)
        val deadline = System.currentTimeMillis() + 5000
        // The sleep lets background loading go on, and idle delivers its results to the main
        // thread. The loop ends once two tabs exist, or after five seconds if they never appear.
        while (tabs.tabCount < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("All", "News", "Technology", "Science"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }
}
