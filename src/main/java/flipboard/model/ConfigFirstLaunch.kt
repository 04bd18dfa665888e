package flipboard.model

/**
 * The first-launch config (firstLaunch.json): the sections a new user follows besides the topics
 * they pick. [TopicPickerDefaultSections] go with picked topics; [DefaultSections] are used when the
 * topic picker was skipped (or the config has no picker defaults).
 */
class ConfigFirstLaunch {
    @JvmField
    var DefaultSections: List<FirstRunSection>? = null

    @JvmField
    var TopicPickerDefaultSections: List<FirstRunSection>? = null
}
