/*
 * Opens sections from the local API server in SectionActivity under Robolectric and follows them
 * into the TV screens, podcast playback and an MRAID ad, checking what the screens show and what
 * the server records. open builds the activity and waits until the feed has items and is no longer
 * fetching, and row scrolls an item's row into view. playbackChanges binds MediaPlaybackService
 * where the app's own bind finds it and records each play or pause change. The playback tests swap
 * in the FakeMediaSystem shadows, and the ad test uses a WebView shadow that runs the page-load
 * callbacks.
 */
package presenters

import android.content.ComponentName
import android.content.Intent
import android.media.MediaMetadata
import android.os.Looper
import android.webkit.WebView
import androidx.media.MediaBrowserServiceCompat
import app.vast.WebViewMeasurementSession
import flipboard.gui.section.item.MraidAdItemView
import flipboard.media.MediaPlaybackService
import flipboard.mraid.MraidView
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import playback.FakeMediaSystem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cache.TvLocation
import flipboard.activities.FlipboardLocalTvActivity
import flipboard.activities.FlipboardTvActivity
import flipboard.activities.SectionActivity
import flipboard.app.ApiServerRule
import flipboard.app.AppRunner
import flipboard.app.descendants
import flipboard.app.runUntil
import flipboard.app.tapMenu
import flipboard.gui.section.ItemActionBar
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Audio, the TV screens and ads, reached from a section's feed against the API server's stand-in. */
@RunWith(AppRunner::class)
class FeedMediaTest {
    /**
     * The rule owns the server; the tests reach it only through the server getter.
     */
    @get:Rule
    val stand = ApiServerRule()
    private val server get() = stand.server

    private fun open(sectionId: String): SectionActivity {
        val intent = SectionActivity.createIntent(RuntimeEnvironment.getApplication(), sectionId, "toc", null, null, false, null)
        // setup runs the activity's lifecycle, and the wait then lets the first page arrive so
        // that items can be looked up by id.
        return Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get().also { activity ->
            runUntil { shown(activity).isNotEmpty() && !activity.currentSection().isFetching }
        }
    }

    /**
     * Returns the item ids in the order the activity shows them, or an empty list before it has
     * any; row positions are indexes into this list.
     */
    private fun shown(activity: SectionActivity) = activity.currentItems().orEmpty().map { it.id }

    /** The row of item [id], scrolled into sight. */
    private fun row(activity: SectionActivity, id: String): ViewGroup {
        // The first RecyclerView under the decor view is taken to be the feed list.
        val list = descendants(activity.window.decorView).filterIsInstance<RecyclerView>().first()
        val position = shown(activity).indexOf(id)
        // Scrolling does not bind the row at once; the wait below lets the list lay it out so that
        // its view holder exists.
        list.scrollToPosition(position)
        runUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView as ViewGroup
    }

    /** Binds the playback service where the app looks for it; returns the playback changes heard from now on. */
    private fun playbackChanges(): ArrayList<Pair<String?, Boolean>> {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(MediaPlaybackService::class.java).create().get()
        // Robolectric hands this binder to any bindService for the service's component, so the
        // app's own bind reaches this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlaybackService::class.java), service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        val changes = ArrayList<Pair<String?, Boolean>>()
        // The listener is added before a test opens a section, so no change caused by the test's
        // taps is missed.
        FlipboardManager.instance.playbackController.addListener { id, playing -> changes.add(id to playing) }
        return changes
    }

    /** Lets the screens lay out (a few frames). */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /**
     * Collects the text of every TextView under a view; the tests use it to wait for rows and
     * check them by title.
     */
    private fun texts(view: View) = descendants(view).filterIsInstance<TextView>().map { it.text.toString() }

    @After
    fun clearFix() {
        // The location fix is a JVM system property, so it outlives the test unless it is cleared
        // here.
        System.clearProperty("location.fix")
    }

    @Test
    fun aVideosMenuOpensTheTvScreenWhoseRowsAndLocalTvWork() {
        // This property gives the device location that the Local TV screen uses to pick its
        // default entry.
        System.setProperty("location.fix", "45.7,4.9")
        val section = open(NEWS)
        FlipboardManager.instance.user.addSection(section.currentSection().apply { isFollowed = true })
        (row(section, "news-8").getChildAt(1) as ItemActionBar).findViewById<View>(res.Id.item_action_bar_more_button).performClick()
        tapMenu("Videos")

        // Tapping Videos made the section record a started intent, and the TV activity is built
        // from that intent.
        val tv = Robolectric.buildActivity(FlipboardTvActivity::class.java, shadowOf(section).nextStartedActivity).setup().get()
        runUntil { "Watch: the new bike lanes from above" in texts(tv.window.decorView) }
        val rows = texts(tv.window.decorView)
        assertTrue(rows.containsAll(listOf("Videos", "Watch: the new bike lanes from above", "No more videos")))
        // Tapping a video's title starts the detail screen for that item's id.
        descendants(tv.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == "Watch: the new bike lanes from above" }.performClick()
        assertEquals("news-8", shadowOf(tv).nextStartedActivity.getStringExtra(flipboard.activities.DetailActivity.EXTRA_ITEM_ID))

        // The Local TV button starts another activity, built from the intent the TV screen
        // recorded. Its spinner fills asynchronously, so the test waits for both entries.
        descendants(tv.window.decorView).filterIsInstance<Button>().first { it.text.toString() == "Local TV" }.performClick()
        val local = Robolectric.buildActivity(FlipboardLocalTvActivity::class.java, shadowOf(tv).nextStartedActivity).setup().get()
        val spinner = local.findViewById<Spinner>(ql.Id.local_tv_spinner)
        runUntil { spinner.adapter?.count == 2 }
        assertEquals(listOf("Portland TV", "Lyon TV"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() })
        // This machine's fix is near Lyon: Local TV opens on Lyon TV and its feed.
        assertEquals("Lyon TV", spinner.selectedItem.toString())
        runUntil { frames(); "Fete des Lumieres: the first night" in texts(local.window.decorView) }
        assertTrue("Fete des Lumieres: the first night" in texts(local.window.decorView))
        // Choosing the first entry stores index 0 and starts the Local TV screen again for it.
        spinner.setSelection(0)
        assertEquals(0, TvLocation.getSelectedIndex())
        assertEquals(FlipboardLocalTvActivity::class.java.name, shadowOf(local).nextStartedActivity.component?.className)
    }

    @Test
    @Config(shadows = [FakeMediaSystem.Session::class, FakeMediaSystem.Controller::class, FakeMediaSystem.Controls::class, FakeMediaSystem.Track::class])
    fun anEpisodesTilePlaysAndPausesItThroughTheService() {
        val changes = playbackChanges()
        val section = open(PODCAST)

        // The row's first child is the episode tile: one tap plays the episode, and the next tap
        // pauses it.
        row(section, "talk-1").getChildAt(0).performClick()
        runUntil { frames(); changes.lastOrNull() == ("talk-1" to true) }
        assertEquals("talk-1" to true, changes.last())
        // The title and subtitle come from the metadata the session last set, as captured by the
        // media shadows.
        assertEquals("City Talk 1: The bridge debate", FakeMediaSystem.metadata?.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE))
        assertEquals("Recorded by Ana Silva", FakeMediaSystem.metadata?.getString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE))

        row(section, "talk-1").getChildAt(0).performClick()
        runUntil { frames(); changes.last() == ("talk-1" to false) }
        assertEquals("talk-1" to false, changes.last())
    }

    @Test
    @Config(shadows = [FakeMediaSystem.Session::class, FakeMediaSystem.Controller::class, FakeMediaSystem.Controls::class, FakeMediaSystem.Track::class])
    fun aSecondEpisodeTappedWhileTheServiceConnectsIsTheOneThatPlays() {
        val changes = playbackChanges()
        val section = open(PODCAST)
        val first = row(section, "talk-1").getChildAt(0)
        val second = row(section, "talk-2").getChildAt(0)

        // The second tap comes before the main looper runs, so the first connection is still pending.
        first.performClick()
        second.performClick()
        // Only the episode tapped last may end up playing, with its metadata on the session.
        runUntil { frames(); changes.lastOrNull() == ("talk-2" to true) }
        assertEquals("talk-2" to true, changes.last())
        assertEquals("City Talk 2: Night markets", FakeMediaSystem.metadata?.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE))
    }

    @Test
    @Config(shadows = [LoadingWebView::class])
    fun anAdFromTheServerIsPlacedShownExpandedCollapsedAndOpenedEachReportedToTheServer() {
        val section = open(PODCAST)
        // Read on: the ad comes with the feed's next pages.
        val list = descendants(section.window.decorView).filterIsInstance<RecyclerView>().first()
        // Each pass scrolls to the end so that more pages load, until the ad's id appears among
        // the shown items.
        runUntil { list.scrollToPosition(list.adapter!!.itemCount - 1); frames(); "ad-1" in shown(section) }
        list.scrollToPosition(0)
        frames()
        val ad = row(section, "ad-1").getChildAt(0) as MraidAdItemView
        // The row's session exists once its ad has loaded (the impression may have been logged by an earlier row).
        fun session() = MraidAdItemView::class.java.getDeclaredField("impressionTracker").apply { isAccessible = true }.get(ad) as WebViewMeasurementSession?
        runUntil { frames(); session()?.state == WebViewMeasurementSession.State.STARTED }
        assertTrue(ad.getItem().flintAd!!.impressionLogged)
        runUntil { server.adHits().containsAll(listOf("ad-1/impression", "ad-1/impression-pixel")) }
        // Hiding the story above the ad changes the list; the ad's row stays in sight and keeps its session.
        val above = shown(section)[shown(section).indexOf("ad-1") - 1]
        (list.findViewHolderForAdapterPosition(shown(section).indexOf(above))!!.itemView as ViewGroup).findViewById<View>(res.Id.item_action_bar_more_button).performClick()
        tapMenu("Hide this story")
        runUntil { frames(); above !in shown(section) }
        assertTrue(ad.isAttachedToWindow)
        assertEquals(WebViewMeasurementSession.State.STARTED, session()?.state)

        // The ad's script calls mraid.expand(); the back key collapses it.
        val webView = ad.findViewById<MraidView>(ql.Id.mraid_view).getWebView()
        // The bridge is the object registered as a JavaScript interface on the WebView; its
        // methods are called by reflection, as the page script would call them.
        val bridge = shadowOf(webView).getJavascriptInterface("mraidBridge")
        bridge.javaClass.getMethod("expand").apply { isAccessible = true }.invoke(bridge)
        val content = section.findViewById<ViewGroup>(android.R.id.content)
        // Expanding moves the WebView out of its MraidView into the activity's content view, and
        // the back key must put it back.
        runUntil { webView.parent === content }
        assertTrue(webView.parent === content)
        section.onBackPressedDispatcher.onBackPressed()
        runUntil { webView.parent !== content }
        assertTrue(webView.parent is MraidView)

        // mraid.open() counts a click (its value and tracking address) and opens the ad's link.
        bridge.javaClass.getMethod("open", String::class.java).apply { isAccessible = true }.invoke(bridge, "https://shop.example.org/bikes")
        // The click pixel is waited for as the last hit, and the opened link must be the URL
        // passed to open.
        runUntil { "ad-1/click-pixel" in server.adHits() }
        assertEquals("https://shop.example.org/bikes", shadowOf(section).nextStartedActivity.dataString)
        // distinct and sorted keep the check independent of how many times, and in what order,
        // each hit arrived.
        assertEquals(listOf("ad-1/click", "ad-1/click-pixel", "ad-1/collapse", "ad-1/expand", "ad-1/impression", "ad-1/impression-pixel"), server.adHits().distinct().sorted())
    }

    /** A WebView whose pages load as in a browser (the load callbacks run). */
    @Implements(WebView::class)
    class LoadingWebView : ShadowWebView() {
        @Implementation
        override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
            // Robolectric's WebView does not run the client's load callbacks by itself, so the
            // success callbacks are run for each HTML load before the parent shadow records it.
            performSuccessfulPageLoadClientCallbacks()
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        }
    }

    private companion object {
        /**
         * Remote ids with the slash percent-encoded, the form in which the server's section ids
         * are written.
         */
        const val NEWS = "flipboard/topic%2Fnews"
        const val PODCAST = "flipboard/podcast%2Fcity-talk"
    }
}
