package flipboard.model

/**
 * The config's push-notification settings: the setting ids of each group (e.g.
 * "PUSH_NOTIFICATION_SETTINGS_GROUP_TITLE_CONTENT") and each setting's title.
 */
class PushNotificationSettingsGrouped {
    var groups: Map<String, List<String>> = emptyMap()
    var titles: Map<String, String> = emptyMap()

    /** The setting ids of [group], or null when the config has no such group. */
    fun getSettingsForGroup(group: String): List<String>? = groups[group]

    /** The title of [setting], or null when the config gives none. */
    fun getTitle(setting: String): String? = titles[setting]
}
