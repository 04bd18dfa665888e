// Stand-in for Compose's obfuscated FontWeight (androidx.compose.ui.text.font.FontWeight), whose
// companion getters the typography code calls by short names. Each getter hands back one of
// Compose's named weights; the seven are distinct, as the typeface lookup needs.
package b2

import androidx.compose.ui.text.font.FontWeight

/** The seven font weights the typography styles use, under their obfuscated getter names. */
object a0_2 {
    /** Bold (700): titles and headlines. */
    fun a(): FontWeight = FontWeight.Bold

    /** Medium (500): the overline label. */
    fun b(): FontWeight = FontWeight.Medium

    /** Light (300): body text. */
    fun c(): FontWeight = FontWeight.Light

    /** Extra bold (800): the emphasized headline. */
    fun d(): FontWeight = FontWeight.ExtraBold

    /** Normal (400): subtitles, body and button text. */
    fun e(): FontWeight = FontWeight.Normal

    /** Semi bold (600): labels, captions and emphasized headlines. */
    fun f(): FontWeight = FontWeight.SemiBold

    /** Black (900). */
    fun g(): FontWeight = FontWeight.Black
}
