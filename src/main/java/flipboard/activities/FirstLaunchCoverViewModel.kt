/*
 * Exposes whether the branch repository is initialized, which the cover uses to pick its event
 * category.
 */
package flipboard.activities

import androidx.lifecycle.ViewModel
import com.flipboard.branch.BranchRepository

class FirstLaunchCoverViewModel(
    private val branchRepository: BranchRepository
) : ViewModel() {

    fun isBranchEnabled() = branchRepository.isInitialized()

}
