/*
 * Checks the magazine grid reached from the last table-of-contents tile against ApiServer. Each
 * test logs in, creates two magazines through the API, opens the grid, waits for both tiles, then
 * drives a tile's popup menu. Order checks go through titles, which asks the server, so they show
 * what was stored and not only what the grid shows.
 */
package app.melsarix

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.recyclerview.widget.RecyclerView
import app.R
import flip.urlpicker.click
import flip.urlpicker.composeNodes
import flip.urlpicker.settle
import flip.urlpicker.texts
import flip.urlpicker.typeText
import flip.urlpicker.withText
import flipboard.app.AppRunner
import flipboard.app.runUntil
import flipboard.home.TabletTocActivity
import flipboard.service.FlipboardManager
import flipboard.service.User2
import gallenex.GalleNexDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer

/** The grid of the user's magazines, opened from the table of contents, against the API stand-in. */
@RunWith(AppRunner::class)
class MelsaRixControllerTest {
    /**
     * A new server per test instance; api is a getter, so the client is read from the manager only
     * after pointAppAt.
     */
    private val server = ApiServer.start().also { it.pointAppAt() }
    private val api get() = FlipboardManager.instance.flapClient.api

    @After
    fun tearDown() = server.stop()

    private fun titles() = api.getMagazines().blockingFirst().magazines.map { it.title }

    /** The table of contents' last tile opens the grid; returns it once the server's magazines show. */
    private fun openGrid(): Pair<TabletTocActivity, RecyclerView> {
        // Logs in through the API and makes that account the current user.
        FlipboardManager.instance.user = User2(api.loginWithEmail("jo@example.org", "secret123", true).blockingFirst().userid)
        // Created in this order, the server then lists Bikes before Rivers, as the first test
        // asserts.
        listOf("Rivers", "Bikes").forEach { api.galleNex(it, null, "public").blockingFirst() }
        val toc = Robolectric.buildActivity(TabletTocActivity::class.java).setup().get()
        val tiles = toc.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        (tiles.findViewHolderForAdapterPosition(tiles.adapter!!.itemCount - 1)!!.itemView as TextView).performClick()
        val grid = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(android.R.id.custom).let { it as ViewGroup }.getChildAt(0) as RecyclerView
        // Waits until the grid's adapter holds both magazines.
        runUntil { grid.adapter!!.itemCount == 2 }
        // Measured and laid out at a fixed size so view holders exist for the positions tapped
        // later.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        return toc to grid
    }

    /** Taps [entry] in the menu of the grid's tile [position]. */
    private fun menu(grid: RecyclerView, position: Int, entry: Int) {
        grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.action_menu).performClick()
        // The menu shows in a popup window; its list is searched for anywhere in the popup's
        // content.
        val list = findList(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)
        // Matches the entry by its visible text against the string resource; first throws if no
        // entry matches.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == grid.context.getString(entry) }
        list.performItemClick(null, index, 0)
    }

    @Test
    fun moveToTopPersistsOnTheServer() {
        val (_, grid) = openGrid()
        assertEquals(listOf("Bikes", "Rivers"), titles())
        // Position 1 holds Rivers, which moves to the top.
        menu(grid, 1, R.string.move_magazine_to_top)
        runUntil { titles().first() == "Rivers" }
        assertEquals(listOf("Rivers", "Bikes"), titles())
    }

    @Test
    fun aSecondMoveToTopMovesTheTileWhoseMenuWasOpened() {
        val (_, grid) = openGrid()
        menu(grid, 1, R.string.move_magazine_to_top)
        runUntil { titles().first() == "Rivers" }
        // Bikes, on top when the grid was bound, is now second.
        menu(grid, 1, R.string.move_magazine_to_top)
        // The result shows the menu acted on what is at position 1 now, not on Rivers, which was
        // there when the grid opened.
        runUntil { titles().first() == "Bikes" }
        assertEquals(listOf("Bikes", "Rivers"), titles())
    }

    @Test
    fun theOwnersMenuEditsTheMagazineAndATileOpensIt() {
        val (toc, grid) = openGrid()
        menu(grid, 0, R.string.edit_magazine)
        // Waits until the edit dialog fragment is added under the tag CreateMag.
        settle { toc.supportFragmentManager.findFragmentByTag("CreateMag") != null }
        val edit = (toc.supportFragmentManager.findFragmentByTag("CreateMag") as GalleNexDialog).requireDialog().window!!.decorView
        // The title field (the first), prefilled with the magazine's title.
        val title = composeNodes(edit).first { SemanticsActions.SetText in it.config }
        assertTrue(title.texts().toString(), title.texts().any { it.equals("Bikes", true) })
        title.typeText("Wheels")
        settle()
        // Taps the node whose text is Filled.Check to save.
        composeNodes(edit).withText("Filled.Check").click()
        runUntil { "WHEELS" in titles() }
        // The title comes back from the server upper-cased, and the edited magazine keeps its
        // place.
        assertEquals(listOf("WHEELS", "Rivers"), titles())

        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tapping tile 1 starts a screen whose section id extra is the remoteid of the server's
        // second magazine.
        assertEquals(api.getMagazines().blockingFirst().magazines[1].remoteid, shadowOf(toc).nextStartedActivity.getStringExtra("extra_section_id"))
    }

    /**
     * Walks the view tree depth first. runCatching drops leaves that are not a ListView, and
     * firstNotNullOf throws if no list is found.
     */
    private fun findList(view: View): ListView = view as? ListView
        ?: (0 until (view as ViewGroup).childCount).firstNotNullOf { runCatching { findList(view.getChildAt(it)) }.getOrNull() }
}
