package flipboard.gui.board

import flipboard.app.AppRunner
import app.cache.Logger
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.gui.HomeCarouselViewPager
import flipboard.model.FeedItem
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class HomeCarouselActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun manager() {
        Logger.init(app)
    }

    private fun follow(id: String, title: String, itemTitle: String) {
        FlipboardManager.instance.user.addSection(Section(TocSection().apply { remoteid = id; this.title = title }).apply {
            items += FeedItem().apply { this.title = itemTitle }
            isLoaded = true
        })
    }

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString())

    @Test
    fun showsEachFollowedSectionsFeedAndOpensOnTheTarget() {
        follow("tech", "Tech", "Chips get smaller")
        follow("science", "Science", "A new comet")
        val intent = HomeCarouselActivity.createIntent(app, "test", HomeCarouselActivity.Companion.SectionTarget("science"))
        val activity = Robolectric.buildActivity(HomeCarouselActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val pager = activity.findViewById<HomeCarouselViewPager>(res.Id.home_carousel_pager)
        assertEquals(1, pager.currentItem)
        val shown = texts(activity.window.decorView)
        assertTrue(shown.containsAll(listOf("Tech", "Science", "A new comet")))
    }

    @Test
    fun withNoFollowedSectionSaysSo() {
        val activity = Robolectric.buildActivity(HomeCarouselActivity::class.java, HomeCarouselActivity.createIntent(app, "test")).setup().get()
        val shown = texts(activity.window.decorView)
        assertTrue(app.getString(res.StringResources.home_no_sections) in shown)
        assertEquals(null, activity.findViewById<View>(res.Id.home_carousel_pager).takeIf { it.visibility == View.VISIBLE })
    }

    @Test
    fun openingASectionTheUserDoesNotFollowLeavesTheHomePagesAsTheyAre() {
        follow("tech", "Tech", "Chips get smaller")
        flipboard.gui.section.SectionLauncher.fromSectionIdWithUsage("flipboard/topic%2Fscience", "topic", "Science").startSection(app, "test")
        val activity = Robolectric.buildActivity(HomeCarouselActivity::class.java, HomeCarouselActivity.createIntent(app, "test")).setup().get()
        assertEquals(1, activity.findViewById<HomeCarouselViewPager>(res.Id.home_carousel_pager).adapter!!.count)
    }
}
