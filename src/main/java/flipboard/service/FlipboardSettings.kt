package flipboard.service

/** Feature switches kept in the app's settings file. */
class FlipboardSettings private constructor() {
    /** Whether search has a tab of stories ("enable_story_search", off by default). */
    val enableStorySearch: Boolean
        get() = AppPreferences.get().getBoolean("enable_story_search", false)

    /** Whether the social card tracker (a debug tool, "pref_key_social_card_tracker") is on. */
    var isEnabled: Boolean
        get() = AppPreferences.get().getBoolean("pref_key_social_card_tracker", false)
        set(value) = AppPreferences.get().edit().putBoolean("pref_key_social_card_tracker", value).apply()

    companion object {
        private val settings = FlipboardSettings()

        /** The app's settings. */
        @JvmStatic
        fun get(): FlipboardSettings = settings
    }
}
