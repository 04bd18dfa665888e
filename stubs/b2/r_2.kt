// Stand-in for Compose's obfuscated resource-font factory (androidx.compose.ui.text.font.FontKt),
// which is not served under this name: the typography styles pair font resources with weights.
package b2

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontWeight

/** Compose's resource Font factory under its obfuscated name. */
object r_2 {
    /** The font in resource [resId] for [weight] (Compose's `Font(resId, weight)`). */
    fun b(resId: Int, weight: FontWeight): Font = Font(resId, weight)
}
