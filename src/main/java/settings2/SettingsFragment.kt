/*
 * Builds the top-level settings screen in code as a column of preference categories, each added by
 * one helper in a fixed order from onCreatePreferences. Rows act in one of three ways: they open
 * another settings fragment by class name, start an activity through an intent, or run a click
 * listener. A single change listener is registered on two shared-preference stores from onCreate
 * until onDestroy. onSettingChanged maps a changed key to the row whose summary depends on it and
 * recomputes that summary, while the content guide row is refreshed instead by an edition-change
 * subscription that onDestroy disposes.
 */
package settings2

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

import flipboard.activities.AboutActivity
import flipboard.activities.AccountLoginActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.LaunchActivity
import flipboard.activities.ManageBlockedUsersActivity
import flipboard.activities.MuteActivity
import flipboard.activities.UpdateAccountActivity
import flipboard.preference.FLCheckBoxPreference
import flipboard.preference.FLPreference
import flipboard.preference.FLPreferenceCategory
import flipboard.service.AppPreferences
import flipboard.service.ContentService
import flipboard.service.FlipboardManager
import flipboard.service.getConfig
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityLauncher

import app.cache.DayNightManager
import app.cache.FeedbackHelper
import app.cache.LocationPromptManager
import app.cache.setTitleRes

import app.di.ConsentManager
import app.di.GdprManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import res.StringResources

import util.ContextUtils
import rx.DefaultSubscriber
import io.reactivex.rxjava3.disposables.Disposable

class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Kept in a field so that the same instance registered in onCreate is the one unregistered in
     * onDestroy; SharedPreferences also holds its listeners only weakly, so a listener not
     * referenced elsewhere could be collected and stop firing.
     */
    private val preferenceListener =
            SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key -> onSettingChanged(sharedPreferences, key) }

    /**
     * Set while the social category is built and disposed in onDestroy; it stays null until
     * onCreatePreferences has run.
     */
    private var editionSubscription: Disposable? = null

    companion object {}

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must be set before any row is added, because persistent rows such as the fullscreen
        // checkbox bind to the preference manager's store when attached and would otherwise read
        // and write the default file.
        preferenceManager.sharedPreferencesName = "flipboard_settings"
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)

        // The call order is the on-screen order of the categories: the untitled account groups
        // come first and the internal tools come last.
        addAccountSection(context, screen)
        addAccountCategory(context, screen)
        addDisplayCategory(context, screen)
        addSocialCategory(context, screen)
        addDataUsageCategory(context, screen)
        addAboutCategory(context, screen)
        addToolsCategory(context, screen)

        preferenceScreen = screen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PreferenceFragmentCompat.onCreate runs onCreatePreferences, so by this point the rows
        // exist for onSettingChanged to look up. Both stores share one listener, so a key changed
        // in either store triggers the same refresh.
        AppPreferences.primaryPreferences().registerOnSharedPreferenceChangeListener(preferenceListener)
        AppPreferences.secondaryPreferences().registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onDestroy() {
        AppPreferences.primaryPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener)
        AppPreferences.secondaryPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener)
        // Disposing stops edition emissions from calling getString on a fragment that may no
        // longer be attached, which would throw.
        editionSubscription?.dispose()
        super.onDestroy()
    }

    /**
     * Exactly one of three layouts results: a signed-in user gets the account and update-account
     * rows; an anonymous user outside limited mode gets the log-in, sign-up and reset rows; an
     * anonymous user in limited mode gets an empty untitled category.
     */
    private fun addAccountSection(context: Context, screen: PreferenceScreen) {
        val category = FLPreferenceCategory(context)
        with(category) {
            hideTitle = true
            isIconSpaceReserved = false
        }
        screen.addPreference(category)

        if (!FlipboardManager.instance.user.isAnonymous()) {
            val preference = Preference(context)
            preference.setTitle(StringResources.settings_account)
            preference.fragment = DebugSettingsFragment::class.java.name
            preference.isIconSpaceReserved = false
            category.addPreference(preference)

            val updateAccount = Preference(context)
            updateAccount.setTitle(StringResources.settings_update_account)
            updateAccount.intent = Intent(context, UpdateAccountActivity::class.java)
            updateAccount.isIconSpaceReserved = false
            category.addPreference(updateAccount)
        } else if (!FlipboardManager.instance.isLimitedMode()) {
            val loginAccount = Preference(context)

            with(loginAccount) {
                setTitle(StringResources.settings_log_in)
                setSummary(StringResources.settings_log_in_summary)
                // onLoginClick starts the login-only flow, whereas the sign-up row below passes
                // true to launchAccountLogin so the flow is not limited to login.
                setOnPreferenceClickListener { onLoginClick(it) }
                isIconSpaceReserved = false
            }
            category.addPreference(loginAccount)

            val signUp = Preference(context)

            with(signUp) {
                setTitle(StringResources.settings_sign_up)
                setSummary(StringResources.settings_sign_up_summary)
                setOnPreferenceClickListener { onSignUpClick(it) }
                isIconSpaceReserved = false
            }
            category.addPreference(signUp)

            val reset = Preference(context)
            with(reset) {
                setTitle(StringResources.settings_reset_data)
                setOnPreferenceClickListener {
                    // An enter event is submitted as soon as the row is tapped, before the dialog
                    // shows; it is paired with the exit event sent from the dismiss listener.
                    val event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.alert)
                    event.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.reset_data_and_settings)
                    event.submit(true)

                    // Shared by the positive-button callback and the dismiss listener. The dialog
                    // runs the button callback before it dismisses, so the exit event reports
                    // success 1 only after confirming; cancel, back or an outside tap report 0.
                    var positiveButtonTapped = false
                    MaterialAlertDialogBuilder(context).apply {
                        setTitleRes(StringResources.settings_reset_data_dialog_title)
                        setMessage(StringResources.settings_reset_data_dialog_message)
                        setPositiveButton(StringResources.settings_reset_data_confirm) { _, _ ->
                            positiveButtonTapped = true
                            // The fragment's activity is passed here, not the dialog's context.
                            FlipboardManager.instance.resetDataAndSettings(this@SettingsFragment.activity)
                        }
                        setNegativeButton(StringResources.cancel_button, null)
                        setOnDismissListener {
                            val exit = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert)
                            exit.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.reset_data_and_settings)
                            exit.set(UsageEvent.CommonEventData.success, if (positiveButtonTapped) 1 else 0)
                            exit.submit(true)
                        }
                        show()
                    }
                    true
                }
                isIconSpaceReserved = false
            }

            category.addPreference(reset)
        }
    }

    private fun addAccountCategory(context: Context, screen: PreferenceScreen) {
        val category = FLPreferenceCategory(context)
        category.hideTitle = true
        category.isIconSpaceReserved = false
        screen.addPreference(category)

        // Notification settings
        if (getConfig().getPushNotificationSettingsGrouped() != null && FlipboardManager.instance.user.getPrimaryAccount() != null) {
            val preference = FLPreference(context)
            preference.setTitle(StringResources.settings_notifications)
            preference.fragment = PushNotificationSettingsFragment::class.java.name
            preference.setEventActionPage("537")
            preference.isIconSpaceReserved = false
            category.addPreference(preference)
        }

        val preference = Preference(context)
        preference.setTitle(StringResources.settings_content_preferences)
        preference.fragment = ContentSettingsFragment::class.java.name
        preference.isIconSpaceReserved = false
        category.addPreference(preference)

        // Privacy manager
        if (ConsentManager.isCcpaApplies) {
            val ccpaManage = Preference(context)
            ccpaManage.setTitle(StringResources.settings_privacy_manager_ccpa)

            ccpaManage.setOnPreferenceClickListener {
                (activity as? FlipboardActivity)?.let {
                    ConsentManager.tryShowPrivacyManager(it)
                }
                true
            }

            ccpaManage.isIconSpaceReserved = false
            category.addPreference(ccpaManage)
        } else if (GdprManager.isGdprApplies()) {
            val manage = Preference(context)
            manage.setTitle(StringResources.settings_privacy_manager_gdpr)

            manage.setOnPreferenceClickListener {
                (activity as? FlipboardActivity)?.let {
                    GdprManager.showPrivacyManagerIfNeeded(it)
                }
                true
            }

            manage.isIconSpaceReserved = false
            category.addPreference(manage)
        }
    }

    private fun addDataUsageCategory(context: Context, screen: PreferenceScreen) {
        val category = PreferenceCategory(context)
        category.setTitle(StringResources.settings_data_usage_category)
        category.isIconSpaceReserved = false
        screen.addPreference(category)

        // Reduce data usage
        val mode = Preference(context)
        with(mode) {
            // The key lets onSettingChanged find this row with findPreference. Because
            // isPersistent is false, the row stores nothing itself, and its summary is computed
            // from the current mode.
            key = "pref_key_reduce_data_usage"
            isPersistent = false
            title = getString(StringResources.settings_reduce_data_usage)
            setSummary(ModeSettingsFragment.getCurrentModeNameResId())
            fragment = ModeSettingsFragment::class.java.name
            isIconSpaceReserved = false
        }
        category.addPreference(mode)

        // Content cache
        val cache = FLPreference(context)
        with(cache) {
            key = "pref_key_content_cache"
            isPersistent = false
            title = getString(StringResources.settings_content_cache)
            // Recomputed in onSettingChanged whenever "cache_size" or "cache_location" changes.
            setSummary(ContentCacheSettingsFragment.summaryText())
            fragment = ContentCacheSettingsFragment::class.java.name
            setEventActionPage("550")
            isIconSpaceReserved = false
        }
        category.addPreference(cache)
    }

    private fun addDisplayCategory(context: Context, screen: PreferenceScreen) {
        // Display
        val category = PreferenceCategory(context)
        category.setTitle(StringResources.settings_display_category)
        category.isIconSpaceReserved = false
        screen.addPreference(category)

        // Display mode
        if (!(FlipboardManager.instance.isLimitedMode() || FlipboardManager.instance.isReadingModeLocked())) {
            val readingMode = Preference(context)
            with(readingMode) {
                key = "pref_key_display_mode"
                isPersistent = false
                setTitle(StringResources.settings_display_mode)
                setSummary(ReadingModeFragment.defaultDisplayNameResId)
                fragment = ReadingModeFragment::class.java.name
                isIconSpaceReserved = false
            }
            category.addPreference(readingMode)
        }

        // Theme settings
        val theme = Preference(context)
        with(theme) {
            key = "pref_key_display_theme"
            isPersistent = false
            setTitle(StringResources.settings_display_theme)
            // Reflects the mode active when the screen is built and is refreshed on
            // "pref_key_day_night_mode" changes.
            setSummary(DayNightManager.getMode2().displayNameResId)
            fragment = ThemeFragment::class.java.name
            isIconSpaceReserved = false
        }
        category.addPreference(theme)

        // Full-screen mode
        val fullscreen = FLCheckBoxPreference(context)
        with(fullscreen) {
            // Unlike the other rows, this checkbox persists its value under "fullscreen" in the
            // manager's store, defaulting to false.
            key = "fullscreen"
            title = getString(StringResources.settings_fullscreen)
            setDefaultValue(false)
            eventActionPage = "549"

            // Preference.performClick toggles and persists a checkbox before calling this
            // listener, so applyFullscreenSetting sees the new value.
            setOnPreferenceClickListener {
                (activity as? FlipboardActivity)?.applyFullscreenSetting()
                true
            }

            isIconSpaceReserved = false
        }

        category.addPreference(fullscreen)
    }

    @Suppress("DEPRECATION")
    private fun addSocialCategory(context: Context, screen: PreferenceScreen) {
        val category = PreferenceCategory(context)
        category.title = getString(StringResources.settings_social_category)
        category.isIconSpaceReserved = false
        screen.addPreference(category)

        // Muted authors
        val accountFilter = Preference(context)
        with(accountFilter) {
            title = getString(StringResources.settings_muted_authors)
            // Computed once here and recomputed in the result callback below, since the row does
            // not observe mute changes by any other means.
            summary = getMutedAuthorsSummary()

            setOnPreferenceClickListener {
                (activity as? FlipboardActivity)?.let {
                    // The callback ignores the result code and data and simply recounts mutes
                    // after MuteActivity returns. Request code 1338 differs from the 1337 used by
                    // the login launch.
                    it.launchForResult(Intent(context, MuteActivity::class.java), 1338) { _, _, _ ->
                        accountFilter.summary = getMutedAuthorsSummary()
                    }
                }
                true
            }

            isIconSpaceReserved = false
        }
        category.addPreference(accountFilter)

        // Blocked accounts
        val blockedUsers = Preference(context)
        with(blockedUsers) {
            setTitle(StringResources.settings_blocked_users)
            intent = Intent(context, ManageBlockedUsersActivity::class.java)
            isIconSpaceReserved = false
        }
        category.addPreference(blockedUsers)

        // The click listener's cast relies on this same host check made at build time.
        if (activity is FlipboardActivity && LocationPromptManager.isLocationAvailable()) {
            val local = Preference(context)
            with(local) {
                setTitle(StringResources.settings_location)
                setOnPreferenceClickListener {
                    LocationPromptManager.showLocationPrompt(activity as FlipboardActivity, "settings")
                    // Returning false lets the default handling continue; since this row has
                    // neither a fragment nor an intent, nothing further happens.
                    false
                }
                isIconSpaceReserved = false
            }
            category.addPreference(local)
        }

        // Content guide
        val picks = FLPreference(context)
        with(picks) {
            title = getString(StringResources.settings_content_guide)
            setEventActionPage("394")
            fragment = EditionSettingsFragment::class.java.name
            // The summary is assigned only from emissions, observed on the main thread, so no
            // initial value is set here. Each edition change rewrites the summary with
            // getContentGuideName.
            editionSubscription = ContextUtils.observeOnMain(ContentService.editionChanges())
                    .doOnNext {
                        summary = getContentGuideName()
                    }.subscribeWith(DefaultSubscriber())
            isIconSpaceReserved = false
        }

        category.addPreference(picks)
    }

    /**
     * Zero uses the dedicated none string, one uses the singular format with 1, and any other
     * count, for example 5, uses the plural format with that count.
     */
    private fun getMutedAuthorsSummary(): String {
        val muteCount = FlipboardManager.instance.user.getMuteInfo().state.muteCount
        return when (muteCount) {
            0 -> getString(StringResources.settings_muted_authors_none)
            1 -> getString(StringResources.settings_muted_authors_singular_format, 1)
            else -> getString(StringResources.settings_muted_authors_plural_format, muteCount)
        }
    }

    private fun addAboutCategory(context: Context, screen: PreferenceScreen) {
        val category = PreferenceCategory(context)
        category.setTitle(StringResources.settings_about_category)
        category.isIconSpaceReserved = false
        screen.addPreference(category)

        val help = Preference(context)
        with(help) {
            title = getString(StringResources.settings_help)
            setOnPreferenceClickListener {
                activity?.let {
                    FeedbackHelper.showHelp(it)
                }
                true
            }

            isIconSpaceReserved = false
        }
        category.addPreference(help)

        // About
        val about = Preference(context)
        about.setTitle(StringResources.settings_about)
        // The result reads "<label> <name>, <code>": the label and version name are joined by a
        // space, and the name and version code by a comma and a space.
        val summary = StringBuilder()
        summary.append(getString(StringResources.settings_version_label)).append(" ")
        summary.append(FlipboardManager.instance.getVersionName()).append(", ")
        summary.append(FlipboardManager.instance.getVersionCode())
        about.setSummary(summary)

        about.intent = Intent(context, AboutActivity::class.java)
        about.isIconSpaceReserved = false
        category.addPreference(about)

        // Privacy policy
        val privacy = Preference(context)
        privacy.title = getString(StringResources.settings_privacy_policy)
        privacy.setOnPreferenceClickListener {
            // The URL is read from the config at click time, not when the screen is built.
            ActivityLauncher.openUrl(context, null, getConfig().getPrivacyPolicyURLString(), "settings")
            true
        }
        privacy.isIconSpaceReserved = false
        category.addPreference(privacy)
    }

    /**
     * If the host is not a FlipboardActivity, nothing is launched. After a successful login or
     * sign-up, LaunchActivity is started with NEW_TASK and CLEAR_TASK, which discards the current
     * task, including this screen, so the app is rebuilt under the new account. If the fragment is
     * no longer attached when the result arrives, context is null and no restart happens.
     */
    private fun launchAccountLogin(isSignup: Boolean) {
        (activity as? FlipboardActivity)?.let {
            val fragment = "settings"
            // isSignup false gives isLoginOnly true. The same "settings" string is passed both to
            // the login flow and to LaunchActivity.
            AccountLoginActivity.launchForResult(it, fragment, isLoginOnly = !isSignup, requestCode = 1337) { result ->
                if (result.isSuccessful) {
                    context?.let { context ->
                        val intent = LaunchActivity.buildIntent(context, fragment)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                }
            }
        }
    }

    private fun addToolsCategory(context: Context, screen: PreferenceScreen) {
        // On builds that are not internal this returns before anything is added, including the
        // category header.
        if (!FlipboardManager.instance.isInternalBuild()) {
            return
        }

        val category = PreferenceCategory(context)
        category.setTitle(StringResources.settings_internal_tools)
        category.isIconSpaceReserved = false
        screen.addPreference(category)

        if (FlipboardManager.instance.isInternalBuild()) {
            val s = Preference(context)
            s.setTitle("Tools")
            s.fragment = InternalToolsFragment::class.java.name
            s.isIconSpaceReserved = false
            category.addPreference(s)

            val hints = Preference(context)
            hints.setTitle("Edu & Hints")
            hints.fragment = EduHintsFragment::class.java.name
            hints.isIconSpaceReserved = false
            category.addPreference(hints)
        }

        val ads = Preference(context)
        ads.setTitle("Ads")
        ads.fragment = AdsSettingsFragment::class.java.name
        ads.isIconSpaceReserved = false
        category.addPreference(ads)

        if (FlipboardManager.instance.isInternalBuild()) {
            val labs = Preference(context)
            labs.setTitle("Labs")
            labs.fragment = ExperimentalSettingsFragment::class.java.name
            labs.isIconSpaceReserved = false
            category.addPreference(labs)

            val experiments = Preference(context)
            experiments.setTitle("Experiments")
            experiments.fragment = ExperimentsFragment::class.java.name
            experiments.isIconSpaceReserved = false
            category.addPreference(experiments)

            val debugLogs = Preference(context)
            debugLogs.setTitle("Debug Logs")
            debugLogs.fragment = DebugLogsFragment::class.java.name
            debugLogs.isIconSpaceReserved = false
            category.addPreference(debugLogs)
        }
    }

    /**
     * The clicked preference is not used, and returning true marks the click as handled.
     */
    private fun onLoginClick(it : Preference) : Boolean {
        launchAccountLogin(false)
        return true
    }

    private fun onSignUpClick(it : Preference) : Boolean {
        launchAccountLogin(true)
        return true
    }

    /**
     * Works in two steps: first the changed key is mapped to the row whose summary depends on it,
     * then that summary is recomputed from the owning manager rather than from the changed store.
     * The row is null for unrelated keys or for a row that was never added. For example, a
     * "cache_location" change finds "pref_key_content_cache" and sets its summary to
     * ContentCacheSettingsFragment.summaryText().
     */
    private fun onSettingChanged(sharedPreferences: SharedPreferences, key: String?) {
        val preference = when (key) {
            "cache_size", "cache_location" -> findPreference<Preference>("pref_key_content_cache")
            "pref_key_day_night_mode" -> findPreference<Preference>("pref_key_display_theme")
            "mobile_data" -> findPreference<Preference>("pref_key_reduce_data_usage")
            "pref_key_ngl_toggle" -> findPreference<Preference>("pref_key_display_mode")

            else -> null
        }

        if (preference != null) {
            // Update preference summary based on setting
            when (key) {
                "pref_key_ngl_toggle" -> {
                    preference.setSummary(ReadingModeFragment.defaultDisplayNameResId)
                }

                "pref_key_day_night_mode" -> {
                    preference.setSummary(DayNightManager.getMode2().displayNameResId)
                }

                "mobile_data" -> {
                    preference.setSummary(ModeSettingsFragment.getCurrentModeNameResId())
                }

                "cache_size", "cache_location" -> {
                    preference.summary = ContentCacheSettingsFragment.summaryText()
                }
            }
        }
    }

    /**
     * Falls back to the none string when there is no current edition.
     */
    private fun getContentGuideName(): String {
        return ContentService.getCurrentEdition()?.displayName ?: getString(StringResources.settings_content_guide_none)
    }
}
