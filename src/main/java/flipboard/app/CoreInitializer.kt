/*
 * Runs the app's one-time startup sequence from a ContentProvider whose only real work is
 * onCreate; every data method answers with null or zero. The companion's initialize is guarded by
 * the initialized flag, so only the first call does anything. It brings components up in a fixed
 * order: startup, remote config, logging and JSON types, then the managers module,
 * FlipboardManager, usage tracking, widgets, and finally the ad and ID SDKs. Any Throwable is
 * rethrown inside a RuntimeException whose message says whether the call came from a thread other
 * than the main looper's.
 */
package flipboard.app

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.di.ComscoreHelper
import app.di.UnifiedIdManager
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.cache.Logger
import flipboard.model.TocSection
import flipboard.model.UserState
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.widget.FlipboardWidgetManager
import json.JsonUtil
import modules.Modules
import setup.SetupTasks
import startup.StartupInitializer
import usage.UsageManager

class CoreInitializer : ContentProvider() {

    /**
     * The !! throws if the provider has no context yet. Returning true reports that the provider
     * loaded.
     */
    override fun onCreate(): Boolean {
        val context = context!!
        initialize(context)
        return true
    }

    /**
     * The provider serves no data: query, getType and insert return null, and delete and update
     * report zero rows changed.
     */
    override fun query(
        uri: Uri,
        strings: Array<String>?,
        s: String?,
        strings1: Array<String>?,
        s1: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? = null

    override fun delete(uri: Uri, s: String?, strings: Array<String>?): Int = 0

    override fun update(
        uri: Uri,
        contentValues: ContentValues?,
        s: String?,
        strings: Array<String>?
    ): Int = 0

    companion object Statics {

        @JvmStatic
        var initialized = false

        @JvmStatic
        fun initialize(context: Context) {
            if (!initialized) {
                try {
                    // Each component gets the application context rather than the provider's own
                    // context.
                    val appContext = context.applicationContext

                    StartupInitializer.init(appContext)

                    // The Task from fetchAndActivate is not awaited, so startup continues at once.
                    FirebaseRemoteConfig.getInstance().fetchAndActivate()

                    Logger.factory.init(appContext)

                    JsonUtil.registerTypes(
                        TocSection::class.java,
                        UserState.Data::class.java,
                        UserState.MutedAuthor::class.java
                    )

                    // setContext comes before getContentDownloader, because the downloader is
                    // taken from the same module.
                    val managersModule = Modules.managers
                    managersModule.setContext(appContext)

                    val flipboardManager = FlipboardManager(
                        appContext,
                        Handler(),
                        Thread.currentThread(),
                        managersModule.getContentDownloader()
                    )
                    flipboardManager.initialize()

                    // FlipboardManager.instance is read only after initialize() has run on the new
                    // manager.
                    val accountHelper = FlipboardManager.instance.getAccountModule().getAccountHelper()
                    // The constructed UsageManager is discarded here, and the next line reaches it
                    // through UsageManager.Companion.get().
                    UsageManager(appContext, accountHelper)

                    UsageEvent.setUsageManager(UsageManager.Companion.get())

                    FlipboardWidgetManager(appContext)

                    // The flag is set before the remaining SDK steps, so those steps run while
                    // initialization already counts as done.
                    initialized = true

                    ComscoreHelper.start(appContext)

                    SetupTasks.run()

                    var adRegistryKey = "AMAZON_APP_KEY_PLACEHOLDER"
                    // useAlternateAdKey picks which of the two ad registry keys is used.
                    if (FlipboardManager.instance.useAlternateAdKey()) {
                        adRegistryKey = "AMAZON_APP_KEY_ALT_PLACEHOLDER"
                    }
                    AdRegistration.getInstance(adRegistryKey, context)

                    AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                    AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)

                    UnifiedIdManager.instance.initSdk(context)

                } catch (t: Throwable) {
                    // Example: if a background thread makes the call, the message names that
                    // thread and the main thread, and the original Throwable is kept as the cause.
                    val s = if (Looper.getMainLooper().thread != Thread.currentThread()) {
                        "Called from wrong thread (" + Thread.currentThread() +
                            " instead of " + Looper.getMainLooper().thread + ")"
                    } else {
                        "Something went wrong while initializing"
                    }
                    throw RuntimeException(s, t)
                }

            }
        }
    }
}
