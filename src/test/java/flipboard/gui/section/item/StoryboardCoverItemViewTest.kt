/*
 * Robolectric tests of the storyboard cover card, run against an API server that the app is
 * pointed at. Each test binds a group item into a fresh activity; the item has a storyboard group
 * type, a verified publisher and a link to the author's profile section. One test checks the cover
 * text and the publisher tap. The other drives the overflow popup to remove the story from its
 * section's items.
 */
package flipboard.gui.section.item

import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.cache.TestApp
import flipboard.activities.FlipboardActivity
import flipboard.app.AppRunner
import flipboard.activities.SectionActivity
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.TocSection
import flipboard.service.Section
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import server.ApiServer

@RunWith(AppRunner::class)
class StoryboardCoverItemViewTest {
    private val server = ApiServer.start().also { it.pointAppAt() }

    @After
    fun stop() = server.stop()

    /**
     * No image is set on the item, which is why the cover image is expected to be gone.
     */
    private val item = FeedItem("group").apply {
        id = "sb1"; groupType = "storyboard"; title = "Rivers"; verifiedType = "publisher"; authorDisplayName = "Daily Post"
        authorSectionLink = FeedSectionLink().apply { remoteid = "flipboard/user%2F5"; title = "Daily Post"; feedType = "profile" }
    }

    private fun boundView(section: Section): Pair<FlipboardActivity, StoryboardCoverItemView> {
        // The app is started before the activity is built, and the item is bound only after the
        // view is the activity's content.
        TestApp.start()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get().also { it.setTheme(res.R.style.AppTheme) }
        val view = StoryboardCoverItemView(activity).also { activity.setContentView(it) }
        view.bind(null, section, item)
        return activity to view
    }

    @Test
    fun bindShowsTheCoverAndThePublisherOpensTheAuthorsSection() {
        val (activity, view) = boundView(Section(TocSection().apply { remoteid = "topic/rivers" }))
        val publisher = view.findViewById<TextView>(ql.Id.storyboard_carousel_cover_publisher_name)
        assertEquals("Rivers", view.findViewById<TextView>(ql.Id.storyboard_carousel_cover_item_title).text.toString())
        assertEquals("Daily Post", publisher.text.toString())
        // Index 2 of compoundDrawablesRelative is the end slot, so the publisher name carries a
        // drawable after its text.
        assertNotNull(publisher.compoundDrawablesRelative[2])
        assertEquals(View.GONE, view.findViewById<View>(ql.Id.storyboard_cover_item_image).visibility)

        publisher.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SectionActivity::class.java.name, started.component?.className)
    }

    @Test
    fun overflowMenuHidesTheStoryFromTheSection() {
        val section = Section(TocSection().apply { remoteid = "topic/rivers" })
        // The item must be in the section's list first, so that the last check can see it removed.
        section.items.add(item)
        val (_, view) = boundView(section)
        view.findViewById<View>(ql.Id.storyboard_item_action_bar_overflow).performClick()
        // Idling runs pending main-thread work, so the popup is showing when it is read.
        ShadowLooper.idleMainLooper()

        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The popup's content may be the ListView itself or may hold one under android.R.id.list.
        // Either way, rows are found by their text.
        val list = popup as? ListView ?: popup.findViewById(android.R.id.list)
        val titles = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        val hide = titles.indexOf("Hide this story")
        // performItemClick with the row view, position and id makes the choice as a tap on that
        // row would. The second idle lets the hide finish before the check.
        list.performItemClick(list.getChildAt(hide), hide, hide.toLong())
        ShadowLooper.idleMainLooper()
        assertFalse(item in section.items)
    }
}
