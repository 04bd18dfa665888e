/*
 * Checks two shared helpers under Robolectric: string digests written as lowercase hex, and the
 * title a MaterialAlertDialogBuilder dialog shows under AppTheme.
 */
package app.cache

import flipboard.app.AppRunner
import android.view.ContextThemeWrapper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

@RunWith(AppRunner::class)
class CommonExtensionsTest {
    @Test
    fun digestsAreLowercaseHex() {
        // The expected strings are 32, 40 and 64 hex digits, the 16-, 20- and 32-byte digest sizes
        // of MD5, SHA-1 and SHA-256.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", "abc".md5())
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", "abc".sha1())
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", "abc".sha256())
    }

    @Test
    fun titleFromResourceIsUpperCased() {
        // The title is read back from the shown dialog's alertTitle view, so the upper-casing
        // checked is what the themed dialog displays.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), res.R.style.AppTheme)
        val dialog = MaterialAlertDialogBuilder(context).setTitleRes(res.R.string.app_name).show()
        assertEquals("NEWS", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    }
}
