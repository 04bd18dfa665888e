/*
 * Checks DateFormatter's relative and short relative labels, and its ISO-8601 parsing to epoch
 * milliseconds. ago(ms) gives a timestamp ms before the current clock, and a negative argument
 * gives a future time. All labels are read as plain strings through toString.
 */
package util2

import flipboard.app.AppRunner
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class DateFormatterTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val minute = 60_000L

    private fun ago(ms: Long) = System.currentTimeMillis() - ms

    @Test
    fun relativeTime() {
        assertEquals("Just now", DateFormatter.formatRelativeTime(context, ago(2 * minute)).toString())
        // A time an hour in the future also reads "Just now".
        assertEquals("Just now", DateFormatter.formatRelativeTime(context, ago(-60 * minute)).toString())
        assertEquals("30 minutes ago", DateFormatter.formatRelativeTime(context, ago(30 * minute)).toString())
        val old = DateFormatter.formatRelativeTime(context, ago(400L * 24 * 60 * minute)).toString()
        // At 400 days an absolute date is shown; only a four-digit run is required, and the text
        // itself is the failure message.
        assertTrue(old, Regex("\\d{4}").containsMatchIn(old))
    }

    @Test
    fun shortRelativeTime() {
        // The flag picks the compact form: with true, 30 seconds reads "1m"; with false, the same
        // age reads "Just now".
        assertEquals("1m", DateFormatter.formatShortRelativeTime(context, ago(30_000), true).toString())
        assertEquals("Just now", DateFormatter.formatShortRelativeTime(context, ago(30_000), false).toString())
        assertEquals("10m", DateFormatter.formatShortRelativeTime(context, ago(10 * minute), true).toString())
        assertEquals("10 minutes ago", DateFormatter.formatShortRelativeTime(context, ago(10 * minute), false).toString())
        // The extra minute puts the age just past three whole days.
        assertEquals("3 days ago", DateFormatter.formatShortRelativeTime(context, ago(3 * 24 * 60 * minute + minute), false).toString())
    }

    @Test
    fun isoTimestamps() {
        // One day after the epoch in UTC is 86,400,000 ms.
        assertEquals(86_400_000L, DateFormatter.parseIsoToMillis("1970-01-02T00:00:00Z"))
        // Unparsable text and null both map to 0.
        assertEquals(0L, DateFormatter.parseIsoToMillis("yesterday"))
        assertEquals(0L, DateFormatter.parseIsoToMillis(null))
    }
}
