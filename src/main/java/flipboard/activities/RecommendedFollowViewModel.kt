package flipboard.activities

import androidx.lifecycle.ViewModel
import com.flipboard.branch.BranchRepository

/** The view model of the recommended-follow screen in the DI graph: it holds the session's Branch link data. */
class RecommendedFollowViewModel(val branchRepository: BranchRepository) : ViewModel()
