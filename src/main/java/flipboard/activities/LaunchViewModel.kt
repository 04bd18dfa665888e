/*
 * Loads the Branch deep link for an activity and falls back to restored properties when none
 * arrives. It saves whichever it finds.
 */
package flipboard.activities

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.flipboard.branch.BranchHelper
import com.flipboard.branch.BranchRepository

class LaunchViewModel (
    private val branchRepository: BranchRepository,
    private val branchHelper: BranchHelper
): ViewModel() {
    fun setupBranch(activity: Activity, onSetupComplete: () -> Unit) {
        branchRepository.loadDeepLink(activity) { helper ->
            (helper ?: branchRepository.restoreProperties(activity))?.let {
                branchHelper.saveProperties(it)
            }
            // Runs even when neither source gave anything to save.
            onSetupComplete()
        }
    }
}
