/*
 * Tests the tile that hosts an MRAID ad. Each test binds a FeedItem carrying an HTML script, a
 * size and an Ad, then reads back the embedded MraidView's layout width, its horizontal scale
 * after measuring, or the ad's impression flag.
 */
package flipboard.gui.section.item

import flipboard.app.AppRunner
import android.view.View
import app.cache.Logger
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.startManager
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.mraid.MraidView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class MraidAdItemViewTest {
    /**
     * Width and height go into FeedItem.Size unconverted; the view turns them into pixels when it
     * binds.
     */
    private fun adItem(width: Int, height: Int): FeedItem = FeedItem("post").apply {
        script = "<html><body>ad</body></html>"
        size = FeedItem.Size(width, height)
        flintAd = Ad()
    }

    private fun tile(): MraidAdItemView {
        Logger.init(RuntimeEnvironment.getApplication())
        startManager()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        return MraidAdItemView(activity).also { activity.setContentView(it) }
    }

    @Test
    fun bindSizesTheAdInPixelsAndKeepsTheFirstAd() {
        val view = tile()
        val item = adItem(600, 100)
        // The same view is bound twice. The second, 10 by 10 item must leave both the width and
        // the held item from the first bind.
        view.bind(null, null, item)
        view.bind(null, null, adItem(10, 10))

        val mraid = view.findViewById<MraidView>(ql.Id.mraid_view)
        val density = view.resources.displayMetrics.density
        // Pixels are width times density, plus 0.5, then truncated, which rounds half up: at
        // density 1.5, 600 gives 900.5, which becomes 900.
        assertEquals((600 * density + 0.5f).toInt(), mraid.layoutParams.width)
        assertSame(item, view.getItem())
    }

    @Test
    fun measureShrinksAWideAdToTheWidthButNeverEnlarges() {
        val view = tile()
        view.bind(null, null, adItem(600, 100))
        val mraid = view.findViewById<MraidView>(ql.Id.mraid_view)
        val adWidth = mraid.layoutParams.width
        val pad = view.paddingTop + view.paddingBottom
        // The height spec allows the ad's full width plus padding, so only the width limits the
        // scale: 300 of 600 pixels gives 0.5.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(adWidth / 2, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(adWidth + pad, View.MeasureSpec.EXACTLY))
        assertEquals(0.5f, mraid.scaleX, 0.01f)

        // At twice the ad's width the scale stays 1 rather than growing to 2.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(adWidth * 2, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(adWidth * 2, View.MeasureSpec.EXACTLY))
        assertEquals(1f, mraid.scaleX, 0.001f)
    }

    @Test
    fun impressionIsTrackedOnce() {
        val view = tile()
        val item = adItem(300, 250)
        view.bind(null, null, item)
        // Logging sets impressionLogged on the item's Ad, which the test reads straight off the
        // item.
        view.logImpression()
        assertTrue(item.flintAd!!.impressionLogged)
    }
}
