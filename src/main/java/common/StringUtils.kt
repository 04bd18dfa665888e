package common

/** Text checks of the key-value store's callers. */
object StringUtils {
    /** Null, empty or only whitespace. */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isBlank()
}
