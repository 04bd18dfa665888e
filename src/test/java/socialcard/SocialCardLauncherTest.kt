package socialcard

import flipboard.app.AppRunner
import app.cache.TestApp
import flipboard.activities.DetailActivity
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.TocSection
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class SocialCardLauncherTest {
    @Test
    fun socialCardOpensTheItemAloneInTheDetailScreen() {
        TestApp.start()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        val section = Section(TocSection().apply { remoteid = "flipboard/topic%2Fnews" })

        SocialCardLauncher.show(activity, section, FeedItem().apply { id = "news-2" }, "layout_item", true, UsageEvent.Filter("top"))

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals("news-2", intent.getStringExtra(DetailActivity.EXTRA_ITEM_ID))
        assertEquals("flipboard/topic%2Fnews", intent.getStringExtra(DetailActivity.EXTRA_SECTION_ID))
        assertTrue(intent.getBooleanExtra(DetailActivity.EXTRA_OPEN_SOCIAL_CARD, false))
        assertEquals("top", intent.getStringExtra(DetailActivity.EXTRA_FILTER))

        SocialCardLauncher.show(activity, section, FeedItem(), "layout_item", true, null)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
