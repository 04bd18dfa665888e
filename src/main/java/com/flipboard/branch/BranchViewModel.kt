/*
 * Connects the repository's session result to app navigation: setupBranch starts loadDeepLink, and
 * each result is applied before the caller's listener runs.
 */
package com.flipboard.branch

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.flipboard.branch.BranchProperties

class BranchViewModel(
    private val branchRepository: BranchRepository,
    private val branchHelper: BranchHelper,
    private val openAppFunction: (deepLinkUrl: String?) -> Unit,
    private val updateDeepLinkProperties: (storyId: String, deepLinkId: String?) -> Unit
) : ViewModel() {

    private fun applyBranchProperties(
        branchProperties: BranchProperties?
    ) {
        // With no properties, the app opens without a deep link and nothing is saved.
        if (branchProperties == null) {
            openAppFunction(null)
        } else {
            // Properties are saved before getDeepLink is called, and the app opens before
            // updateDeepLinkProperties receives remoteId and deepLinkId.
            branchHelper.saveProperties(branchProperties)
            val deepLink = branchHelper.getDeepLink()
            openAppFunction(deepLink)
            updateDeepLinkProperties(branchProperties.remoteId, branchProperties.deepLinkId)
        }
    }

    fun setupBranch(
        activity: Activity,
        branchSetupCompleteListener: (BranchProperties?) -> Unit
    ) {
        branchRepository.loadDeepLink(
            activity = activity
        ) { branchProperties ->
            applyBranchProperties(branchProperties)
            branchSetupCompleteListener(branchProperties)
        }
    }
}
