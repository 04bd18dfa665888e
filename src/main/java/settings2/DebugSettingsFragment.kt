/*
 * Builds a settings screen in code from two collapsible categories, the app group and then the
 * debug group, so the app rows appear first. onCreatePreferences creates an empty screen, fills it
 * through addAppGroup and addDebugGroup, and only then installs it as preferenceScreen. Most rows
 * carry click listeners that open activities, a confirmation dialog or an options dialog. The
 * settings row carries an intent that the preference launches itself. The logout row leads to a
 * confirmation dialog whose positive button calls the shared manager's logout.
 */
package settings2

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.cache.setUpperCaseTitle
import flipboard.activities.GenericActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.preference.FLPreferenceCategory
import flipboard.service.FlipboardManager
import flipboard.service.SocialCardTracker
import resource.StringResources

class DebugSettingsFragment : PreferenceFragmentCompat() {
    /**
     * Adds a category holding a single logout row; the category is attached to the screen before
     * the row is added to it.
     */
    private fun addDebugGroup(context: Context, screen: PreferenceScreen) {
        // Debug category
        val debugCategory = FLPreferenceCategory(context)
        debugCategory.isCollapsible = true
        debugCategory.isIconSpaceReserved = false
        screen.addPreference(debugCategory)
        // Force logout
        val logoutPreference = Preference(context)
        logoutPreference.setTitle(StringResources.logout)
        // Clicking does not log out directly; it only opens the confirmation dialog, and returning
        // true marks the click as handled.
        logoutPreference.setOnPreferenceClickListener { preference: Preference -> showLogoutConfirm(context, preference) }
        logoutPreference.setIconSpaceReserved(false)
        debugCategory.addPreference(logoutPreference)
    }

    private fun showLogoutConfirm(context: Context, it: Preference): Boolean {
        val alertBuilder = MaterialAlertDialogBuilder(context)
        // The title format string receives the app title string as its argument, and the builder
        // extension setUpperCaseTitle is used here in place of setTitle.
        var title = getString(StringResources.confirm_logout_title, getString(StringResources.flipboard_app_title))
        alertBuilder.setUpperCaseTitle(title)
        alertBuilder.setMessage(StringResources.confirm_logout_message)
        // Only the positive button performs the logout; the negative button has no listener, so
        // pressing it just closes the dialog.
        alertBuilder.setPositiveButton(StringResources.logout) { dialog: DialogInterface, which: Int -> onLogoutConfirmed(dialog, which) }
        alertBuilder.setNegativeButton(StringResources.negative_button, null)
        alertBuilder.show()
        return true
    }

    private fun onLogoutConfirmed(dialog: DialogInterface, which: Int) {
        // The dialog and button index are ignored; the fragment's current activity is handed to
        // the manager's logout.
        FlipboardManager.instance.logout(activity)
    }

    private fun addAppGroup(context: Context, screen: PreferenceScreen) {
        // App category
        val appCategory = FLPreferenceCategory(context)
        appCategory.isCollapsible = true
        appCategory.isIconSpaceReserved = false
        screen.addPreference(appCategory)
        // Page 1
        val pageOnePreference = Preference(context)
        pageOnePreference.setTitle(StringResources.open_page_one)
        pageOnePreference.setOnPreferenceClickListener { preference: Preference -> openPageOne(context, preference) }
        pageOnePreference.setIconSpaceReserved(false)
        appCategory.addPreference(pageOnePreference)
        // Page 0
        val pageZeroPreference = Preference(context)
        pageZeroPreference.setTitle(StringResources.open_page_zero)
        pageZeroPreference.setOnPreferenceClickListener { preference: Preference -> openPageZero(context, preference) }
        pageZeroPreference.setIconSpaceReserved(false)
        appCategory.addPreference(pageZeroPreference)
        // Settings screen
        val newSettingsPreference = Preference(context)
        newSettingsPreference.setTitle(StringResources.settings_title)
        // This row has no click listener, so the preference starts the stored intent when clicked;
        // the numeric and string arguments go to newIntent unchanged.
        newSettingsPreference.intent = GenericFragmentActivity.newIntent(context, getString(StringResources.settings_title), 2, "settings", 1)
        newSettingsPreference.setIconSpaceReserved(false)
        appCategory.addPreference(newSettingsPreference)
        // Social card tracker
        val socialCardPreference = SwitchPreferenceCompat(context)
        // The switch starts from the manager's settings isEnabled value rather than from a
        // persisted key.
        socialCardPreference.isChecked = FlipboardManager.instance.settings.isEnabled
        socialCardPreference.setTitle(StringResources.social_card_tracker)
        socialCardPreference.setOnPreferenceClickListener { preference: Preference -> onToggleSwitch(switchPreference = socialCardPreference, context = context, it = preference) }
        socialCardPreference.setIconSpaceReserved(false)
        appCategory.addPreference(socialCardPreference)
    }

    /**
     * Reads the switch state at click time and gives it to the options dialog with three
     * callbacks: the first disables the switch, the second re-enables it, and the third sets it to
     * the opposite of the value read here. For example, if isChecked is true when read, the third
     * callback sets it to false.
     */
    private fun onToggleSwitch(switchPreference: SwitchPreferenceCompat, context: Context, it: Preference): Boolean {
        val isChecked: Boolean = switchPreference.isChecked
        SocialCardTracker.showOptionsDialog(context, isChecked, { switchPreference.isEnabled = false }, { switchPreference.isEnabled = true }) { switchPreference.isChecked = !isChecked }
        return true
    }

    private fun openPageOne(context: Context, preference: Preference): Boolean {
        GenericActivity.start(context, 1)
        return true
    }

    private fun openPageZero(context: Context, preference: Preference): Boolean {
        GenericActivity.start(context, 0)
        return true
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        addAppGroup(context, screen)
        addDebugGroup(context, screen)
        preferenceScreen = screen
    }
}
