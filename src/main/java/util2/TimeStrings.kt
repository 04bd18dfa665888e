package util2

import ui.core.R

/**
 * String resource ids read by index in formatShortRelativeTime. Both arrays must keep the same
 * order: minutes, hours, days, then the just-now, one-hour and yesterday forms.
 */
object TimeStrings {
    val shortLabels = intArrayOf(
        R.string.short_minutes_ago,
        R.string.short_hours_ago,
        R.string.short_days_ago,
        R.string.short_minutes_ago,
        R.string.short_hours_ago,
        R.string.short_days_ago,
    )

    val longLabels = intArrayOf(
        R.string.minutes_ago_long,
        R.string.hours_ago_long,
        R.string.days_ago_long,
        R.string.just_now_long,
        R.string.one_hour_ago_long,
        R.string.yesterday_long,
    )
}
