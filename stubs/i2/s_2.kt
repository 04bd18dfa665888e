// Stand-in for Compose's obfuscated TextUnit (androidx.compose.ui.unit.TextUnit), whose value
// getter the typography code calls as a static function.
package i2

import androidx.compose.ui.unit.TextUnit

/** Compose's TextUnit accessors under their obfuscated names. */
object s_2 {
    /** The number of a text unit (for example 16 for 16.sp). */
    fun h(unit: TextUnit): Float = unit.value
}
