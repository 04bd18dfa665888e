package store

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import i7.UserInfoProvider
import java.util.Locale
import n6.AppConfigProvider
import n6.DisplayConfigProvider
import n6.FlapConfigProvider
import n6.LocaleProvider

/*
 * The request facts of the API client under the names the DI graph (app.di.DaggerComponents)
 * gives them: each is the provider interface that app.network.ApiServiceFactory reads.
 */

/** The app's identity (the `app` parameter). */
interface Source : AppConfigProvider

/** Where the API server is and whether requests are traced. */
interface PreferenceStore : FlapConfigProvider

/** The screen facts of requests. */
interface ConfigHelper : DisplayConfigProvider

/** The language and content-guide locale of requests. */
interface StoreHelper : LocaleProvider

/** The app's stored settings that the screen facts come from. */
class Config(val context: Context, val source: Source, val primary: SharedPreferences, val secondary: SharedPreferences)

/** The settings file that the locale facts come from. */
class Store(val preferences: SharedPreferences)

/** This device as the app describes itself to the server. */
class Reactor(private val source: Source) {
    fun userAgent(language: String, variant: String): String =
        "${source.appId}/Android ${Build.VERSION.RELEASE} (${Build.MANUFACTURER} ${Build.MODEL}; $language; $variant)"
}

object StoreFactory {
    @JvmStatic
    fun create(context: Context, source: Source, primary: SharedPreferences, secondary: SharedPreferences): Config =
        Config(context, source, primary, secondary)
}

object ConfigModule {
    /** Density and the tablet/phone variant of the current screen. */
    @JvmStatic
    fun provideConfigHelper(config: Config): ConfigHelper = object : ConfigHelper {
        override val density: Float
            get() = config.context.resources.displayMetrics.density
        override val variant: String
            get() = if (config.context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"
    }
}

object PrefsHelperModule {
    @JvmStatic
    fun providePrefsHelper(preferences: SharedPreferences): Store = Store(preferences)
}

object StoreHelperModule {
    /** The device's language, and the content guide's locale chosen in the settings (else the device's). */
    @JvmStatic
    fun provideStoreHelper(store: Store): StoreHelper = object : StoreHelper {
        override val language: String
            get() = Locale.getDefault().language
        override val localeCg: String
            get() = store.preferences.getString("pref_key_content_guide_locale", null) ?: Locale.getDefault().toString()
    }
}

object ClientModule {
    @JvmStatic
    fun provideClient(context: Context, source: Source): Reactor = Reactor(source)
}
