/*
 * Shows one radio row per reading mode, checks the row matching the stored scroll setting, and on
 * each click saves the chosen mode and submits a usage event. All rows share one mutable holder
 * for the checked row. The holder is created in onCreatePreferences and captured by every
 * listener, so selecting a row can uncheck the previous one.
 */
package settings2

import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import flipboard.preference.RadioButtonPreference
import flipboard.toolbox.usage.UsageEvent
import kotlin.jvm.internal.Ref
import reading.ReadingSettings
import resource.StringResources

class ReadingModeFragment : PreferenceFragmentCompat() {
    /**
     * Each mode carries the string resource used as its row title; declaration order sets row
     * order, Flip first.
     */
    private enum class ReadingMode(val displayNameResId: Int) {
        Flip(StringResources.reading_mode_flip),
        Scroll(StringResources.reading_mode_scroll),
    }

    companion object {
        /**
         * Recomputed on each read: Scroll's label when the scroll setting is on, otherwise Flip's.
         */
        val defaultDisplayNameResId: Int
            get() {
                val mode = if (ReadingSettings.isScrollMode) ReadingMode.Scroll else ReadingMode.Flip
                return mode.displayNameResId
            }
    }

    private fun onModeSelected(currentCheckedPreference: Ref.ObjectRef<Preference?>, preference: RadioButtonPreference, mode: ReadingMode, it: Preference): Boolean {
        // The previous row is unchecked and the holder updated only when a different row is
        // clicked. The cast throws if the stored preference is not a CheckBoxPreference.
        if (currentCheckedPreference.element != preference) {
            currentCheckedPreference.element?.let {
                (it as CheckBoxPreference).isChecked = false
            }
            currentCheckedPreference.element = preference
        }
        val isScrollMode = mode == ReadingMode.Scroll
        ReadingSettings.setScrollMode(isScrollMode)

        // Scroll is reported as toggle_on and Flip as toggle_off; the event is submitted on every
        // click, including a click on the mode already selected.
        val usageEvent = UsageEvent.create(if (isScrollMode) UsageEvent.EventAction.toggle_on else UsageEvent.EventAction.toggle_off, UsageEvent.EventCategory.general)
        usageEvent[UsageEvent.CommonEventData.type] = UsageEvent.EventDataType.ngl_opt_in_settings
        usageEvent.submit(true)
        return true
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)

        // Reading mode options
        val currentMode = if (ReadingSettings.isScrollMode) ReadingMode.Scroll else ReadingMode.Flip
        val currentCheckedPreference = Ref.ObjectRef<Preference?>()
        for (mode in ReadingMode.values()) {
            val preference = RadioButtonPreference(context)
            preference.setTitle(mode.displayNameResId)
            preference.isChecked = mode == currentMode
            // Seeds the holder so the first click on the other mode can uncheck this row.
            if (preference.isChecked) currentCheckedPreference.element = preference
            preference.setOnPreferenceClickListener { it: Preference -> onModeSelected(currentCheckedPreference, preference, mode, it) }
            preference.isIconSpaceReserved = false
            screen.addPreference(preference)
        }
        preferenceScreen = screen
    }
}
