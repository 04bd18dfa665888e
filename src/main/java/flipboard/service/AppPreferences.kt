package flipboard.service

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings file, "flipboard_settings", under each name its callers use.
 */
object AppPreferences {
    const val FILE_NAME = "flipboard_settings"

    @JvmStatic
    fun getSharedPreferences(): SharedPreferences = FlipboardManager.instance.sharedPreferences

    @JvmStatic
    fun getPreferences(): SharedPreferences = getSharedPreferences()

    @JvmStatic
    fun sharedPreferences(): SharedPreferences = getSharedPreferences()

    @JvmStatic
    fun prefs(): SharedPreferences = getSharedPreferences()

    @JvmStatic
    fun preferences(): SharedPreferences = getSharedPreferences()

    @JvmStatic
    fun get(): SharedPreferences = getSharedPreferences()

    @JvmStatic
    fun primaryPreferences(): SharedPreferences = getSharedPreferences()

    fun open(context: Context): SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** The app's default settings file (where the consent tools keep theirs). */
    @JvmStatic
    fun secondaryPreferences(): SharedPreferences =
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(FlipboardManager.instance.context)
}

/** The settings file, for the files that import it as a top-level value. */
val sharedPreferences: SharedPreferences
    get() = AppPreferences.getSharedPreferences()
