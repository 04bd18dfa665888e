/*
 * Supplies other modules with ready-made objects or with lambdas that read app state each time
 * they run. Most providers return closures over the shared manager instance, so the user's
 * magazines, account and muted authors are read when the lambda runs, not when the provider is
 * called. Providers that take a Context capture it inside the returned lambda, so the context
 * stays reachable for as long as the caller holds that lambda. The object has no fields of its
 * own, and no call order is required.
 */
package app.di

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Build
import api.ApiClient
import api.AppInfo
import api.DefaultApiClient
import api.DefaultAppInfo
import app.cache.BranchDeepLinkHandler
import app.cache.SocialHelper
import app.cache.logToServer
import app.commentary.MagazineModel
import com.flipboard.branch.BranchHelper
import com.flipboard.branch.BranchProperties
import core.R as CoreR
import flipboard.activities.LaunchActivity
import flipboard.gui.board.GalleNexNavigator
import flipboard.gui.section.AvatarUtil
import flipboard.receivers.InviteBroadcastReceiver
import flipboard.service.FlipboardManager
import flipboard.util.ActivityLauncher
import tracking.UserTracker
import util.PendingIntentFlags

object AppDependencies {

    fun getAppInfo(): AppInfo {
        // The name, version and version code are fixed literals, while the OS and device fields
        // come from Build when this is called; the two trailing flags are passed by position after
        // the named arguments.
        return DefaultAppInfo(
            appName = "newsapp",
            appVersion = "4.2.106",
            versionCode = 5304,
            osVersionString = Build.VERSION.RELEASE,
            osVersionCode = Build.VERSION.SDK_INT,
            deviceVendor = Build.MANUFACTURER,
            deviceModel = Build.MODEL,
            false,
            false,
        )
    }

    fun getMagazines(): () -> List<MagazineModel> {
        return {
            // The toMagazineModel extension only resolves inside with(GalleNexNavigator); each run
            // maps the user's current magazines and copies them into a new mutable list behind the
            // List type.
            FlipboardManager.instance.user.magazines.map {
                with(GalleNexNavigator) { it.toMagazineModel() }
            }.toMutableList()
        }
    }

    fun getAccountId(): () -> String? {
        // The result is null when the user has no account stored under that service key.
        return { FlipboardManager.instance.user.getAccount("flipboard")?.id }
    }

    fun getAccountName(context: Context): () -> String? {
        return {
            // The localized default name is used both when the account is missing and when it
            // exists but has a null name.
            FlipboardManager.instance.user.getAccount("flipboard")?.name
                ?: context.getString(CoreR.string.default_account_name)
        }
    }

    fun getAvatarProvider(context: Context): (String, Int) -> Drawable {
        // Each call generates a new default avatar from the given name and size; nothing is cached
        // here.
        return { name, size ->
            AvatarUtil.generateDefaultAvatar(context, name, size)
        }
    }

    fun getLogToServer(): (Throwable, String?) -> Unit {
        // The top-level logToServer is passed by reference, so its signature must stay (Throwable,
        // String?) -> Unit for this to compile.
        return ::logToServer
    }

    fun getBranchSdk(): BranchHelper {
        // Every caller gets the same deep-link handler object as its BranchHelper.
        return BranchDeepLinkHandler
    }

    fun getFlipboardManager(): FlipboardManager {
        return FlipboardManager.instance
    }

    fun getMutedAuthors(): () -> List<String> {
        return { FlipboardManager.instance.user.mutedAuthors }
    }

    fun getInviteIntentProvider(context: Context): (String, BranchProperties) -> Intent {
        return { branchUrl: String, branchProperties: BranchProperties ->
            val introduction = branchProperties.inviterName.split(" ").first()
            val content = branchProperties.topicName
            val shareTitle = context.getString(CoreR.string.invite_friend_to_topic_body)
            // The body template gets its arguments in this order: the topic name three times, then
            // the Branch URL.
            val shareText = String.format(shareTitle, content, content, content, branchUrl)
            val inviteSubject = context.getString(CoreR.string.invite_friend_to_topic_subject)
            // The subject template receives the inviter's first word first and the topic name
            // second.
            val shareSubject = String.format(inviteSubject, introduction, content)

            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, shareText)
                putExtra(Intent.EXTRA_SUBJECT, shareSubject)
                type = "text/plain"
            }

            // SDK_INT > LOLLIPOP means API 22 and above, where the createChooser overload with an
            // IntentSender exists; older devices get a plain chooser with no callback.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                // The chooser reports the share target the user picked to InviteBroadcastReceiver.
                val inviteBroadcastIntent = Intent(context, InviteBroadcastReceiver::class.java)
                // The request code is fixed, so every invite share reuses the same PendingIntent,
                // and FLAG_UPDATE_CURRENT refreshes it instead of adding another.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    100110,
                    inviteBroadcastIntent,
                    with(PendingIntentFlags) { PendingIntent.FLAG_UPDATE_CURRENT.withMutability(true) }
                )
                val createChooser = Intent.createChooser(shareIntent, null, pendingIntent.intentSender)
                createChooser
            } else {
                val createChooser = Intent.createChooser(shareIntent, null)
                createChooser
            }
        }
    }

    fun checkManagerState(flipboardManager: FlipboardManager): Boolean {
        return flipboardManager.isReady()
    }

    fun getAnalyticsLogger(): (String?, String?, String?) -> Unit {
        // Each call forwards the usage action, source and target user id unchanged to
        // SocialHelper.muteAuthor.
        return { usageAction, source, targetUserId ->
            SocialHelper.muteAuthor(usageAction, source, targetUserId)
        }
    }

    fun getLaunchActivityFunction(context: Context): (String?) -> Unit {
        return { launchSourceUsage ->
            val intent = if (FlipboardManager.instance.isSignedIn()) {
                ActivityLauncher.createIntent(context, launchSourceUsage ?: "app_launch")
            } else {
                LaunchActivity.createIntent(context, launchSourceUsage ?: "app_launch")
            }
            context.startActivity(intent)
        }
    }

    fun getSetUserAttributesFunction(): (String?, String?) -> Unit {
        return { userId, userName ->
            UserTracker.setUserId(userId)
            UserTracker.setUserName(userName)
        }
    }

    fun getContributorMagazines(): () -> List<MagazineModel> {
        return {
            // This works the same way as getMagazines, but reads the magazines the user
            // contributes to.
            FlipboardManager.instance.user.contributorMagazines.map {
                with(GalleNexNavigator) { it.toMagazineModel() }
            }.toMutableList()
        }
    }


    fun createApiClient(settingsSharedPrefs: SharedPreferences): ApiClient {
        // Each call builds a new client that reads its settings from the given preferences and
        // uses a fixed base URL.
        return DefaultApiClient(
            settingsSharedPrefs = settingsSharedPrefs,
            baseUrl = "https://api.newsapp.example"
        )
    }

    /** The services (configs from services.json) the app knows. */
    fun getServiceManager(): flipboard.service.ServiceRegistry = flipboard.service.ServiceRegistry
}
