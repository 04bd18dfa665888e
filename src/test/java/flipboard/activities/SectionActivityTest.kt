package flipboard.activities

import flipboard.app.AppRunner
import flipboard.app.descendants
import android.os.Looper
import android.widget.TextView
import app.cache.Logger
import flipboard.model.FeedItem
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class SectionActivityTest {
    @Test
    fun showsTheSectionsFeed() {
        val app = RuntimeEnvironment.getApplication()
        Logger.init(app)
        FlipboardManager.instance.user.addSection(Section(TocSection().apply { remoteid = "art"; title = "Art" }).apply {
            items += FeedItem().apply { id = "1"; title = "A new museum opens" }
            isLoaded = true
        })
        val intent = SectionActivity.createIntent(app, "art", "test", null, null, false, null)
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val list = descendants(activity.window.decorView)
        assertTrue(list.mapNotNull { (it as? TextView)?.text?.toString() }.containsAll(listOf("Art", "A new museum opens")))
        // Each item is a story tile with its action bar under it.
        assertTrue(list.any { it is flipboard.gui.section.item.StoryTileView } && list.any { it is flipboard.gui.section.ItemActionBar })
    }
}
