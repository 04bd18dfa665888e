/*
 * Runs HomeCarouselActivity through full Robolectric lifecycles to check which followed sections
 * become home pages, and how unfollowing and adding to home reach it. addToHome saves sections as
 * favourites before any activity starts. texts collects a view tree's visible text so that
 * assertions compare what the screen shows. The two online tests point the app at a started
 * ApiServer and stop it at the end; the other two start no server of their own.
 */
package flipboard.gui.board

import flipboard.app.AppRunner
import app.cache.Logger
import app.R as TopicR
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.descendants
import flipboard.app.homeTitles
import flipboard.app.goOnline
import flipboard.app.runUntil
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import flipboard.gui.HomeCarouselViewPager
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
        // Runs before each test, ahead of any activity or feed code.
        Logger.init(app)
    }

    /** Follows the section and puts it on the home screen. */
    private fun addToHome(id: String, title: String, type: String) {
        // blockingFirst waits for the first result, so the favourites are stored before the caller
        // goes on.
        flipboard.io.SectionRefresher.addSectionsToFavorites(listOf(Section(TocSection().apply { remoteid = id; this.title = title; feedType = type })), "test").blockingFirst()
    }

    /**
     * Walks the tree depth first in child order; a TextView counts only if its own visibility is
     * VISIBLE, so one inside a hidden parent is still included.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString())

    @Test
    fun showsEachFollowedSectionsFeedWithItsControlsAndOpensOnTheTarget() {
        goOnline()
        val server = ApiServer.start().also { it.pointAppAt() }
        addToHome("flipboard/topic%2Fnews", "News", "topic")
        addToHome("auth/flipboard/coverstories", "For You", "coverstories")
        // Targets the second section added, so the pager is expected to open on index 1.
        val intent = HomeCarouselActivity.createIntent(app, "test", HomeCarouselActivity.Companion.SectionTarget("auth/flipboard/coverstories"))
        val activity = Robolectric.buildActivity(HomeCarouselActivity::class.java, intent).setup().get()
        // A headline from the server's feed appearing shows that the page content has loaded.
        runUntil { "Comet visible to the naked eye next week" in texts(activity.window.decorView) }

        val pager = activity.findViewById<HomeCarouselViewPager>(res.Id.home_carousel_pager)
        assertEquals(1, pager.currentItem)
        assertTrue(texts(activity.window.decorView).containsAll(listOf("News", "For You")))
        // The page's carousel controls: the for-you page's customize button opens the section's menu.
        descendants(pager).filterIsInstance<ImageView>().first { it.id == res.Id.overflow_button && it.isShown }.performClick()
        assertEquals("For You", ShadowDialog.getLatestDialog().findViewById<TextView>(ql.Id.action_dialog_title).text.toString())
        // Its Unfollow takes it off the open home at once, and after a new start.
        descendants(ShadowDialog.getLatestDialog().window!!.decorView).first { (it as? TextView)?.text?.toString() == "Unfollow" }.performClick()
        // Unfollowing should drop the page from the open pager without a restart, so the adapter
        // count falls from 2 to 1.
        runUntil { pager.adapter?.count == 1 }
        assertEquals(listOf("News"), texts(activity.findViewById(res.Id.home_carousel_titles)))
        // initialize re-reads the stored state as a new start would, which shows the unfollow was
        // saved.
        FlipboardManager.instance.initialize()
        assertEquals(listOf("News"), homeTitles())
        server.stop()
    }

    @Test
    fun aFollowedSectionNotOnHomeOpensItsOwnScreenFromTheTocAndAddedToHomeThereIsAPageBackOnHome() {
        goOnline()
        val server = ApiServer.start().also { it.pointAppAt() }
        addToHome("flipboard/topic%2Fnews", "News", "topic")
        val science = Section(TocSection().apply { remoteid = "flipboard/topic%2Fscience"; title = "Science"; feedType = "topic" })
        // Science is followed but not added to home, so home starts with only News.
        FlipboardManager.instance.user.followSection(science, false, true, "test", null, null, null, null)
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java).setup()
        val toc = Robolectric.buildActivity(flipboard.home.TabletTocActivity::class.java).setup().get()
        // Home is paused here and resumed later, so the resume is where home must pick up the new
        // favourite.
        home.pause()
        descendants(toc.window.decorView).first { (it as? TextView)?.text?.toString() == "Science" }.performClick()
        val opened = shadowOf(toc).nextStartedActivity
        // The TOC opens the followed section's own screen, passing the section's remote id in
        // extra_section_id.
        assertEquals(science.remoteId, opened.getStringExtra("extra_section_id"))
        // On the section's own screen the user adds it to home, then comes back to home.
        val screen = Robolectric.buildActivity(flipboard.activities.SectionActivity::class.java, opened).setup().get()
        screen.findViewById<View>(TopicR.id.topic_header_personalize_button).performClick()
        descendants(ShadowDialog.getLatestDialog().window!!.decorView).first { (it as? TextView)?.text?.toString() == "Add to home" }.performClick()
        // Favourites grow from 1 (News) to 2 once Add to home completes.
        runUntil { FlipboardManager.instance.user.favorites.size == 2 }
        home.resume()
        assertEquals(listOf("News", "Science"), texts(home.get().findViewById(res.Id.home_carousel_titles)))
        server.stop()
    }

    @Test
    fun withNoFollowedSectionSaysSo() {
        val activity = Robolectric.buildActivity(HomeCarouselActivity::class.java, HomeCarouselActivity.createIntent(app, "test")).setup().get()
        val shown = texts(activity.window.decorView)
        assertTrue(app.getString(res.StringResources.home_no_sections) in shown)
        // takeIf yields null unless the pager is visible, so this checks that it is hidden or
        // gone.
        assertEquals(null, activity.findViewById<View>(res.Id.home_carousel_pager).takeIf { it.visibility == View.VISIBLE })
    }

    @Test
    fun aSectionOnlyOpenedIsNeitherOnHomeNorFollowedNowOrAfterANewStart() {
        addToHome("tech", "Tech", "topic")
        // Only opening the section must change neither the home list nor the followed list,
        // checked both now and after initialize re-reads the saved state.
        flipboard.gui.section.SectionLauncher.fromSection(Section(TocSection().apply { remoteid = "flipboard/topic%2Fscience"; title = "Science" })).startSection(app, "test")
        val user = FlipboardManager.instance.user
        assertEquals(listOf("Tech") to listOf("tech"), homeTitles() to user.getSections().map { it.remoteId })
        FlipboardManager.instance.initialize()
        assertEquals(listOf("Tech") to listOf("tech"), homeTitles() to FlipboardManager.instance.user.getSections().map { it.remoteId })
    }
}
