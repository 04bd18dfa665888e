/*
 * Checks small helpers against the Robolectric application context. ColorUtils is tested for hex
 * parsing, alpha scaling and tint-filter reuse. The tests also cover PendingIntent mutability
 * flags, delegated properties backed by SharedPreferences, copying to the clipboard, string
 * formatting and dp-to-pixel conversion.
 */
package util

import flipboard.app.AppRunner
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.PendingIntentFlags.withMutability
import util2.ClipboardUtils.copyToClipboard

@RunWith(AppRunner::class)
class UtilTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun colours() {
        assertEquals(Color.RED, ColorUtils.parseHexColor("ff0000"))
        // Eight digits are read as AARRGGBB, so alpha is 0x80. The literal is a Long because it
        // exceeds Int.MAX_VALUE, hence toInt.
        assertEquals(0x80123456.toInt(), ColorUtils.parseHexColor("80123456"))
        // Text that cannot be parsed falls back to black.
        assertEquals(Color.BLACK, ColorUtils.parseHexColor("not a colour"))
        // Alpha is scaled with rounding and kept within 0..255; RGB stays.
        assertEquals(Color.argb(128, 1, 2, 3), ColorUtils.adjustAlpha(Color.argb(255, 1, 2, 3), 0.5f))
        // 200 × 2 = 400, which is clamped to 255.
        assertEquals(Color.argb(255, 1, 2, 3), ColorUtils.adjustAlpha(Color.argb(200, 1, 2, 3), 2f))
        // The same colour yields the same filter instance, so filters are reused.
        assertSame(ColorUtils.getTintFilter(Color.BLUE), ColorUtils.getTintFilter(Color.BLUE))
    }

    @Test
    fun pendingIntentFlagsSayWhetherTheIntentMayChange() {
        val flags = PendingIntent.FLAG_UPDATE_CURRENT
        // withMutability ORs FLAG_MUTABLE (true) or FLAG_IMMUTABLE (false) onto the existing
        // flags.
        assertEquals(flags or PendingIntent.FLAG_MUTABLE, flags.withMutability(true))
        assertEquals(flags or PendingIntent.FLAG_IMMUTABLE, flags.withMutability(false))
    }

    private class Settings(context: Context) {
        private val prefs = context.getSharedPreferences("test_settings", Context.MODE_PRIVATE)
        /**
         * Without an explicit key the property name is used, as the read of "seen" below shows;
         * longPref uses the key it is given.
         */
        var seen by prefs.booleanPref()
        var count by prefs.longPref("launch_count")
        var name by prefs.stringPref()
    }

    @Test
    fun preferencePropertiesReadBackWhatTheyWrite() {
        val settings = Settings(context)
        assertFalse(settings.seen)
        // An unset long reads as -1.
        assertEquals(-1L, settings.count)
        settings.seen = true
        settings.count = 3
        settings.name = "ann"
        val prefs = context.getSharedPreferences("test_settings", Context.MODE_PRIVATE)
        assertEquals(true, prefs.getBoolean("seen", false))
        assertEquals(3L, prefs.getLong("launch_count", 0))
        // A fresh Settings reads "ann", which shows the value went to the preferences file rather
        // than staying in the delegate.
        assertEquals("ann", Settings(context).name)
    }

    @Test
    fun copyToClipboardReplacesThePrimaryClip() {
        context.copyToClipboard("hello")
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("hello", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun formatAndPixels() {
        assertEquals("a: 3", FormatUtils.format("%s: %d", "a", 3))
        // Rounds by adding 0.5 before truncating. With density 1, 2 dp gives 2.5, which truncates
        // to 2.
        assertEquals((2 * context.resources.displayMetrics.density + 0.5f).toInt(), context.dpToPx(2f))
    }
}
