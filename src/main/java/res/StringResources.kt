package res

/** The app's string by name (each field is the R value of the same name). */
object StringResources {
    @JvmField val item_removed_from_magazine = R.string.item_removed_from_magazine
    @JvmField val remove_item_from_magazine_failed = R.string.remove_item_from_magazine_failed
    @JvmField val just_now = R.string.just_now
    @JvmField val _1_minute_ago = R.string.one_minute_ago
    @JvmField val minutes_ago = R.string.minutes_ago
    @JvmField val _1_hour_ago = R.string.one_hour_ago
    @JvmField val hours_ago = R.string.hours_ago
    @JvmField val yesterday = R.string.yesterday
    @JvmField val days_ago = R.string.days_ago_long
    @JvmField val minutes_ago_short = R.string.short_minutes_ago
    @JvmField val hours_ago_short = R.string.short_hours_ago
    @JvmField val days_ago_short = R.string.short_days_ago
    @JvmField val by_author = R.string.by_author
    @JvmField val by_two_authors = R.string.by_two_authors
    @JvmField val by_author_and_one_other = R.string.by_author_and_one_other
    @JvmField val by_author_and_others = R.string.by_author_and_others
}
