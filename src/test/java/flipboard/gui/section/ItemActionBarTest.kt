/*
 * Checks an ItemActionBar bound to a flipboard post with 3 comments and 1 like: what its social
 * text shows, and where taps on the social text, like, share and more lead. bar() starts TestApp,
 * builds a themed FlipboardActivity, sets the bar as its content and binds the section and item.
 * Each test therefore begins from a bar that is shown and bound.
 */
package flipboard.gui.section

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.cache.TestApp
import com.flipboard.bottomsheet.BottomSheetLayout.k_2
import flipboard.activities.AccountLoginActivity
import flipboard.activities.FlipboardActivity
import flipboard.app.AppRunner
import flipboard.model.FeedItem
import flipboard.model.TocSection
import flipboard.service.Section
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import res.Id
import server.ApiServer

@RunWith(AppRunner::class)
class ItemActionBarTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which stop
     * closes afterwards.
     */
    private val server = ApiServer.start().also { it.pointAppAt() }

    @After
    fun stop() = server.stop()

    private val section = Section(TocSection().apply { remoteid = "topic/rivers" })
    private val item = post("p1").apply {
        service = "flipboard"; socialId = "oid-p1"; canReply = true
        commentary.counts["comments"] = 3
        commentary.counts["likes"] = 1
    }

    private fun bar(): Pair<FlipboardActivity, ItemActionBar> {
        TestApp.start()
        // AppTheme is set before the bar is built with this activity as its context.
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get().also { it.setTheme(res.R.style.AppTheme) }
        val bar = ItemActionBar(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(bar)
        bar.bind(section, item)
        return activity to bar
    }

    @Test
    fun countsShowAndTheirTapOpensTheSocialCard() {
        val (activity, bar) = bar()
        val social = bar.findViewById<TextView>(Id.item_action_bar_social_text)
        // Both counts share one line: plural for 3 comments, singular for 1 like.
        assertEquals("3 comments · 1 like", social.text.toString())
        social.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(flipboard.activities.CommentsActivity::class.java.name, started.component?.className)
    }

    @Test
    fun likeTapAsksASignedOutUserToSignIn() {
        val (activity, bar) = bar()
        bar.findViewById<View>(Id.item_action_bar_like_button).performClick()
        // Idling the main looper runs any work the tap posted before the started activity is read.
        ShadowLooper.idleMainLooper()
        assertEquals(AccountLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun shareTapOpensTheShareSheet() {
        val (activity, bar) = bar()
        bar.findViewById<View>(Id.item_action_bar_share_button).performClick()
        ShadowLooper.idleMainLooper()
        // Any state other than HIDDEN counts as the share sheet being open.
        assertNotEquals(k_2.HIDDEN, activity.bottomSheetLayout.state)
    }

    @Test
    fun moreMenuOpensTheOriginal() {
        val (activity, bar) = bar()
        bar.findViewById<View>(Id.item_action_bar_more_button).performClick()
        ShadowLooper.idleMainLooper()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The popup's content is either the ListView itself or a view holding one under
        // android.R.id.list.
        val list = popup as? ListView ?: popup.findViewById(android.R.id.list)
        val titles = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        val original = titles.indexOf("View original")
        // The entry's adapter index serves as its position, its child index and its id.
        list.performItemClick(list.getChildAt(original), original, original.toLong())
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://news.example/p1", started.dataString)
    }
}
