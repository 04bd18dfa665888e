/*
 * Builds an in-app developer settings screen entirely in code and reacts to its clicks and
 * changes. onCreatePreferences creates one screen and passes it to a helper per category; each
 * helper adds a titled category and its rows, and wires clicks or changes to companion functions.
 * Keyed rows save their values through the preference manager, while unkeyed rows only run
 * actions: mock notifications, clearing consent, pickers, or a test crash. The issue lookup is the
 * one asynchronous path: a dialog hands the number to tryOpenDebugSection, which fetches on a
 * background dispatcher within this fragment's scope and then launches a synthetic section.
 */
package settings2

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import app.cache.setUpperCaseTitle
import app.di.ConsentManager
import app.di.GdprManager
import app.di.LocaleOverride
import app.dialog.WaitDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.activities.GenericFragmentActivity
import flipboard.gui.section.GroupFactory
import flipboard.gui.section.SectionLauncher
import flipboard.gui.ToastHelper
import flipboard.service.AppPreferences
import flipboard.service.FlapConfig
import flipboard.service.FlipboardManager
import resources.Id
import resources.Layout
import resources.StringResources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notification.NotificationHandler
import flipboard.model.NotificationMessage

class InternalToolsFragment : PreferenceFragmentCompat() {
    /**
     * Parent job for every coroutine this fragment starts; onDestroy cancels it, which also
     * cancels pending issue lookups.
     */
    private val job = Job()
    /**
     * Main is the default dispatcher, so work launched here without an explicit dispatcher touches
     * views safely; the issue fetch overrides it with IO.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Adds the server rows; the base URL summary is read once here and refreshed only by the
     * change callback.
     */
    private fun addServerPreferences(c: Context, screen: PreferenceScreen) {
        val category = PreferenceCategory(c).apply {
            title = "Server"
            isIconSpaceReserved = false
        }
        screen.addPreference(category)

        category.addPreference(
            Preference(c).apply {
                title = "Flap base URL"
                summary = FlapConfig.baseUrl()
                // Passes the row itself as well as the clicked one so the callback can rewrite
                // this row's summary.
                setOnPreferenceClickListener { onFlapBaseUrlClicked(c, this, it) }
                isIconSpaceReserved = false
            }
        )
        category.addPreference(
            SwitchPreferenceCompat(c).apply {
                // The same key and default of false are read back by isForceServerTracingEnabled,
                // so both must change together.
                key = "force_enable_server_tracing"
                setTitle("Force enable server tracing")
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )
        category.addPreference(
            Preference(c).apply {
                title = "Request Logs"
                // Returning true marks the click as handled.
                setOnPreferenceClickListener {
                    startActivity(GenericFragmentActivity.newIntent(c, "Request Logs", 3, "settings"))
                    true
                }
                isIconSpaceReserved = false
            }
        )
    }

    /**
     * Adds consent rows; the list stores enum ordinals, so reordering or inserting
     * ConsentManager.ConsentOverride constants changes what saved values mean.
     */
    private fun addConsentPreferences(c: Context, screen: PreferenceScreen) {

        val category = PreferenceCategory(c).apply {
            title = "Consent"
            isIconSpaceReserved = false
        }
        screen.addPreference(category)

        category.addPreference(
            ListPreference(c).apply {
                key = "pref_key_override_enable_ccpa_consent"
                title = "Override enable CCPA consent"
                // Shows the currently selected entry's label as the summary.
                summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                dialogTitle = "Override enable CCPA consent"

                // Labels and values are built from the same values() order, so label i always
                // pairs with value i.
                ConsentManager.ConsentOverride.values().map { it.displayName }.toTypedArray().let {
                    entries = it
                }

                // Each stored value is the ordinal as a string, e.g. the third constant is saved
                // as "2".
                ConsentManager.ConsentOverride.values().map { it.ordinal.toString() }.toTypedArray().let {
                    entryValues = it
                }

                // The value should default to NO_OVERRIDE initially.
                val noConsentOverrideKey = ConsentManager.ConsentOverride.NO_OVERRIDE.ordinal.toString()
                // Applies only while the key has no saved value yet.
                setDefaultValue(noConsentOverrideKey)

                isIconSpaceReserved = false
            }
        )

        category.addPreference(
            CheckBoxPreference(c).apply {
                key = "pref_key_use_consent_staging_environment"
                title = "Use Staging Environment"
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )

        category.addPreference(
            Preference(c).apply {
                title = "Clear all consent data"
                onPreferenceClickListener = Preference.OnPreferenceClickListener { clearConsentData(c, it) }
                isIconSpaceReserved = false
            }
        )
    }

    /**
     * Mirrors the consent category for GdprManager.GdprOverride, with the same ordinal-string
     * storage and reordering rule.
     */
    private fun addGdprPreferences(c: Context, screen: PreferenceScreen) {

        val category = PreferenceCategory(c).apply {
            title = "GDPR Consent"
            isIconSpaceReserved = false
        }
        screen.addPreference(category)

        category.addPreference(
            ListPreference(c).apply {
                key = "pref_key_override_enable_gdpr_consent"
                title = "Override enable GDPR consent"
                summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                dialogTitle = "Override enable GDPR consent"

                GdprManager.GdprOverride.values().map { it.displayName }.toTypedArray().let {
                    entries = it
                }

                GdprManager.GdprOverride.values().map { it.ordinal.toString() }.toTypedArray().let {
                    entryValues = it
                }

                // The value should default to NO_OVERRIDE initially.
                val noGdprOverrideKey = GdprManager.GdprOverride.NO_OVERRIDE.ordinal.toString()
                setDefaultValue(noGdprOverrideKey)

                isIconSpaceReserved = false
            }
        )

        category.addPreference(
            CheckBoxPreference(c).apply {
                key = "pref_key_use_gdpr_staging_environment"
                title = "Use Staging Environment"
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )

        category.addPreference(
            Preference(c).apply {
                title = "Clear all GDPR consent data"
                onPreferenceClickListener = Preference.OnPreferenceClickListener { clearGdprConsentData(c, it) }
                isIconSpaceReserved = false
            }
        )
    }


    /**
     * Adds general tools: app mode, test crash, the local topics switch, a nested dialog viewer
     * and the issue section viewer.
     */
    private fun addGeneralPreferences(c: Context, screen: PreferenceScreen) {

        val category = PreferenceCategory(c).apply {
            title = "General"
            isIconSpaceReserved = false
        }
        screen.addPreference(category)

        category.addPreference(
            ListPreference(c).apply {
                key = "pref_app_mode_override"
                title = "Application Mode Override"
                summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                dialogTitle = "Application Mode Override"
                // One array serves as labels and stored values, so the saved string is the label
                // itself, e.g. "Tablet".
                val valuesAndLabels = arrayOf("(Auto-detect)", "Phone", "Tablet")
                entries = valuesAndLabels
                setEntryValues(valuesAndLabels)
                setDefaultValue("(Auto-detect)")
                // The change listener runs before the new value is saved, which is why
                // onAppModeChanged can still read the old value.
                onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue -> onAppModeChanged(c, preference, newValue) }
                isIconSpaceReserved = false
            }
        )

        category.addPreference(
            Preference(c).apply {
                title = "Test crash"
                summary = "Throws an exception, crashing the app"
                onPreferenceClickListener = Preference.OnPreferenceClickListener { throwTestCrash(it) }
                isIconSpaceReserved = false
            }
        )

        category.addPreference(
            SwitchPreferenceCompat(c).apply {
                key = "pref_key_should_show_location_dialog"
                title = "Show local topics dialog"
                summary = "on cold app launch"
                onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                    onLocalTopicsDialogChanged(c, preference, newValue)
                }
                isIconSpaceReserved = false
            }
        )

        category.addPreference(
            Preference(c).apply {
                title = "Dialog Viewer"
                // No click listener is set; a click hands this class name to the hosting activity,
                // which performs the navigation.
                fragment = DialogTestFragment::class.java.name
                isIconSpaceReserved = false
            }
        )

        category.addPreference(
            Preference(c).apply {
                title = "Jira Selected Section attachment viewer"
                // Needs the fragment instance because the companion function has no receiver of
                // its own and the dialog buttons call tryOpenDebugSection on it.
                setOnPreferenceClickListener { openJiraNumberDialog(c, this@InternalToolsFragment, it) }
                isIconSpaceReserved = false
            }
        )
    }

    /**
     * Adds the locale override row, whose summary is refreshed after the picker closes.
     */
    private fun addLocalizationPreferences(c: Context, screen: PreferenceScreen) {
        val category = PreferenceCategory(c).apply {
            title = "Localization"
            isIconSpaceReserved = false
        }
        screen.addPreference(category)

        category.addPreference(
            Preference(c).apply {
                title = "Locale Override"
                summary = localeLabel()
                setOnPreferenceClickListener { openLocaleDialog(c, this, it) }
                isIconSpaceReserved = false
            }
        )
    }

    private fun addFeedsPreferences(c: Context, screen: PreferenceScreen) {
        val category = PreferenceCategory(c).apply {
            title = "Feeds"
            isIconSpaceReserved = false
        }
        screen.addPreference(category)

        category.addPreference(
            Preference(c).apply {
                title = "Force section template (temporarily)"
                // Falls back to "(Not forced)" when no template is forced.
                summary = GroupFactory.forcedTemplate?.name ?: "(Not forced)"
                setOnPreferenceClickListener { onForcedTemplateClicked(c, this, it) }
                isIconSpaceReserved = false
            }
        )
    }

    /**
     * Adds two rows that post fabricated notifications through the normal notification handler.
     */
    private fun addPushNotificationPreferences(c: Context, screen: PreferenceScreen) {
        val category = PreferenceCategory(c).apply {
            title = "Push Notifications"
            isIconSpaceReserved = false
        }
        screen.addPreference(category)

        category.addPreference(
            Preference(c).apply {
                title = "Mock push notification"
                setOnPreferenceClickListener { mockPushNotification(c, it) }
                isIconSpaceReserved = false
            }
        )
        category.addPreference(
            Preference(c).apply {
                title = "Mock push notification story"
                setOnPreferenceClickListener { mockPushNotificationStory(c, it) }
                isIconSpaceReserved = false
            }
        )
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must be set before any preference is attached, so keyed rows read and write the
        // "flipboard_settings" file and not the default one.
        preferenceManager.sharedPreferencesName = "flipboard_settings"

        val c = requireContext()
        val screen = preferenceManager.createPreferenceScreen(c)
        // The call order fixes the category order on screen.
        addServerPreferences(c, screen)
        addLocalizationPreferences(c, screen)
        addGeneralPreferences(c, screen)
        addFeedsPreferences(c, screen)
        addPushNotificationPreferences(c, screen)
        addConsentPreferences(c, screen)
        addGdprPreferences(c, screen)
        // Assigning the screen last binds all rows at once, after every category is filled.
        preferenceScreen = screen
    }

    /**
     * Cancels the scope before the framework teardown so background lookups stop targeting a
     * destroyed fragment.
     */
    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }


    companion object {
        /**
         * Builds a social notification addressed to the signed-in user and hands it to the same
         * handler real pushes use; returning true consumes the click.
         */
        private fun mockPushNotification(c: Context, it: Preference): Boolean {
            val notification = NotificationMessage().apply {
                uid = FlipboardManager.instance.user.uid
                alert = "Somebody flipped a story into Some Magazine: Story Title"
                group = NotificationMessage.Group().apply {
                    type = "addedPost"
                    actor = NotificationMessage.Group.Actor().apply {
                        uid = 0L
                        name = "Somebody"
                        image = "https://about.app.example/wp-content/themes/app/images/app-new-250.png"
                    }
                    magazine = NotificationMessage.Group.Magazine().apply {
                        magazineId = "fakeMagazineId:m:0"
                        magazineText = "Some Magazine"
                    }
                }
                usage_event_type = "fl.soc.addedpost"
            }
            NotificationHandler.handle(c, notification)
            return true
        }

        /**
         * Builds a story notification with a title, image and action URL, then handles it as a
         * real push would be.
         */
        private fun mockPushNotificationStory(c: Context, it: Preference): Boolean {
            val notification = NotificationMessage().apply {
                uid = FlipboardManager.instance.user.uid
                title = "Ukraine Crisis"
                alert = "Russia's currency fell about 30% as its economy is pummeled by Western sanctions and some Russians " +
                        "lined up at banks to withdraw money."
                smallImage = "https://ic-cdn.app.example/storage.googleapis.com/0948595c73642bb0830e17ac46142746a7a4915f/_small.jpeg"
                actionURL = "flipboard://showSection/resolve%2Fflipboard%2Furl%252Fhttps%253A%252F%252Fapnews.com%252Farticle%252Frussia-ukraine-business-europe-japan" +
                        "-9fbeb1c66c523f4018abb8ebc6580839?back=flipboard%2Fcurator%252Fmagazine%252FGdry_f_STwWsl-LOSlGi3g%253Am%253A43591897"
                usage_event_type = "fl.soc.addedpost"
            }
            NotificationHandler.handle(c, notification)
            return true
        }

        /**
         * Clears stored consent state and confirms with a toast; the override and staging rows
         * keep their own saved values.
         */
        private fun clearConsentData(c: Context, it: Preference): Boolean {
            ConsentManager.clearConsentPrefs(c)
            ToastHelper.show(c, "Consent data cleared")
            return true
        }

        private fun clearGdprConsentData(c: Context, it: Preference): Boolean {
            GdprManager.clearConsentData(c)
            ToastHelper.show(c, "Consent data cleared")
            return true
        }

        /**
         * Reads the switch value from AppPreferences.prefs(), defaulting to false when the switch
         * was never touched.
         */
        fun isForceServerTracingEnabled(): Boolean {
            return AppPreferences.prefs().getBoolean("force_enable_server_tracing", false)
        }

        /**
         * Compares the incoming value with the value stored under the same key and toasts only on
         * an actual change; returning true lets the new value be saved.
         */
        private fun onAppModeChanged(c: Context, it: Preference, newValue: Any?): Boolean {
            if (newValue != AppPreferences.prefs().getString("pref_app_mode_override", null)) {
                ToastHelper.show(c, "Application Mode Changed")
            }
            return true
        }

        /**
         * Throws on purpose to exercise crash reporting; it never returns.
         */
        private fun throwTestCrash(it: Preference): Boolean {
            throw RuntimeException("Test crash")
        }

        /**
         * Toasts on every toggle; returning true lets the new value be saved.
         */
        private fun onLocalTopicsDialogChanged(c: Context, it: Preference, newValue: Any?): Boolean {
            ToastHelper.show(c, "Should show local topics dialog changed")
            return true
        }

        /**
         * Shows a numeric input prefilled with the last number used, offering to open the attached
         * section normally or inside the home carousel.
         */
        private fun openJiraNumberDialog(c: Context, fragment: InternalToolsFragment, preference: Preference): Boolean {
            val key = "pref_default_jira_number"
            // Defaults to an empty field when no number was saved yet.
            val defaultJiraNumberValue = AppPreferences.prefs().getString(key, "")

            val dialogView = View.inflate(c, Layout.dialog_input, null)
            val editText = dialogView.findViewById<EditText>(Id.input_text)
            // Restricts the keyboard to digits, so only the numeric part of an issue key can be
            // typed.
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            editText.setText(defaultJiraNumberValue)

            val dialog = MaterialAlertDialogBuilder(c).setUpperCaseTitle("Enter Jira number")
                .setView(dialogView)
                .setPositiveButton("Open") { _: DialogInterface?, _: Int ->
                    fragment.tryOpenDebugSection(editText.text.toString().trim(), inHomeCarousel = false)
                }
                .setNeutralButton("Open in HomeCarousel") { _: DialogInterface?, _: Int ->
                    fragment.tryOpenDebugSection(editText.text.toString().trim(), inHomeCarousel = true)
                }
                .setNegativeButton(StringResources.cancel, null)
                .create()

            // Requests the keyboard as soon as the dialog appears, before focus moves to the
            // field.
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            dialog.show()
            editText.requestFocus()
            return true
        }

        /**
         * Returns the override when one is set, otherwise the system locale with a note, e.g. an
         * unset override yields "<system locale> (following system locale)".
         */
        private fun localeLabel(): String {
            return LocaleOverride.localeOverride
                ?: "${LocaleOverride.systemLocale} (following system locale)"
        }

        private fun openLocaleDialog(c: Context, preference: Preference, it: Preference): Boolean {
            // Snapshots the locale before the picker so the callback can tell whether the choice
            // actually changed.
            val previousLocale = LocaleOverride.displayLocale()
            LocaleOverride.showLocalePicker(c) {
                // Always refreshes the summary, but toasts only when the displayed locale differs
                // from the snapshot.
                preference.summary = localeLabel()
                if (LocaleOverride.displayLocale() != previousLocale) {
                    ToastHelper.show(c, "Locale changed")
                }
            }
            return true
        }

        private fun onFlapBaseUrlClicked(c: Context, preference: Preference, it: Preference): Boolean {
            // The callback refreshes the row summary from FlapConfig and confirms with a toast.
            FlapConfig.addListener(c) {
                preference.summary = FlapConfig.baseUrl()
                ToastHelper.show(c, "Flap base URL changed")
            }
            return true
        }

        private fun onForcedTemplateClicked(c: Context, preference: Preference, it: Preference): Boolean {
            // The selection callback writes the chosen value straight into the row summary.
            GroupFactory.selectTemplate(c) { selected ->
                preference.summary = selected
            }
            return true
        }
    }

    /**
     * Shows a wait dialog, saves the input for the next prefill, then fetches the issue off the
     * main thread and opens the section from its attachment.
     */
    private fun tryOpenDebugSection(jiraNumberInput: String, inHomeCarousel: Boolean) {
        val waitDialog = WaitDialog(this.activity, "Just wait ⏳")
        waitDialog.show()

        // Saves before the network call, so even a failed lookup prefills the number next time.
        AppPreferences.prefs().edit().run {
            putString("pref_default_jira_number", jiraNumberInput)
            apply()
        }

        // Runs on IO for the network calls; the nested suspend call inherits this dispatcher.
        scope.launch(Dispatchers.IO) {
            try {
                val issue = FlipboardManager.instance.jira.api.getIssue(jiraNumberInput)
                // Picks the first attachment named exactly "selectedSection.json"; null when
                // attachments are missing or none match.
                val selectedSectionJsonUrl = issue.fields.attachments?.find { it.filename == "selectedSection.json" }?.jsonUrl

                if (selectedSectionJsonUrl != null) {
                    tryOpenDebugSectionWithJsonUrl(selectedSectionJsonUrl, jiraNumberInput, waitDialog, inHomeCarousel)
                } else {
                    showToastOnMainThread("Error retrieving selected section from given issue")
                    waitDialog.dismiss()
                }
            } catch (t: Throwable) {
                showToastOnMainThread(t.message)
                waitDialog.dismiss()
            }
        }
    }

    /**
     * Downloads the saved section data and launches it as a synthetic section; every outcome
     * closes the given dialog.
     */
    private suspend fun tryOpenDebugSectionWithJsonUrl(
        selectedSectionJsonUrl: String,
        jiraNumberInput: String,
        dialog: Dialog,
        isInHomeCarousel: Boolean
    ) {
        try {
            val selectedSection = FlipboardManager.instance.jira.api.getSelectedSection(selectedSectionJsonUrl)

            // The section id embeds the issue number, e.g. input "1234" gives
            // "flipboard/synthetic/debug_section_1234".
            val sectionLauncher = SectionLauncher.fromFeedData(
                "flipboard/synthetic/debug_section_$jiraNumberInput",
                selectedSection.tocSection.feedType,
                selectedSection.tocSection.title ?: "This section didn't have a title",
                selectedSection.sidebar,
                selectedSection.items
            )
            // requireContext throws once the fragment is detached; the catch below turns that into
            // a toast.
            val fragmentActivity = requireContext()
            sectionLauncher.startSection(
                fragmentActivity, navFrom = "internalToolsFragment", callback = { intent ->
                    intent.putExtra("mock_home_carousel", isInHomeCarousel)
                }
            )
            dialog.dismiss()
        } catch (t: Throwable) {
            showToastOnMainThread(t.message)
            dialog.dismiss()
        }
    }

    /**
     * Switches to Main because a toast must be shown from the main thread; a null message is
     * passed through unchanged.
     */
    private suspend fun showToastOnMainThread(message: String?) {
        withContext(Dispatchers.Main) {
            Toast.makeText(this@InternalToolsFragment.context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
