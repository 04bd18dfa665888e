package app.cache

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import app.R
import app.account.User
import app.chat.ImageDownloader
import app.config.AppConfig
import app.domain.Domain
import app.platform.Platform
import app.uiconfig.UiConfig
import core.SdkCore
import host.ConversationActivity
import settings.DeviceIdStorage
import util.SdkProvider
import java.util.UUID

/** Opens the help center (the support chat's conversation) and the feedback form (the same chat). */
object FeedbackHelper {
    @Volatile
    private var started = false

    /** The app starts: its chat is set up afresh when the user first opens it. */
    @JvmStatic
    fun init(application: Application) {
        started = false
    }

    /** Shows the support conversation. */
    @JvmStatic
    fun showHelp(activity: Activity) {
        activity.startActivity(Intent(activity, ConversationActivity::class.java))
    }

    /** Feedback goes to the support conversation too. */
    @JvmStatic
    fun openFeedback(activity: Activity) = showHelp(activity)

    /**
     * Sets up the chat once a start: its device id (loaded and saved through [DeviceIdStorage],
     * made on the first start) names the chat user, who signs in with the chat token setting;
     * the server is the chat's base-URL setting; the look's images are downloaded.
     */
    @JvmStatic
    @Synchronized
    fun startChat(context: Context) {
        if (started) return
        val app = context.applicationContext
        val ids = DeviceIdStorage()
        ids.loadDeviceId { }
        if (ids.deviceId.isNullOrEmpty()) ids.deviceId = UUID.randomUUID().toString()
        ids.saveDeviceId()
        val platform = Platform(app, app.packageName)
        val images = platform.baseUrl.trimEnd('/') + "/images/"
        val uiConfig = UiConfig(app.getSharedPreferences("chat_ui_config", Context.MODE_PRIVATE), true,
            images + "agent.png", images + "bot.png", images + "header.png", images + "{id}", 3_600_000, true, true)
        val domain = Domain(app.packageName, AppConfig(uiConfig))
        val core = SdkCore(app, platform, domain, User(ids.deviceId, Platform.getAuthToken(app)),
            smartIntents = app.resources.getStringArray(R.array.chat_smart_intents).toList())
        SdkProvider.install(core)
        core.executor.execute { ImageDownloader.downloadAllImages(platform, domain.appConfig) }
        started = true
    }
}
