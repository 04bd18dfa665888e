package flipboard.service

/** Feature switches kept in the app's settings file. */
class FlipboardSettings private constructor() {
    /** Whether search has a tab of stories ("enable_story_search", off by default). */
    val enableStorySearch: Boolean
        get() = AppPreferences.get().getBoolean("enable_story_search", false)

    companion object {
        private val settings = FlipboardSettings()

        /** The app's settings. */
        @JvmStatic
        fun get(): FlipboardSettings = settings
    }
}
