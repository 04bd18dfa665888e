package app.util

/** Null-safe emptiness tests for the chat code's optional strings. */
object StringUtils {
    /** True for null and "". */
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /** True for any string with at least one character. */
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}
