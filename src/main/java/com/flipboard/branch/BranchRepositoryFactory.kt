/*
 * Builds what a BranchRepository needs: an error logger that pairs each Branch message with a
 * fixed RuntimeException, and the repository itself.
 */
package com.flipboard.branch

import android.content.Context
import android.content.Intent
import com.flipboard.branch.BranchProperties

object BranchRepositoryFactory {

    /**
     * Creates a new RuntimeException on each call; the message argument carries the specific
     * detail.
     */
    fun createErrorLogger(logToFirebaseFunction: (Throwable, String?) -> Unit) = { errorMessage: String? ->
        logToFirebaseFunction(
            RuntimeException("There was a problem with a Branch URL"),
            errorMessage
        )
    }

    /**
     * The handler here takes a nullable URL, which still fits the repository's non-null handler
     * parameter.
     */
    fun createRepository(
        context: Context,
        isReportBugEnabled: Boolean,
        logBranchErrorToFirebase: (errorMessage: String?) -> Unit,
        inviteUrlHandler: (branchUrl: String?, branchProperties: BranchProperties) -> Intent,
    ) = BranchRepository(
        context = context,
        isReportBugEnabled = isReportBugEnabled,
        logToFirebase = logBranchErrorToFirebase,
        inviteUrlHandler = inviteUrlHandler
    )
}
