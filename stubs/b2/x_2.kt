// Stand-in for Compose's obfuscated FontStyle (androidx.compose.ui.text.font.FontStyle), whose
// companion getter the typography code calls by a short name.
package b2

import androidx.compose.ui.text.font.FontStyle

/** Compose's FontStyle companion under its obfuscated name. */
object x_2 {
    /** The italic style. */
    fun b(): FontStyle = FontStyle.Italic
}
