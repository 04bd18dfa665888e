package explore

import flipboard.app.AppRunner
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import app.cache.Logger
import com.google.android.material.tabs.TabLayout
import flipboard.service.FlipboardManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(AppRunner::class)
class ExploreActivityTest {
    @Test
    fun theContentGuideBecomesTabsAfterTheOverview() {
        val app = RuntimeEnvironment.getApplication()
        Logger.init(app)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val activity = Robolectric.buildActivity(ExploreActivity::class.java, ExploreActivity.createIntent(app, "test")).setup().get()
        val tabs = activity.findViewById<TabLayout>(res.R.id.content_discovery_explore_tab)
        val deadline = System.currentTimeMillis() + 5000
        while (tabs.tabCount < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("All", "News", "Technology", "Science"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }
}
