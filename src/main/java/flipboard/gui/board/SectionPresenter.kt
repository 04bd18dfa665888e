package flipboard.gui.board

import android.os.Bundle
import flipboard.model.FeedItem

/** Shows one section's feed inside a screen, which hands it its lifecycle and visibility. */
interface SectionPresenter {
    /** Set up; [savedState] is what [saveState] gave last time, if anything. */
    fun onCreate(savedState: Bundle?)

    /** The page came into view ([visible]) or left it; [restoring] when that follows a pause. */
    fun setPageVisible(visible: Boolean, restoring: Boolean)

    /** The items shown now. */
    fun items(): List<FeedItem>?

    /** What to restore the presenter with; null when there is nothing. */
    fun saveState(): Bundle?

    /** Whether the saved state is stale and should not be kept. */
    fun shouldDiscardState(): Boolean

    /** Fetches the feed again when what is shown may be old (e.g. after the app was in the back). */
    fun refreshIfNeeded()

    fun onDestroy()
}
