package flipboard.activities

import android.app.Activity
import androidx.lifecycle.ViewModel

/**
 * What a section screen keeps across re-creation: where the user came from, and whether the
 * section's preselected item has been opened already (so it opens only once).
 */
class SectionFeedViewModel(
    private val branchRepository: com.flipboard.branch.BranchRepository? = null,
    private val flipboardManager: flipboard.service.FlipboardManager? = null
) : ViewModel() {
    private var navigationSource: String = "unknown"
    private var openedPreselected = false

    fun getNavigationSource(): String = navigationSource

    fun setNavigationSource(navFrom: String) {
        navigationSource = navFrom
    }

    fun hasOpenedPreselected(): Boolean = openedPreselected

    fun setOpenedPreselected(opened: Boolean) {
        openedPreselected = opened
    }

    /**
     * Called when the screen was opened from a deep link. Deep links are not rebuilt (their SDK is
     * a stand-in that never delivers one), so there is no link's message to show.
     */
    fun showBranchDialog(activity: Activity) = Unit
}
