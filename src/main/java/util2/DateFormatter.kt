/*
 * Turns ISO-8601 text into epoch milliseconds, and turns epoch times into localized relative
 * labels. Both formatters measure elapsed minutes and hours against the current clock. They count
 * calendar days as the difference of local Julian day numbers. Each then returns the first band
 * that matches in its when chain. formatShortRelativeTime reads its label resources from
 * TimeStrings by fixed position, so that array order matters.
 */
package util2

import ui.core.R
import android.content.Context
import android.text.format.DateUtils
import android.text.format.Time
import java.time.Instant
import util.FormatUtils

object DateFormatter {

    /** Parse ISO-8601 → epoch millis (0 on null or invalid input) */
    fun parseIsoToMillis(iso: String?): Long {
        if (iso == null) return 0L
        // Instant.parse throws on malformed text, and runCatching turns that failure, or any
        // other, into 0.
        return runCatching {
            Instant.parse(iso)
                .toEpochMilli()
        }.getOrDefault(0L)
    }

    /** e.g. “Just now”, “Yesterday”, otherwise a formatted date (android.text.format) */
    fun formatRelativeTime(context: Context, then: Long): CharSequence {
        val now = System.currentTimeMillis()
        // A time in the future gives a negative difference, which lands in the first band below.
        val diffMs = now - then
        val diffMin = diffMs / 60_000
        val diffHr = diffMs / 3_600_000

        val thenTime = Time().apply { set(then) }
        val nowTime = Time().apply { set(now) }
        // Each instant uses its own GMT offset, so day counts follow local midnights, not 24-hour
        // blocks. For example, 22:00 yesterday to 09:00 today is one day, even though only 11
        // hours passed.
        val thenDay = Time.getJulianDay(then, thenTime.gmtoff)
        val diffDays = (Time.getJulianDay(now, nowTime.gmtoff) - thenDay).toLong()

        return when {
            // Bands are checked from the top down. For example, 3 minutes gives just now, 42
            // minutes gives the minutes string with 42, and 5 hours earlier on the same date gives
            // the hours string with 5.
            diffMs < 5 * 60_000 ->
                context.getString(R.string.just_now)

            diffMin < 60 ->
                if (diffMin == 1L) context.getString(R.string.one_minute_ago)
                else FormatUtils.format(context.getString(R.string.minutes_ago), diffMin)

            // Reaching this band means at least 60 minutes have passed, so diffHr is at least 1
            // and the date is still today.
            diffDays == 0L ->
                if (diffHr == 1L) context.getString(R.string.one_hour_ago)
                else FormatUtils.format(context.getString(R.string.hours_ago), diffHr)

            diffDays == 1L ->
                context.getString(R.string.yesterday)

            // Two to six days back shows the weekday. Anything under a year shows the date without
            // a year, and anything older includes the year.
            diffDays < 7 ->
                DateUtils.formatDateTime(context, then, DateUtils.FORMAT_SHOW_WEEKDAY)

            diffDays < 365 ->
                DateUtils.formatDateTime(context, then, DateUtils.FORMAT_NO_YEAR)

            else ->
                DateUtils.formatDateTime(context, then, DateUtils.FORMAT_SHOW_YEAR)
        }
    }

    /** minutes/hours/days labels, optionally short */
    fun formatShortRelativeTime(
        context: Context,
        postTimestamp: Long,
        shortLabels_: Boolean
    ): CharSequence {
        // Indices 0 to 2 hold the minutes, hours and days strings. Indices 3 to 5 hold the
        // just-now, one-hour and yesterday forms. In the short array those last three are count
        // strings, so they get formatted with a number.
        val labels = if (shortLabels_) TimeStrings.shortLabels else TimeStrings.longLabels
        val now = System.currentTimeMillis()
        val diffMs = now - postTimestamp
        val diffMin = diffMs / (60 * 1000L)
        val diffHr = diffMs / (60 * 60 * 1000L)

        val postTime = Time().apply { set(postTimestamp) }
        val nowTime = Time().apply { set(now) }
        val startOfPostDay = Time.getJulianDay(postTimestamp, postTime.gmtoff)
        val diffDays = (Time.getJulianDay(now, nowTime.gmtoff) - startOfPostDay).toLong()

        return when {
            // Anything under two minutes, including a future time, uses index 3; with short labels
            // it is formatted with 1.
            diffMin <= 1 -> {
                val label = context.getString(labels[3])
                if (shortLabels_) FormatUtils.format(label, 1) else label
            }

            // For example, 37 minutes gives labels[0] formatted with 37.
            diffHr < 1 -> {
                FormatUtils.format(context.getString(labels[0]), diffMin)
            }

            diffHr < 24 -> {
                // diffHr counts whole hours, so a gap of 1:59 gives 1 and uses labels[4], while 2
                // to 23 hours use labels[1].
                if (diffHr == 1L) {
                    val label = context.getString(labels[4])
                    if (shortLabels_) FormatUtils.format(label, diffHr) else label
                }
                else FormatUtils.format(context.getString(labels[1]), diffHr)
            }

            // Only reached at 24 hours or more. For example, a post at 23:00 viewed at 23:30 the
            // next day gives diffDays 1.
            diffDays == 1L -> {
                val label = context.getString(labels[5])
                if (shortLabels_) FormatUtils.format(label, diffDays) else label
            }

            else -> FormatUtils.format(context.getString(labels[2]), diffDays)
        }
    }
}
