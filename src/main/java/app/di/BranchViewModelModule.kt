package app.di

import flipboard.service.FlipboardManager

/** What the Branch view model does with an opened link's story and deep-link ids. */
object BranchViewModelModule {
    @JvmStatic
    fun provide(): (String, String?) -> Unit = { storyId, deepLinkId ->
        FlipboardManager.instance.deepLink = deepLinkId ?: storyId
    }
}
