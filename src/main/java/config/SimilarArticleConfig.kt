package config

import flipboard.service.AppPreferences

/** When related stories are put into a feed after an item is opened. */
object SimilarArticleConfig {
    /** Seconds to wait before fetching them; below 0 turns the feature off. */
    fun insertDelaySeconds(): Long = AppPreferences.getSharedPreferences().getLong("pref_key_similar_article_delay_seconds", 15)
}
