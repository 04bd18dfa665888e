package prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import flipboard.service.AppPreferences

/** The settings file ("flipboard_settings"), where the API base-URL override lives too. */
object PrimaryPreferencesModule {
    @JvmStatic
    fun providePreferences(context: Context): SharedPreferences = AppPreferences.open(context)
}

/** The preference screens' default file. */
object SecondaryPreferencesModule {
    @JvmStatic
    fun providePreferences(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}

/** Cached server data (the user's profile and lists). */
object CachePreferencesModule {
    @JvmStatic
    fun providePreferences(context: Context): SharedPreferences = context.getSharedPreferences("flipboard_cache", Context.MODE_PRIVATE)
}
