package app.di

import com.flipboard.branch.BranchRepository
import app.network.SocialService
import commentary.CommentaryRepository

/**
 * The application component's entry point for code that can't be injected (the graph's
 * application component, app.di.ViewComponent, implements it); callers reach it as
 * DeepLinkSource.
 */
interface InputStep {
    fun branchRepository(): BranchRepository

    fun commentaryRepository(): CommentaryRepository

    /** The API server's social endpoints (search uses its section search). */
    fun socialService(): SocialService
}

/** The entry point under the name its callers use. */
typealias DeepLinkSource = InputStep
