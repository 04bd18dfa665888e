package resources

/** Resource ids by name (each field is the R value of the same name). */
object StringResources {
    @JvmField val login_error = R.string.login_error
    @JvmField val generic_error = R.string.generic_error
    @JvmField val network_error = R.string.network_error

    @JvmField val search_tab_default = R.string.search_tab_default
    @JvmField val search_tab_stories = R.string.search_tab_stories
    @JvmField val search_tab_topics = R.string.search_tab_topics
    @JvmField val search_tab_magazines = R.string.search_tab_magazines
    @JvmField val search_tab_profiles = R.string.search_tab_profiles
    @JvmField val search_tab_social = R.string.search_tab_social
    @JvmField val trending_searches_title = R.string.trending_searches_title
    @JvmField val recent_searches_title = R.string.recent_searches_title
}
