package com.flipboard.branch

/** Lets the DI graph inject the Branch launch screen. */
interface BranchActivityInjector {
    fun injectBranchLaunch(activity: BranchLaunchActivity)
}

/** The class-name key of the Branch view model in the DI graph. */
object BranchClassNames {
    @JvmStatic
    fun names(): String = "com.flipboard.branch.BranchViewModel"
}
