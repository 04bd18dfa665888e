/*
 * Sets up the application process. attachBaseContext wraps the base context with the saved locale
 * override, and onConfigurationChanged applies it again and refreshes the cached display metrics.
 * onCreate marks MainHandler as not ready before the superclass runs, then starts day/night mode,
 * activity tracking, feedback, crash reporting and the two SDKs. Last, it hooks an observer into
 * the process lifecycle. startActivity always adds FLAG_ACTIVITY_NEW_TASK.
 */
package flipboard.app

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.di.BaseApplication
import app.di.LocaleOverride
import com.flipboard.branch.BranchRepository
import app.cache.DayNightManager
import app.cache.FeedbackHelper
import common.KeySdkSetup
import app.cache.LocationPromptManager
import app.cache.Logger
import app.cache.UserCommsManager
import common.TokenSdkSetup
import app.cache.logNonFatal
import crash.CrashReporter
import flipboard.service.AppPreferences
import util.ActivityTracker
import flipboard.service.FlipboardManager
import util.MainHandler

class FlipboardApplication : BaseApplication() {

    /**
     * lateinit: reading it before anything assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var branch: BranchRepository

    /**
     * Ties LocationPromptManager to the process lifecycle. One callback releases it; the other
     * binds it and then refreshes it, and fetches the user comms the server has for the user.
     */
    private val lifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        // ProcessLifecycleOwner sends onStop once the app's last visible activity stops and
        // onStart when the first one starts, so these callbacks follow the whole app, not a single
        // screen.
        override fun onStop(owner: LifecycleOwner) {
            LocationPromptManager.release(this@FlipboardApplication)
        }

        override fun onStart(owner: LifecycleOwner) {
            LocationPromptManager.bind(this@FlipboardApplication)
            LocationPromptManager.refresh(this@FlipboardApplication)
            UserCommsManager.refreshUserComms()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change can bring back the system locale, so the saved override is
        // applied again, this time read through AppPreferences.
        LocaleOverride.applyLocaleOverride(this, AppPreferences.getSharedPreferences())
        MainHandler.displayMetrics = resources.displayMetrics
    }

    override fun onCreate() {
        // isReady is cleared before super.onCreate runs.
        MainHandler.isReady = false
        super.onCreate()
        DayNightManager.applyMode()

        ActivityTracker.register(this)
        TokenSdkSetup.start(this, "SDK_APP_TOKEN_PLACEHOLDER")
        FeedbackHelper.init(this)
        // The crash setting comes from FlipboardManager.instance, and the lambda forwards each
        // reported throwable and message to logNonFatal.
        CrashReporter.init(this, FlipboardManager.instance.getCrashReportSetting(), false) { throwable, message ->
            logNonFatal(throwable, message)
        }
        KeySdkSetup.start(this, "SDK_APP_KEY_PLACEHOLDER")

        // The observer is registered last, after every SDK above has started.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    override fun startActivity(intent: Intent) {
        val startActivityD = Logger.startActivityLog
        // The warning is logged only when startActivityLog is enabled; the exception is never
        // thrown and only supplies a stack trace that shows the caller.
        if (startActivityD.isEnabled) {
            val e = IllegalArgumentException("Activity started from application context")
            val factory = Logger.factory
            Log.w(
                factory.tag,
                "Starting Activity from Application context, "
                    + "we probably don't want this. Adding FLAG_ACTIVITY_NEW_TASK so we don't crash",
                e
            )
        }
        // Without FLAG_ACTIVITY_NEW_TASK, starting an activity from a non-activity context throws
        // on Android, so the flag is added whether or not logging is on.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        super.startActivity(intent)
    }

    override protected fun attachBaseContext(base: Context) {
        // This runs before the application's own context is attached, so the settings file is
        // opened by name straight from base.
        val prefs = base.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE)
        val context = LocaleOverride.applyLocaleOverride(base, prefs)
        super.attachBaseContext(context)
    }
}
