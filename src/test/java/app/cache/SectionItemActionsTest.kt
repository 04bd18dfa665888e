/*
 * Drives the item-level actions of a section feed inside a Robolectric activity. Each test checks
 * where an action ends up: a started activity, the section's item list, the user's mute lists, or
 * the mute-change callback. Every test first calls actions(), which starts the app, builds a
 * themed activity and gives the section a fresh item counter. The API server starts with the test
 * instance, the app is pointed at it, and it is stopped after each test.
 */
package app.cache

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import flipboard.activities.FlipboardActivity
import flipboard.activities.GenericActivity
import flipboard.activities.MuteActivity
import flipboard.activities.SectionActivity
import flipboard.app.AppRunner
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.FranchiseItem
import flipboard.model.TocSection
import flipboard.model.toValidItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.ApiServer

@RunWith(AppRunner::class)
class SectionItemActionsTest {
    /**
     * This is a field initialiser, and JUnit builds a new test object for each method, so each
     * test gets its own server.
     */
    private val server = ApiServer.start().also { it.pointAppAt() }

    @After
    fun stop() = server.stop()

    private val section = Section(TocSection().apply { remoteid = "topic/rivers"; feedType = "topic" })
    private val state = SectionViewState()
    /**
     * This is raised by the callback given to SectionItemActions, and only the mute-settings test
     * reads it.
     */
    private var mutedChanged = 0

    private fun actions(): Pair<FlipboardActivity, SectionItemActions> {
        TestApp.start()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get().also { it.setTheme(res.R.style.AppTheme) }
        // Tests later read this counter with !!, so it is put in place before any action runs.
        state.itemCounts()[section] = SectionViewState.Counter()
        // The lambda is the only way the tests see mute-change notifications from the actions.
        return activity to SectionItemActions(activity, null, section, null, state, null, View(activity), { mutedChanged++ }, "feed", null)
    }

    @Test
    fun openingAnItemCountsItAndOpensIt() {
        val (activity, actions) = actions()
        val item = FeedItem("post").apply { id = "p1"; title = "Rivers"; sourceURL = "https://news.example/p1" }
        // toValidItem gives null for items it rejects. This one has an id, a title and a source
        // URL, and the !! asserts that it passed.
        actions.openItem(item.toValidItem()!!, View(activity), "feed")
        // Opening one item takes the section's counter from 0 to 1 and sets the section's flag in
        // the view state.
        assertEquals(1, state.itemCounts()[section]!!.count)
        assertTrue(state.sectionFlags()[section]!!)
        assertTrue(shadowOf(activity).nextStartedActivity != null)
    }

    @Test
    fun packageMetricOpensThePackageList() {
        val (activity, actions) = actions()
        // The packageCount metric opens a section screen that lists packages.
        actions.handleMetricClick("packageCount")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SectionActivity::class.java.name, started.component?.className)
    }

    @Test
    fun optingOutMutesTheSourceAndRemovesTheFranchise() {
        val (_, actions) = actions()
        val group = FeedItem("group").apply {
            id = "g1"; title = "Weekend reads"
            optOutSectionLink = FeedSectionLink().apply { remoteid = "flipboard/user%2F8"; title = "Reads" }
        }
        // The group is added first, so its removal can be seen.
        section.items.add(group)
        actions.optOutSource(FranchiseItem(group))
        // Opting out of the franchise removes the group item from the section and puts the opt-out
        // link's remote id among the muted authors.
        assertFalse(group in section.items)
        assertTrue("flipboard/user%2F8" in FlipboardManager.instance.user.mutedAuthorIds)
    }

    @Test
    fun overflowMenuMutesTheAuthor() {
        val (activity, actions) = actions()
        val item = FeedItem("post").apply {
            id = "p2"; sourceURL = "https://news.example/p2"; authorDisplayName = "Sam"
            authorSectionLink = FeedSectionLink().apply { remoteid = "flipboard/user%2F9"; userID = "9" }
        }
        // The button is set as the content, so the overflow popup is anchored to an attached view.
        val button = View(activity).also { activity.setContentView(it) }
        actions.showOverflowMenu(item, button, button, true, false, true)
        // The popup is shown through the main looper, so the looper is drained before the latest
        // popup window is read.
        ShadowLooper.idleMainLooper()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The content view is either the list itself or a container that holds it under
        // android.R.id.list.
        val list = popup as? ListView ?: popup.findViewById(android.R.id.list)
        // The mute entry is found by its label, which carries the author's display name, and not
        // by a fixed position.
        val mute = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }.indexOf("Mute Sam")
        list.performItemClick(list.getChildAt(mute), mute, mute.toLong())
        assertTrue(FlipboardManager.instance.user.isItemMuted(item, false))
    }

    @Test
    fun muteSettingsResultTellsTheListener() {
        val (activity, actions) = actions()
        actions.openMuteSettings()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MuteActivity::class.java.name, started.intent.component?.className)
        // Even a cancelled result reaches the listener and takes the counter from 0 to 1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals(1, mutedChanged)
    }

    @Test
    fun layoutOpensThePageLayoutsAndUrlsOpenInAViewer() {
        val (activity, actions) = actions()
        actions.openLayout()
        assertEquals(GenericActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // A plain web address leaves as an ACTION_VIEW intent that carries the address as its
        // data.
        actions.openUrl("https://news.example/x")
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://news.example/x", view.dataString)
    }
}
