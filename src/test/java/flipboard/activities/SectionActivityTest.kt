package flipboard.activities

import flipboard.app.AppRunner
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class SectionActivityTest {
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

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

        assertTrue(texts(activity.window.decorView).containsAll(listOf("Art", "A new museum opens")))
        // Each item is a story tile with its action bar under it.
        val list = activity.window.decorView.findViewById<View>(android.R.id.content).let { all(it) }
        assertTrue(list.any { it is flipboard.gui.section.item.StoryTileView } && list.any { it is flipboard.gui.section.ItemActionBar })
    }
}
