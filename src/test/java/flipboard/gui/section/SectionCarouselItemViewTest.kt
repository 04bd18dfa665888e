/*
 * Robolectric tests of the carousel item that stands for one section. Each test builds a themed
 * activity that hosts a fresh item, binds a section with a flag, and checks whether the thumbnail
 * shows and which icon the button carries. Tapping that button opens an action dialog, which the
 * tests then read as the most recent dialog.
 */
package flipboard.gui.section

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.cache.Logger
import flipboard.activities.FlipboardActivity
import flipboard.app.AppRunner
import flipboard.gui.IconButton
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppRunner::class)
class SectionCarouselItemViewTest {
    /**
     * Logger and the manager are set up before the activity is built. The theme is applied before
     * the item is created, so the item's views resolve their attributes against the app's style.
     */
    private fun carouselItem(): SectionCarouselItemView {
        Logger.init(RuntimeEnvironment.getApplication())
        startManager()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get().also { it.setTheme(res.R.style.AppTheme) }
        return SectionCarouselItemView(activity).also { activity.setContentView(it) }
    }

    /**
     * Wraps a TocSection carrying the given remote id, feed type, title and optional board id in a
     * Section.
     */
    private fun section(id: String, type: String, title: String, boardId: String? = null) =
        Section(TocSection().apply { remoteid = id; feedType = type; this.title = title; this.boardId = boardId })

    @Test
    fun activeForYouShowsThumbnailAndCustomizeWhoseTapOpensTheSectionMenu() {
        val view = carouselItem()
        // The true flag goes with a visible thumbnail here; the board test binds with false and
        // expects the thumbnail gone.
        view.bind(section("auth/flipboard/coverstories", "coverstories", "For You"), true)

        val button = view.findViewById<ImageView>(res.Id.overflow_button)
        assertEquals(View.VISIBLE, view.findViewById<View>(res.Id.thumbnail).visibility)
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(res.DrawableResources.ic_customize, shadowOf(button.drawable).createdFromResId)

        button.performClick()
        val menu = ShadowDialog.getLatestDialog()
        assertTrue(menu.isShowing)
        assertEquals("For You", menu.findViewById<TextView>(ql.Id.action_dialog_title).text.toString())
    }

    @Test
    fun ownBoardShowsOverflowWhoseMenuPutsTheBoardOnHome() {
        val view = carouselItem()
        // The remote id holds the board id 7 after a percent-encoded slash, and boardId is set to
        // the same 7.
        val board = section("flipboard/board%2F7", "board", "My board", boardId = "7")
        view.bind(board, false)

        val button = view.findViewById<ImageView>(res.Id.overflow_button)
        assertEquals(View.GONE, view.findViewById<View>(res.Id.thumbnail).visibility)
        assertEquals(res.DrawableResources.ic_overflow, shadowOf(button.drawable).createdFromResId)

        button.performClick()
        // Clicking the dialog's primary button should add the board to the user's favorites,
        // matched by remote id.
        ShadowDialog.getLatestDialog().findViewById<IconButton>(ql.Id.action_dialog_button_primary).performClick()
        assertTrue(FlipboardManager.instance.user.favorites.any { it.remoteId == board.remoteId })
    }
}
