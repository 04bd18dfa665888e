package util

import java.util.Locale

/** Fills format strings from resources (String.format with the default locale); a null argument prints as empty. */
object StringFormatter {
    /** [format] with [args] put in; nulls become "". */
    @JvmStatic
    fun format(format: String, vararg args: Any?): String =
        String.format(Locale.getDefault(), format, *args.map { it ?: "" }.toTypedArray())
}
