package presenters

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.topicheader.TopicHeaderView
import androidx.recyclerview.widget.RecyclerView
import app.cache.SignInApi
import flipboard.activities.DetailActivity
import flipboard.activities.SectionActivity
import flipboard.app.AppRunner
import flipboard.app.descendants
import flipboard.app.goOnline
import flipboard.app.runUntil
import flipboard.gui.section.ItemActionBar
import flipboard.gui.section.item.StoryTileView
import flipboard.service.FlipboardManager
import flip.urlpicker.FlipComposeDialog
import flipboard.activities.TvVideoActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/** A section's feed, opened from the table of contents, against the API server's stand-in. */
@RunWith(AppRunner::class)
class SectionFeedTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        goOnline()
        server = ApiServer.start().also { it.pointAppAt() }
    }

    @After
    fun tearDown() = server.stop()

    private fun open(): SectionActivity {
        val intent = SectionActivity.createIntent(RuntimeEnvironment.getApplication(), NEWS, "toc", null, null, false, null)
        return Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get().also { activity ->
            runUntil { shown(activity).isNotEmpty() && !activity.currentSection().isFetching }
        }
    }

    private fun shown(activity: SectionActivity) = activity.currentItems().orEmpty().map { it.id }

    private fun list(activity: SectionActivity) = descendants(activity.window.decorView).filterIsInstance<RecyclerView>().first()

    /** The row (story tile, then action bar) of item [id], scrolled into sight. */
    private fun row(activity: SectionActivity, id: String): ViewGroup {
        val list = list(activity)
        val position = shown(activity).indexOf(id)
        list.scrollToPosition(position)
        runUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView as ViewGroup
    }

    private fun bar(activity: SectionActivity, id: String) = row(activity, id).getChildAt(1) as ItemActionBar

    /** Taps the entry titled [title] of the menu that is open. */
    private fun tapMenu(title: String) {
        runUntil { true }
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val list = popup as? ListView ?: popup.findViewById(android.R.id.list)
        val entry = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }.indexOf(title)
        list.performItemClick(list.getChildAt(entry), entry, entry.toLong())
    }

    private fun feedIds() = FlipboardManager.instance.flapClient.api.sectionFeed(NEWS, null, 20, false).blockingFirst().items!!.map { it.id }

    @Test
    fun scrollingToTheEndFetchesTheNextPage() {
        val activity = open()
        val views = descendants(activity.window.decorView)
        assertTrue(views.any { it is StoryTileView } && views.any { it is ItemActionBar })
        assertFalse("news-20" in shown(activity))
        val list = list(activity)
        runUntil {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            "news-20" in shown(activity)
        }
        assertTrue("news-20" in shown(activity))
    }

    @Test
    fun aTopicOpenedByItsIdAloneHasItsHeaderWithSubsections() {
        val activity = open()
        val header = descendants(activity.window.decorView).filterIsInstance<TopicHeaderView>().single()
        assertEquals("News", activity.currentSection().title)
        assertTrue(header.findViewById<View>(app.R.id.topic_header_follow_button).isShown)
        val portland = descendants(header).filterIsInstance<TextView>().first { it.text.toString() == "Portland" && it.isShown }
        portland.performClick()
        assertEquals("flipboard/local%2Fportland", shadowOf(activity).nextStartedActivity.getStringExtra("extra_section_id"))
    }

    @Test
    fun aPullDownAtTheTopRefetches() {
        val activity = open()
        val fetches = server.requests().count { it.endsWith("sections/feed") }
        val list = list(activity)
        val time = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 50f, y, 0))
        }
        runUntil { server.requests().count { it.endsWith("sections/feed") } > fetches }
        assertTrue(server.requests().count { it.endsWith("sections/feed") } > fetches)
    }

    @Test
    fun aPostOpensItsDetailAndAVideoItsPlayer() {
        val activity = open()
        row(activity, "news-1").getChildAt(0).performClick()
        assertEquals(DetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        row(activity, "news-8").getChildAt(0).performClick()
        assertEquals(TvVideoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun theOverflowMutesTheAuthor() {
        val activity = open()
        bar(activity, "news-2").findViewById<View>(res.Id.item_action_bar_more_button).performClick()
        tapMenu("Mute Sam Ortiz")
        runUntil { "news-2" !in shown(activity) }
        assertTrue(FlipboardManager.instance.user.isItemMuted(activity.currentSection().findItem("news-2")!!, false))
    }

    @Test
    fun aHiddenItemLeavesAndItsUndoBringsItBack() {
        val activity = open()
        bar(activity, "news-3").findViewById<View>(res.Id.item_action_bar_more_button).performClick()
        tapMenu("Hide this story")
        runUntil { "news-3" !in shown(activity) && "news-3" !in feedIds() }
        assertFalse("news-3" in feedIds())

        descendants(activity.window.decorView).filterIsInstance<Button>().first { it.text.toString() == "Undo" }.performClick()
        runUntil { "news-3" in shown(activity) && "news-3" in feedIds() }
        assertTrue("news-3" in shown(activity) && "news-3" in feedIds())
    }

    @Test
    fun aSignedInUsersLikeShowsItsCountAndFlipOpensTheComposeDialog() {
        FlipboardManager.instance.flapClient.api.loginWithEmail("jo@example.org", "secret123", true).blockingFirst()
        SignInApi.signInWithPassword("jo@example.org", "secret123", null, null, object : SignInApi.SignInListener {
            override fun onSuccess(method: SignInApi.SignInMethod, signIn: Boolean, credential: SignInApi.UserCredential?) = Unit
            override fun onError(message: String?, credential: SignInApi.UserCredential?) = Unit
        })
        runUntil { FlipboardManager.instance.isLoggedIn }
        val activity = open()
        val bar = bar(activity, "news-1")
        bar.findViewById<View>(res.Id.item_action_bar_like_button).performClick()
        val socialText = bar.findViewById<android.widget.TextView>(res.Id.item_action_bar_social_text)
        runUntil { socialText.text.toString() == "1 like" }
        assertEquals("1 like" to View.VISIBLE, socialText.text.toString() to socialText.visibility)

        bar.findViewById<View>(res.Id.item_action_bar_flip_button).performClick()
        runUntil { activity.supportFragmentManager.findFragmentByTag("FlipDialog") != null }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("FlipDialog") is FlipComposeDialog)
    }

    private companion object {
        const val NEWS = "flipboard/topic%2Fnews"
    }
}
