package util

/**
 * printf-style formatting ("%s", "%d") of messages and resource strings.
 */
object FormatUtils {
    @JvmStatic
    fun format(format: String, vararg args: Any?): String = String.format(format, *args)
}

/** [FormatUtils.format] as a top-level function. */
fun format(format: String, vararg args: Any?): String = FormatUtils.format(format, *args)
