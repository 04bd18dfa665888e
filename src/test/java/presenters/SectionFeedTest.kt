package presenters

import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.SectionActivity
import flipboard.app.AppRunner
import flipboard.app.descendants
import flipboard.app.goOnline
import flipboard.app.runUntil
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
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
        val intent = SectionActivity.createIntent(RuntimeEnvironment.getApplication(), "flipboard/topic%2Fnews", "toc", null, null, false, null)
        return Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get().also { activity ->
            runUntil { shown(activity).isNotEmpty() && !activity.currentSection().isFetching }
        }
    }

    private fun shown(activity: SectionActivity) = activity.currentItems().orEmpty().map { it.id }

    private fun list(activity: SectionActivity) = descendants(activity.window.decorView).filterIsInstance<RecyclerView>().first()

    @Test
    fun scrollingToTheEndFetchesTheNextPage() {
        val activity = open()
        assertFalse("news-20" in shown(activity))
        val list = list(activity)
        runUntil {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            "news-20" in shown(activity)
        }
        assertTrue("news-20" in shown(activity))
    }
}
