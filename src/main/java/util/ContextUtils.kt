package util

/** Helpers on contexts, views and preferences that many screens share. */
object ContextUtils {

    /** The text stored under [key] in [prefs], or null. */
    @JvmStatic
    fun readString(prefs: android.content.SharedPreferences, key: String): String? = prefs.getString(key, null)

    /** The colour that theme attribute [attr] has in [context]'s theme; 0 when the theme lacks it. */
    @JvmStatic
    fun getAttrColor(context: android.content.Context, attr: Int): Int {
        val value = android.util.TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return 0
        return if (value.resourceId != 0) androidx.core.content.ContextCompat.getColor(context, value.resourceId) else value.data
    }

    /** The colour of resource [colorRes] in [context]'s theme. */
    @JvmStatic
    fun resolveColor(context: android.content.Context, colorRes: Int): Int =
        androidx.core.content.ContextCompat.getColor(context, colorRes)
}
