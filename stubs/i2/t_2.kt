// Stand-in for Compose's obfuscated TextUnit helpers (androidx.compose.ui.unit.TextUnitKt), which
// are not served under this name: the typography styles give sizes in sp through them.
package i2

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** Compose's `.sp` extensions under their obfuscated names. */
object t_2 {
    /** [value] in sp. */
    fun c(value: Double): TextUnit = value.sp

    /** [value] in sp. */
    fun d(value: Int): TextUnit = value.sp
}
