package util

import java.util.Locale

/** Fills a format string from the resources ("Recorded by %s") in the user's locale. */
object TextFormat {
    /** [format] with its %-placeholders replaced by [args]. */
    @JvmStatic
    fun format(format: String, vararg args: Any?): String = String.format(Locale.getDefault(), format, *args)
}
