package flipboard.service

import flipboard.model.PageTemplate
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import java.util.concurrent.Executors
import modules.ContentDownloader

/**
 * The app's core state, created once at start by CoreInitializer: the application context, the
 * settings file, the main thread's handler, first-launch state and the device's form.
 */
class FlipboardManager(
    val context: Context,
    val handler: Handler,
    val mainThread: Thread,
    val contentDownloader: ContentDownloader
) {
    val sharedPreferences: SharedPreferences = AppPreferences.open(context)

    private val accountModule = AccountModule(this)

    /** Large screens (sw600dp and up) get the tablet layout. */
    val isTablet: Boolean
        get() = context.resources.configuration.smallestScreenWidthDp >= 600

    /** How the home screen is laid out. */
    enum class NavType { HOME_CAROUSEL, TABLET_TOC }

    /** Makes this the manager that `instance` returns. */
    fun initialize() {
        instance = this
        sharedPreferences.edit().putInt(KEY_LAUNCH_COUNT, launchCount + 1).apply()
    }

    /** Lets callers write `FlipboardManager.instance()`. */
    operator fun invoke(): FlipboardManager = this

    fun preferences(): SharedPreferences = sharedPreferences

    /** How many times the app has started. */
    val launchCount: Int
        get() = sharedPreferences.getInt(KEY_LAUNCH_COUNT, 0)

    fun isFirstLaunch(): Boolean = !sharedPreferences.getBoolean(KEY_FIRST_LAUNCH_DONE, false)

    fun endFirstLaunch() {
        sharedPreferences.edit().putBoolean(KEY_FIRST_LAUNCH_DONE, true).apply()
    }

    /** Remembers where the latest launch came from (app icon, widget, shortcut). */
    fun logLaunch(from: String) {
        sharedPreferences.edit().putString(KEY_LAUNCH_FROM, from).apply()
    }

    fun getNavType(): NavType = if (isTablet && context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) NavType.TABLET_TOC else NavType.HOME_CAROUSEL

    /** Whether crash reports are sent; the user may turn them off in the settings. */
    fun getCrashReportSetting(): Boolean = sharedPreferences.getBoolean("pref_key_crash_reports", true)

    /** The ad registry's second key serves internal builds. */
    fun useAlternateAdKey(): Boolean = sharedPreferences.getBoolean("pref_key_use_alternate_ad_key", false)

    fun getAccountModule(): AccountModule = accountModule

    /** The user of the app: anonymous (uid "0") until someone signs in. */
    var user: User2 = User2("0")

    fun currentUser(): User2 = user

    /** Signed in with an account of the app's own service. */
    val isLoggedIn: Boolean
        get() = user.uid != "0"

    /** The client of the app's API server. */
    val flapClient: FlapClient by lazy { FlapClient(context) }

    /** The API client under its other name. */
    val flap: FlapClient
        get() = flapClient

    val appContext: Context
        get() = context

    val applicationContext: Context
        get() = context

    val resources: Resources
        get() = context.resources

    private val background = Executors.newSingleThreadExecutor()

    /** Runs on the main thread: at once when already there, else posted. */
    fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else handler.post(action)
    }

    fun postOnMainThread(action: () -> Unit) {
        handler.post(action)
    }

    fun post(action: () -> Unit) {
        handler.post(action)
    }

    fun postDelayed(delayMillis: Long, action: () -> Unit) {
        handler.postDelayed(action, delayMillis)
    }

    /** Runs off the main thread, one task after another. */
    fun runInBackground(action: () -> Unit) {
        background.execute(action)
    }

    fun getVersionName(): String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @Suppress("DEPRECATION")
    fun getVersionCode(): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /** Internal builds show the developer tools. */
    fun isInternalBuild(): Boolean = sharedPreferences.getBoolean("pref_key_internal_build", false)

    fun deviceModel(): String = Build.MANUFACTURER + " " + Build.MODEL

    fun osVersion(): String = Build.VERSION.RELEASE ?: ""

    fun deviceId(): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"

    companion object {
        private const val KEY_FIRST_LAUNCH_DONE = "key_first_launch_done"
        private const val KEY_LAUNCH_COUNT = "key_launch_count"
        private const val KEY_LAUNCH_FROM = "key_launch_from"

        @JvmStatic
        lateinit var instance: FlipboardManager

        @JvmStatic
        fun getAppState(): FlipboardManager = instance
    }

    /** The same as [runOnMainThread]. */
    fun runOnUiThread(action: () -> Unit) = runOnMainThread(action)

    /** Screens of the "large" size class and up (big tablets) get more on a page. */
    val isLargeScreen: Boolean
        get() = (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /** The layouts of feed pages. */
    val pageTemplates: List<PageTemplate>
        get() = PageTemplate.builtIn

    /** Whether the device is online. */
    val networkManager: NetworkManager by lazy { NetworkManager(context) }

    /**
     * Whether a section's feed needs an account at another service: its id names that service
     * after "auth/", e.g. "auth/someservice/home".
     */
    fun requiresServiceLogin(sectionId: String): Boolean = serviceOfSection(sectionId)?.let { it != "flipboard" } ?: false

    /** The service that a section id of the form "auth/SERVICE/..." belongs to. */
    fun serviceOfSection(sectionId: String): String? =
        sectionId.takeIf { it.startsWith("auth/") }?.removePrefix("auth/")?.substringBefore('/')?.takeIf { it.isNotEmpty() }

    /** Items open with a zoom from the tapped view (an animation setting, on by default). */
    fun isDetailTransitionEnabled(): Boolean = sharedPreferences.getBoolean("pref_key_detail_transition", true)

    /** Custom tabs slide in and out like the app's own screens. */
    fun useCustomTabAnimations(): Boolean = sharedPreferences.getBoolean("pref_key_custom_tab_animations", true)
}
