package app.di

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/**
 * A locale chosen in the internal tools in place of the system's ("pref_key_locale_override",
 * e.g. "fr_FR"); the app's contexts are made in that locale.
 */
object LocaleOverride {
    private const val KEY = "pref_key_locale_override"

    /** The chosen locale, or null when the system's is followed. */
    var localeOverride: String? = null
        private set

    val systemLocale: Locale
        get() = Resources.getSystem().configuration.locales[0]

    /** The locale the app shows, e.g. "en_US". */
    val displayLocale: String
        get() = localeOverride ?: systemLocale.toString()

    fun displayLocale(): String = displayLocale

    /** Reads the override and returns [base] in that locale (or [base] itself without one). */
    fun applyLocaleOverride(base: Context, prefs: SharedPreferences): Context {
        localeOverride = prefs.getString(KEY, null)
        val tag = localeOverride ?: return base
        val parts = tag.split('_')
        val locale = if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0])
        Locale.setDefault(locale)
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        return base.createConfigurationContext(configuration)
    }
}
