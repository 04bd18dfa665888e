/*
 * Builds a single-choice list of content editions, led by a synthetic system-default entry, from
 * the editions ContentService reports. The entry whose currentEdition flag is set starts checked.
 * A click moves the check and shifts that flag from the old edition to the new one. It then pushes
 * the edition's language, locale and the edition itself to ContentService, asks the service to
 * update and notifies the user object. Nothing is stored in preferences; the checked state is
 * rebuilt from the edition flags each time the screen is created.
 */
package settings2

import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import flipboard.model.ConfigEdition
import flipboard.preference.RadioButtonPreference
import flipboard.service.FlipboardManager
import flipboard.service.ContentService
import rx.DefaultSubscriber
import resources.StringResources

class EditionSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        preferenceScreen = preferenceManager.createPreferenceScreen(context).apply {
            // These sentinel values go straight to setLanguage and setLocale when this entry is
            // picked.
            val defaultEdition = (ConfigEdition().apply {
                displayName = context.getString(StringResources.use_system_default_edition)
                language = "use_system_default"
                locale = "use_system_default"
            })

            val editions = mutableListOf<ConfigEdition>()
            editions += defaultEdition
            editions += ContentService.instance.getEditions().toMutableList()
            // With no flagged edition the default entry is checked; for example, with [default, A,
            // B] and B flagged, B starts checked.
            var currentEdition = editions.firstOrNull { it.currentEdition } ?: defaultEdition

            var currentlyChecked: CheckBoxPreference? = null
            editions.forEach { edition ->
                addPreference(RadioButtonPreference(context).apply {
                    title = edition.displayName
                    isChecked = edition == currentEdition
                    if (isChecked) {
                        currentlyChecked = this
                    }
                    isPersistent = false
                    setOnPreferenceClickListener {
                        // Clicking the entry that is already checked does nothing, so the service
                        // calls run only on a real change.
                        if (currentlyChecked != this) {
                            currentlyChecked?.isChecked = false
                            currentlyChecked = this

                            currentEdition.currentEdition = false
                            currentEdition = edition
                            edition.currentEdition = true

                            ContentService.setLanguage(edition.language)
                            ContentService.setLocale(edition.locale)
                            ContentService.setCurrentEdition(edition)
                            ContentService.updateEdition().subscribe(DefaultSubscriber())
                            FlipboardManager.instance.user.onEditionChanged()
                        }

                        true
                    }
                })
            }

            currentlyChecked?.let(::scrollToPreference)
        }
    }
}
