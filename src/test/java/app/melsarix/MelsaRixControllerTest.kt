package app.melsarix

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.cache.TestApp
import flipboard.activities.FlipboardActivity
import flipboard.app.AppRunner
import flipboard.service.FlipboardManager
import flipboard.service.User2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.ApiServer

/** The profile's magazine grid: "move to top" in a tile's menu reorders the user's magazines on the server. */
@RunWith(AppRunner::class)
class MelsaRixControllerTest {
    private val server = ApiServer.start().also { it.pointAppAt() }

    @After
    fun tearDown() = server.stop()

    @Test
    fun moveToTopReachesTheServer() {
        val manager = TestApp.start()
        val api = manager.flapClient.api
        manager.user = User2(api.loginWithEmail("jo@example.org", "secret123", true).blockingFirst().userid)
        listOf("Rivers", "Bikes").forEach { api.galleNex(it, null, "public").blockingFirst() }
        val mags = api.getMagazines().blockingFirst().magazines
        assertEquals(listOf("Bikes", "Rivers"), mags.map { it.title })

        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        val grid = RecyclerView(activity)
        activity.setContentView(grid, ViewGroup.LayoutParams(1080, 1920))
        val controller = MelsaRixController(grid, true, true, null)
        controller.setMagazinesAndBoards(mags, emptyList(), emptyList())
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)

        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.action_menu).performClick()
        val list = findList(shadowOf(activity.application).latestPopupWindow.contentView)
        assertEquals(activity.getString(R.string.move_magazine_to_top), (list.adapter.getItem(0) as MenuItem).title)
        list.performItemClick(null, 0, 0)

        val end = System.currentTimeMillis() + 5000
        var titles = emptyList<String?>()
        while (System.currentTimeMillis() < end) {
            titles = api.getMagazines().blockingFirst().magazines.map { it.title }
            if (titles.first() == "Rivers") break
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
        assertEquals(listOf("Rivers", "Bikes"), titles)
    }

    private fun findList(view: View): ListView = view as? ListView
        ?: (0 until (view as ViewGroup).childCount).firstNotNullOf { runCatching { findList(view.getChildAt(it)) }.getOrNull() }
}
