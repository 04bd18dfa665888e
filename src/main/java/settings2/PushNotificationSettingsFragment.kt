/*
 * Lists push notification switches in two categories, content then social, taken from the config's
 * grouped settings. Each switch's initial state is read from the user's subscription map. A toggle
 * updates that map in memory, logs a subscribe or unsubscribe usage event and marks the fragment
 * changed. The map is written back through the user object only in onDestroy, and only if
 * something changed.
 */
package settings2

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import flipboard.service.FlipboardManager
import flipboard.service.getConfig
import flipboard.toolbox.usage.UsageEvent
import java.util.Locale
import resources.StringResources

class PushNotificationSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Read once when the fragment is constructed; when null, every switch starts off and toggles
     * are not recorded in it.
     */
    private val subscriptionSettings = FlipboardManager.instance.user.getPushNotificationSubscriptions()
    private var changed = false

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        preferenceScreen = preferenceManager.createPreferenceScreen(context).apply {
            // With no grouped settings the screen stays empty.
            getConfig().getPushNotificationSettingsGrouped()?.let {
                val contentGroup = it.getSettingsForGroup("PUSH_NOTIFICATION_SETTINGS_GROUP_TITLE_CONTENT")
                addSettingsGroup(this, StringResources.push_notification_group_content, contentGroup)

                val socialGroup = it.getSettingsForGroup("PUSH_NOTIFICATION_SETTINGS_GROUP_TITLE_SOCIAL")
                addSettingsGroup(this, StringResources.push_notification_group_social, socialGroup)
            }
        }
    }

    private fun addSettingsGroup(screen: PreferenceScreen, @StringRes titleId: Int, list: List<String>?) {
        // Skipping empty groups keeps a category header from showing with no switches under it.
        if (list.isNullOrEmpty()) return

        // The category joins the screen before its switches: entries can only be added to a
        // category that is already part of a screen.
        val category = PreferenceCategory(screen.context).apply {
            setTitle(titleId)
            isPersistent = false
        }
        screen.addPreference(category)
        category.apply {
            list.forEach { setting ->
                addPreference(SwitchPreferenceCompat(screen.context).apply {
                    // The setting id, which the usage events below report as their type.
                    key = setting
                    title = FlipboardManager.instance.getPushNotificationSettingTitle(setting)
                    isChecked = subscriptionSettings?.get(setting) ?: false
                    // The switch has already toggled when this listener runs, so isChecked holds
                    // the new state.
                    setOnPreferenceClickListener {
                        subscriptionSettings?.put(setting, isChecked)
                        changed = true
                        // The event type is the key lowercased with spaces turned into
                        // underscores, so "Breaking News" becomes "breaking_news".
                        UsageEvent.create(if (isChecked) UsageEvent.EventAction.subscribe else UsageEvent.EventAction.unsubscribe, UsageEvent.EventCategory.push_message)
                                .set(UsageEvent.CommonEventData.type, "$key".lowercase(Locale.ROOT).replace(" ", "_"))
                                .submit()
                        true
                    }
                    isPersistent = false
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.notification_settings)
                .submit()
    }

    override fun onDestroy() {
        // All toggles made on this screen are committed in this one write.
        if (changed) {
            FlipboardManager.instance.user.savePushNotificationSubscriptions(subscriptionSettings)
        }
        super.onDestroy()
    }
}
