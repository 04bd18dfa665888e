/*
 * Names the string resource ids for error messages, the search screen's tabs and section titles,
 * and the settings screens. Each field is a static int copied from R.string when the object is
 * first used.
 */
package resources

/** Resource ids by name (each field is the R value of the same name). */
object StringResources {
    /**
     * Error texts for a failed login, a generic failure and a network failure.
     */
    @JvmField val login_error = R.string.login_error
    @JvmField val generic_error = R.string.generic_error
    @JvmField val network_error = R.string.network_error

    /**
     * Tab labels of the search screen, one field per tab, followed by the titles of its trending
     * and recent lists.
     */
    @JvmField val search_tab_default = R.string.search_tab_default
    @JvmField val search_tab_stories = R.string.search_tab_stories
    @JvmField val search_tab_topics = R.string.search_tab_topics
    @JvmField val search_tab_magazines = R.string.search_tab_magazines
    @JvmField val search_tab_profiles = R.string.search_tab_profiles
    @JvmField val search_tab_social = R.string.search_tab_social
    @JvmField val trending_searches_title = R.string.trending_searches_title
    @JvmField val recent_searches_title = R.string.recent_searches_title

    // Settings screens
    @JvmField val use_system_default_edition = R.string.use_system_default_edition
    @JvmField val mode_enabled = R.string.mode_enabled
    @JvmField val mode_ondemand_video_only = R.string.mode_ondemand_video_only
    @JvmField val mode_ondemand = R.string.mode_ondemand
    @JvmField val mode_disabled = R.string.mode_disabled
    @JvmField val push_notification_group_content = R.string.push_notification_group_content
    @JvmField val push_notification_group_social = R.string.push_notification_group_social
    /**
     * This is the same R.string.cancel id as Strings.cancel, since both objects read the R of this
     * package.
     */
    @JvmField val cancel = R.string.cancel
}
