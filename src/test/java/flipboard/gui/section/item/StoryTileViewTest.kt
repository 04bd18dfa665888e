/*
 * Robolectric tests of the story tile. Each test binds a post from the shared helpers to one
 * section, measures the tile at a chosen width with an exact 800-pixel height, then checks child
 * views by id. At a third of the screen width with no image, the tile shows a title, a plain
 * excerpt and an attribution. At full width with an image, it shows a white title, no excerpt, a
 * paywall mark and one image child.
 */
package flipboard.gui.section.item

import android.graphics.Color
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import app.cache.Logger
import flipboard.activities.FlipboardActivity
import flipboard.app.AppRunner
import flipboard.gui.section.post
import flipboard.gui.section.startManager
import flipboard.model.Image
import flipboard.model.TocSection
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.MainHandler

@RunWith(AppRunner::class)
class StoryTileViewTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Section with remote id
     * tech.
     */
    private val section = Section(TocSection().apply { remoteid = "tech" })

    private fun activity(): FlipboardActivity {
        Logger.init(RuntimeEnvironment.getApplication())
        startManager()
        return Robolectric.buildActivity(FlipboardActivity::class.java).setup().get().also { it.setTheme(res.R.style.AppTheme) }
    }

    /**
     * Both specs are EXACTLY, so the tile gets this exact width and 800 pixels of height, whatever
     * it asks for.
     */
    private fun StoryTileView.measureAt(width: Int) =
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY))

    private fun View.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun narrowTileShowsTitleExcerptAndAttributionWhoseTapOpensTheSocialCard() {
        val activity = activity()
        val tile = StoryTileView(activity)
        // The excerpt holds HTML markup that the tile is expected to strip: the bold tags go and
        // only their text stays.
        val item = post("a1").apply { excerptText = "<b>What</b> happened"; authorDisplayName = "Ann Writer" }
        tile.bind(null, section, item)
        tile.measureAt(MainHandler.screenWidth() / 3)

        assertEquals("Story a1", tile.text(ql.Id.story_tile_title).text.toString())
        assertEquals("What happened", tile.text(ql.Id.story_tile_excerpt).text.toString())
        assertEquals(View.VISIBLE, tile.text(ql.Id.story_tile_excerpt).visibility)
        assertEquals(View.GONE, tile.findViewById<View>(ql.Id.story_tile_image).visibility)
        assertSame(item, tile.getItem())

        val attribution = tile.text(ql.Id.story_tile_attribution)
        assertEquals("Ann Writer", attribution.text.toString())
        attribution.performClick()
        // nextStartedActivity takes the next intent the activity started, so it is read after the
        // click. The item id extra ties the comments screen to post a1.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(flipboard.activities.CommentsActivity::class.java.name, opened.component!!.className)
        assertEquals("a1", opened.getStringExtra(flipboard.activities.CommentsActivity.EXTRA_ITEM_ID))
    }

    @Test
    fun wideTileGoesFullBleedOverItsImageAndImageTapsAreTheTilesTaps() {
        val tile = StoryTileView(activity())
        // The excerpt is set only to show that the wide form hides it. The image has a 400 by 300
        // original size and no other fields.
        tile.bind(null, section, post("b2").apply {
            excerptText = "Not shown"
            paywall = true
            image = Image().apply { original_width = 400; original_height = 300 }
        })
        tile.measureAt(MainHandler.screenWidth())

        assertEquals(View.GONE, tile.text(ql.Id.story_tile_excerpt).visibility)
        assertEquals(Color.WHITE, tile.text(ql.Id.story_tile_title).currentTextColor)
        assertEquals(View.VISIBLE, tile.findViewById<View>(ql.Id.story_tile_paywall_indicator).visibility)
        val images = tile.findViewById<ViewGroup>(ql.Id.story_tile_image)
        assertEquals(View.VISIBLE, images.visibility)
        assertEquals(1, images.childCount)

        // The listener is set after bind, yet a click on the image child must still reach it.
        var tapped = false
        tile.setOnClickListener { tapped = true }
        images.getChildAt(0).performClick()
        assertTrue(tapped)
    }
}
