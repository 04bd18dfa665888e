package flipboard.activities

import com.flipboard.branch.BranchRepository
import flipboard.service.FlipboardManager

/** The login screen's view model in the DI graph. */
object AccountLoginModule {
    @JvmStatic
    fun create(branchRepository: BranchRepository) = AccountLoginActivity.AccountLoginViewModel(branchRepository)
}

/** The topic picker's view model in the DI graph. */
object TopicPickerModule {
    @JvmStatic
    fun create(branchRepository: BranchRepository) = TopicPickerActivity.TopicPickerViewModel(branchRepository)
}
