// Stand-in for the Kotlin standard library's obfuscated text functions (kotlin.text.StringsKt),
// which the project's code calls as static functions of this short name. Each hands on to the
// standard library function of the same meaning.
package `as`

/** Kotlin's text functions under their obfuscated names. */
object m_2 {
    /** Whether [text] starts with [prefix] ([String.startsWith]); a null text never does. */
    fun W(text: String?, prefix: String, ignoreCase: Boolean): Boolean =
        text?.startsWith(prefix, ignoreCase) ?: false

    /** The first character of [text], or null when it is empty ([CharSequence.firstOrNull]). */
    fun c1(text: CharSequence): Char? = text.firstOrNull()
}
