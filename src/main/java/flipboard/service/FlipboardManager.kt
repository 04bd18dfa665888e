package flipboard.service

import flipboard.model.PageTemplate
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Typeface
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import flipboard.model.ConfigService
import modules.ContentDownloader
import android.content.pm.PackageInfo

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
        user = User2.restore(sharedPreferences)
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

    /** The user of the app: anonymous (uid "0") until someone signs in; a new signed-in user loads its account's follows ([User2.sync]). */
    var user: User2 = User2("0")
        set(value) {
            field = value
            if (value.syncStatus == User2.SyncStatus.SYNC_STARTED) value.sync()
        }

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

    /** Internal builds show the developer tools: this machine's setting (-Dinternal.build=true or INTERNAL_BUILD=true), off by default. */
    fun isInternalBuild(): Boolean = (System.getProperty("internal.build") ?: System.getenv("INTERNAL_BUILD")) == "true"

    fun deviceModel(): String = Build.MANUFACTURER + " " + Build.MODEL

    fun osVersion(): String = Build.VERSION.RELEASE ?: ""

    fun deviceId(): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"

    /** The analytics client (a stand-in of the analytics SDK). */
    val firebaseAnalytics: com.google.firebase.analytics.FirebaseAnalytics
        get() = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context)

    val analytics: com.google.firebase.analytics.FirebaseAnalytics
        get() = firebaseAnalytics

    val isUserLoggedIn: Boolean
        get() = isLoggedIn

    /** Where the current session came from (e.g. "branch_deep_link"), for usage events. */
    var navFrom: String? = null

    /** The deep link the current session was opened with, if any. */
    var deepLink: String? = null

    /** The core has started (CoreInitializer ran initialize()). */
    fun isReady(): Boolean = instance === this

    /** Signed in with an account of the app's own service. */
    fun isSignedIn(): Boolean = isLoggedIn

    companion object {
        private const val KEY_FIRST_LAUNCH_DONE = "key_first_launch_done"
        private const val KEY_LAUNCH_COUNT = "key_launch_count"
        private const val KEY_LAUNCH_FROM = "key_launch_from"

        @JvmStatic
        lateinit var instance: FlipboardManager

        @JvmStatic
        fun getAppState(): FlipboardManager = instance

        /** Turns off the saved-password service for the email sign-in (tests and debug builds). */
        @JvmStatic
        var skipSmartLock: Boolean = false
    }

    /** The light typeface that dialog buttons use. */
    fun getLightFont(): android.graphics.Typeface = android.graphics.Typeface.create("sans-serif-light", android.graphics.Typeface.NORMAL)

    /** The current user under its property name. */
    val currentUser: User2
        get() = user

    /** The settings file under its property name. */
    val preferences: SharedPreferences
        get() = sharedPreferences

    /** The application. */
    val application: android.app.Application
        get() = context.applicationContext as android.app.Application

    /** Whether this is the first launch; setting it to false ends the first launch. */
    var firstLaunch: Boolean
        get() = isFirstLaunch()
        set(value) {
            if (value) sharedPreferences.edit().remove(KEY_FIRST_LAUNCH_DONE).apply() else endFirstLaunch()
        }

    /** Runs [action] on the main thread once the manager is ready (it is, once it exists). */
    fun doWhenReady(action: () -> Unit) {
        postOnMainThread(action)
    }

    /** Whether the device has a network connection now. */
    fun hasNetworkConnection(): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        @Suppress("DEPRECATION")
        return connectivity.activeNetworkInfo?.isConnected == true
    }

    /** Whether this is the "briefing" edition of the app. */
    fun isRunningInBriefing(): Boolean = context.packageName.contains("briefing")

    /** In read-only mode (set in the settings) nothing is changed on the server. */
    fun isReadOnly(): Boolean = sharedPreferences.getBoolean("pref_key_read_only", false)

    /** [url] with the user's id and the app's version added, for the app's own web pages. */
    fun getUrlWithParams(url: String): String = android.net.Uri.parse(url).buildUpon()
        .appendQueryParameter("userid", user.uid)
        .appendQueryParameter("ver", getVersionName())
        .build().toString()

    /** Stores the current user so that it outlives the process. */
    fun saveState() {
        user.saveChanges()
    }

    /** Makes the user of [userInfo] the current user and tells [onSynced] once its state is settled. */
    fun syncUser(userInfo: flipboard.model.UserInfo, onSynced: (User2, User2.SyncStatus, Any?) -> Unit) {
        val linked = userInfo.userInfo ?: userInfo
        val newUser = User2(linked.userid)
        newUser.myServices = linked.myServices
        newUser.magazines = linked.magazines
        user = newUser
        newUser.addSyncListener(onSynced)
    }

    /**
     * Changes the user's own account (name, avatar, bio, username; null leaves one as it is) on
     * the server; the answer's account replaces the stored one. Runs on the io threads.
     */
    fun updateUserProfile(name: String?, imageUrl: String?, bio: String?, username: String?): io.reactivex.rxjava3.core.Observable<flipboard.model.UserInfo> =
        io.reactivex.rxjava3.core.Observable.fromCallable { listOfNotNull(imageUrl?.let { uploadedImageUrl(it) }) }
            .flatMap { image -> flapClient.client.updateAccount(name, image.firstOrNull(), bio, username) }
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .map { answer ->
                if (!answer.success) throw IllegalStateException(answer.errormessage ?: "updateAccount failed")
                val services = (answer.userInfo ?: answer).myServices
                if (services.isNotEmpty()) user.myServices = services
                user.saveChanges()
                answer
            }
    /** [imageUrl] as others can see it: an image picked on the device (content: or file:) is first sent to an address the server reserves. */
    private fun uploadedImageUrl(imageUrl: String): String {
        val uri = android.net.Uri.parse(imageUrl)
        if (uri.scheme != "content" && uri.scheme != "file") return imageUrl
        val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val reserved = flapClient.client.reserveImageUrl().blockingFirst().result ?: throw IllegalStateException("no image address reserved")
        val body = bytes.toRequestBody((context.contentResolver.getType(uri) ?: "image/jpeg").toMediaType())
        return flapClient.client.uploadImage(bounds.outWidth, bounds.outHeight, reserved, body).blockingFirst().result
            ?: throw IllegalStateException("image upload failed")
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

    /** This build's package facts (versionName, versionCode). */
    val buildInfo: PackageInfo
        get() = context.packageManager.getPackageInfo(context.packageName, 0)

    /** The device and OS, for reports. */
    val systemInfo: String
        get() = "Android ${osVersion()} (API ${Build.VERSION.SDK_INT}), ${deviceModel()}"

    /** The screen's size and density, for reports. */
    val displayInfo: String
        get() = context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels} px, ${it.densityDpi} dpi" }

    /** The process's state when a crash is reported: heap in use and live threads. */
    val crashInfo: String
        get() = Runtime.getRuntime().let { "heap ${(it.totalMemory() - it.freeMemory()) / 1024 / 1024} of ${it.maxMemory() / 1024 / 1024} MB, ${Thread.activeCount()} threads" }

    private val videoSettingsInstance by lazy { VideoSettings(context) }

    /** The user's video playback setting. */
    fun getVideoSettings(): VideoSettings = videoSettingsInstance

    /** [runInBackground] under the name some callers use. */
    fun runTask(action: () -> Unit) = runInBackground(action)

    /** The drawable [drawableResId] of the app's resources. */
    fun getDrawable(drawableResId: Int): android.graphics.drawable.Drawable? = androidx.core.content.ContextCompat.getDrawable(context, drawableResId)

    /** The user's account of the app's own service; null while they are anonymous. */
    val currentAccount: Account?
        get() = user.getAccount("flipboard")

    /** Whether the user may flip stories into magazines: only with an account. */
    fun isFlipEnabled(): Boolean = !user.isAnonymous()

    /** Phones (not tablets) get the phone layouts. */
    fun isPhoneLayout(): Boolean = !isTablet

    /** Debug-only features are on in internal builds. */
    fun isDebugMode(): Boolean = isInternalBuild()

    /**
     * A screen is done with [section]: unless the user follows it, its fetched items are let go
     * (they are fetched again when it is opened again). [reason] says why, for the log.
     */
    fun releaseSection(section: Section?, reason: String?) {
        if (section == null || section.isFollowed) return
        synchronized(section.items) { section.items.clear() }
        section.isLoaded = false
    }

    /** The trending search terms the served config gives ("trendingSearches"). */
    fun getTrendingSearches(): List<String> = configSetting.trendingSearches

    private val watchedFiles = HashMap<String, WatchedFile>()

    /**
     * The data file [name] (e.g. "config.json"): its local copy, refreshed from the API server in
     * the background the first time it is asked for.
     */
    fun watchFile(name: String): WatchedFile = synchronized(watchedFiles) {
        watchedFiles.getOrPut(name) {
            WatchedFile(context, name) { flapClient.httpClient }.also { file -> runInBackground { file.refresh() } }
        }
    }

    /** The config.json idiom whose overrides apply here: "tablet" or "phone". */
    fun idiom(): String = if (isTablet) "tablet" else "phone"

    /** Ends onboarding: the first launch is over, so the next start opens the home screen. */
    fun finishOnboarding() = endFirstLaunch()

    /** Sets [firstLaunch] (false ends the first launch). */
    fun setFirstRun(firstRun: Boolean) {
        firstLaunch = firstRun
    }

    private val pickedTopics = LinkedHashSet<flipboard.model.FirstRunSection>()

    /** The sections picked in the topic picker, for the first-run setup; cleared when it is done. */
    fun topicPickerSections(): MutableSet<flipboard.model.FirstRunSection> = pickedTopics

    /** The topic picker was skipped (nothing was picked in it): the first run then follows the plain default sections. */
    fun isTopicPickerDisabled(): Boolean = pickedTopics.isEmpty()

    /** [doWhenReady] under its other name. */
    fun whenReady(action: () -> Unit) = doWhenReady(action)

    /** Whether the user follows the section [remoteId] (it is one of their sections). */
    fun isSubscribed(remoteId: String?): Boolean = remoteId != null && user.findSection(remoteId)?.isFollowed == true

    /** The app's feature switches (the social card tracker among them). */
    val settings: FlipboardSettings
        get() = FlipboardSettings.get()

    /** The data-usage mode the user chose in the settings. */
    val modeSettings: ModeSettings by lazy { ModeSettings(sharedPreferences) }

    /** Limited mode ("pref_key_limited_mode") leaves out signing in and the reading-mode choice. */
    fun isLimitedMode(): Boolean = sharedPreferences.getBoolean("pref_key_limited_mode", false)

    /** The reading mode is fixed ("pref_key_reading_mode_locked") and not offered in the settings. */
    fun isReadingModeLocked(): Boolean = sharedPreferences.getBoolean("pref_key_reading_mode_locked", false)

    /** The title of the push-notification setting [setting] as the config names it (else the id). */
    fun getPushNotificationSettingTitle(setting: String): String =
        configSetting.getPushNotificationSettingsGrouped()?.getTitle(setting) ?: setting

    /**
     * Signs the user out on this device: the anonymous user takes their place, the stored user (with
     * their sections and mutes) is removed and the app starts again from its launcher screen.
     */
    fun logout(activity: android.app.Activity?) {
        user = User2("0")
        sharedPreferences.edit().remove("key_user_id").remove("key_user_services").remove("key_user_sections").remove("key_user_favorites").remove("key_user_muted_authors").commit()
        restartApp(activity)
    }

    /**
     * Removes everything the app keeps on the device (settings, the user, data files and caches)
     * and starts the app again from its launcher screen.
     */
    fun resetDataAndSettings(activity: android.app.Activity?) {
        user = User2("0")
        sharedPreferences.edit().clear().commit()
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit()
        context.databaseList().forEach { context.deleteDatabase(it) }
        synchronized(watchedFiles) { watchedFiles.clear() }
        context.filesDir.listFiles()?.forEach { it.deleteRecursively() }
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        restartApp(activity)
    }

    /** Starts the app's launcher screen in a new task in place of the current one. */
    private fun restartApp(activity: android.app.Activity?) {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        launch.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK)
        (activity ?: context).startActivity(launch)
        activity?.finish()
    }

    /** Services that services.json doesn't list, each made up once as a plain entry of its id. */
    private val unlistedServices: MutableMap<String, ConfigService> = HashMap()

    /** The service with this id from services.json (the app's own service for null); a plain entry when not listed. */
    fun getConfigService(serviceId: String?): ConfigService {
        val id = serviceId ?: "flipboard"
        return ServiceRegistry.servicesById[id] ?: unlistedServices.getOrPut(id) { ConfigService().apply { this.id = id } }
    }

    /** The client of the social actions (like, share); the API client under that name. */
    val socialClient: FlapClient
        get() = flapClient

    /** The services the user can compose posts to from the share sheet. */
    val composeServices: MutableList<ConfigService> = ArrayList()

    /** Runs [action] on the main thread once the current work there is done. */
    fun enqueueAction(action: () -> Unit) {
        handler.post(action)
    }

    /** The typeface of headings (a serif, bold). */
    fun getHeadingTypeface(): Typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)

    /** The typeface of topic tags. */
    fun getTagTypeface(): Typeface = Typeface.DEFAULT_BOLD

    /** Plays feed items' audio through the app's media service (one controller for the app). */
    val playbackController: playback.PlaybackController by lazy { playback.PlaybackController(context) }

    /** The current user under the name the report screen uses ([user]). */
    val userState: User2
        get() = user

    /** The issue tracker's client (the internal bug report and tools). */
    val jira: flipboard.jira.Jira by lazy { flipboard.jira.Jira { networkManager.httpClient } }

    /** The current user's account as a bug report shows it: id, sign-in services and magazines. */
    val userInfo: Map<String, Any?>
        get() = mapOf("uid" to user.uid, "anonymous" to user.isAnonymous(), "services" to user.myServices, "magazines" to user.magazines)

    /** The device's network under the name the report screen uses ([networkManager]). */
    val networkStatus: NetworkManager
        get() = networkManager

    /** The device's name (its product's device code, e.g. "generic_x86"). */
    fun deviceName(): String = Build.DEVICE ?: ""

    /** The data files the app has watched so far, by name, each as the JSON it holds (null when unreadable). */
    fun loadedConfigs(): Map<String, com.google.gson.JsonElement?> = synchronized(watchedFiles) { watchedFiles.toMap() }
        .mapValues { (_, file) -> file.readBytes()?.let { runCatching { com.google.gson.JsonParser.parseString(String(it, Charsets.UTF_8)) }.getOrNull() } }

    /** The bold typeface of large (full-bleed) tile titles. */
    fun boldFont(): Typeface = Typeface.DEFAULT_BOLD

    /** The regular typeface of tile titles. */
    fun regularFont(): Typeface = Typeface.DEFAULT

    /** The typeface of storyboard titles (the headings' serif). */
    fun storyboardFont(): Typeface = getHeadingTypeface()
    /** Whether the config turned invites to topics and groups on. */
    fun isInviteEnabled(): Boolean = getConfig().enableInvites
}
