// Stand-in for Compose's obfuscated FontFamily factory (androidx.compose.ui.text.font.FontFamilyKt),
// which is not served under this name: the typography styles build their font families through it.
package b2

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

/** Compose's FontFamily factory under its obfuscated name. */
object n_2 {
    /** A font family of the given fonts ([FontFamily] of a font list). */
    fun a(vararg fonts: Font): FontFamily = FontFamily(*fonts)
}
