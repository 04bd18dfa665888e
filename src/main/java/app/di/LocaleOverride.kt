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

    /** The locales the picker offers besides the system's. */
    private val pickerLocales = listOf("en_US", "en_GB", "de_DE", "fr_FR", "es_ES", "it_IT", "pt_BR", "ja_JP", "zh_CN")

    /**
     * Lets the user pick a locale (or the system's) in a dialog; the choice is saved in the app's
     * settings and takes effect when the app starts again. [onPicked] runs after a pick.
     */
    fun showLocalePicker(context: Context, onPicked: () -> Unit) {
        val labels = arrayOf(context.getString(res.StringResources.locale_picker_system)) + pickerLocales
        val checked = localeOverride?.let { pickerLocales.indexOf(it) + 1 } ?: 0
        com.google.android.material.dialog.MaterialAlertDialogBuilder(context)
            .setTitle("Locale Override")
            .setSingleChoiceItems(labels, checked) { dialog, which ->
                localeOverride = if (which == 0) null else pickerLocales[which - 1]
                val preferences = flipboard.service.AppPreferences.getSharedPreferences().edit()
                if (localeOverride == null) preferences.remove(KEY) else preferences.putString(KEY, localeOverride)
                preferences.apply()
                dialog.dismiss()
                onPicked()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
