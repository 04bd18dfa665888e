/*
 * Keeps developer ad overrides in the app's shared preferences and shows dialogs to edit them. The
 * GAM unit ID, FLCPM and pre-roll unit ID overrides each have a property. Its getter reads one
 * key, and its setter writes that key or removes it when given null. A private string set holds
 * GAM unit IDs that the user has added. The GAM chooser lists a no-override entry, the custom IDs,
 * the fixed test IDs and an add entry; choosing the add entry switches to a text dialog, which
 * reopens the chooser when it closes.
 */
package flipboard.service

import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import res.Id
import res.Layout
import res.StringResources
import app.cache.setUpperCaseTitle
import qa.b_2
import util.emptyToNull

object AdOverrideSettings {

    /**
     * Built once when the object is first used: 32 numbered celtra IDs followed by 16 fixed IDs,
     * 48 entries in all, always listed after any custom IDs.
     */
    private val knownTestUnitIds = (1..32).map {
        "/GAM_NETWORK_CODE/testing/celtra/celtra${it}"
    } + listOf(
        "/GAM_NETWORK_CODE/testing/InMobi_Android_Test",
        "/GAM_NETWORK_CODE/testing/facebook_testing",
        "/GAM_NETWORK_CODE/testing/in_feed_video_optional",
        "/GAM_NETWORK_CODE/testing/display_300_250",
        "/GAM_NETWORK_CODE/testing/display_300_600",
        "/GAM_NETWORK_CODE/testing/constructed_native",
        "/GAM_NETWORK_CODE/adx_native_test",
        "/GAM_NETWORK_CODE/testing/static_fsa",
        "/GAM_NETWORK_CODE/testing/static_fsa_multilink",
        "/GAM_NETWORK_CODE/testing/cinemaloop_vertical",
        "/GAM_NETWORK_CODE/testing/cinemaloop_horizontal",
        "/6499/example/native",
        "/6499/example/native-video",
        "/6499/example/native-backfill",
        "/GAM_NETWORK_CODE/testing/custom_template",
        "/GAM_NETWORK_CODE/testing/troubleshoot/collection"
    )

    private var customUnitIdOverrides: MutableSet<String>?
        get() = AppPreferences.sharedPreferences().getStringSet("pref_key_gam_unit_id_custom_overrides_set", null)
        /**
         * Null removes both the set and its stored count, so the two keys are always written or
         * cleared together.
         */
        private set(set) {
            val preferences = AppPreferences.sharedPreferences()
            val editor = preferences.edit()
            if (set == null) {
                editor.remove("pref_key_gam_unit_id_custom_overrides_set")
                editor.remove("pref_key_gam_unit_id_custom_overrides_set_size")
            } else {
                editor.putStringSet("pref_key_gam_unit_id_custom_overrides_set", set)
                editor.putInt("pref_key_gam_unit_id_custom_overrides_set_size", set.size)
            }
            // apply() writes to disk in the background, but the in-memory preferences change at
            // once, so the getter sees the new value straight away.
            editor.apply()
        }

    var flcpmOverride: String?
        get() = AppPreferences.sharedPreferences().getString("pref_key_flcpm_override", null)
        set(flcpmOverride) {
            val preferences = AppPreferences.sharedPreferences()
            val editor = preferences.edit()
            if (flcpmOverride == null) {
                editor.remove("pref_key_flcpm_override")
            } else {
                editor.putString("pref_key_flcpm_override", flcpmOverride)
            }
            editor.apply()
        }

    var prerollAdUnitIdOverride: String?
        get() = AppPreferences.sharedPreferences().getString("pref_key_preroll_ad_unit_id_override", null)
        set(prerollAdUnitIdOverride) {
            val preferences = AppPreferences.sharedPreferences()
            val editor = preferences.edit()
            if (prerollAdUnitIdOverride == null) {
                editor.remove("pref_key_preroll_ad_unit_id_override")
            } else {
                editor.putString("pref_key_preroll_ad_unit_id_override", prerollAdUnitIdOverride)
            }
            editor.apply()
        }

    var gamUnitIdOverride: String?
        get() = AppPreferences.sharedPreferences().getString("pref_key_gam_unit_id_override", null)
        set(gamUnitIdOverride) {
            val preferences = AppPreferences.sharedPreferences()
            val editor = preferences.edit()
            if (gamUnitIdOverride == null) {
                editor.remove("pref_key_gam_unit_id_override")
            } else {
                editor.putString("pref_key_gam_unit_id_override", gamUnitIdOverride)
            }
            editor.apply()
        }

    fun showGamUnitIdDialog(context: Context, onUnitIdOverrideChanged: () -> Unit) {
        val noOverrideStr = "(No override)"
        val customOverrideStr = "(Add custom ad unit ID\u2026)"
        val customUnitIdSet = customUnitIdOverrides
        // A linked set keeps insertion order and drops repeats, so index 0 is always the
        // no-override entry and the last index is always the add entry.
        val unitIdOverrides = linkedSetOf(noOverrideStr)
        if (customUnitIdSet != null) {
            unitIdOverrides.addAll(customUnitIdSet)
        }
        unitIdOverrides.addAll(knownTestUnitIds)
        unitIdOverrides.add(customOverrideStr)
        val array = unitIdOverrides.toTypedArray()
        // When the stored ID is not in the list, indexOf gives -1 and no item is checked. With no
        // custom IDs and the override set to celtra3, the index is 3, because index 0 is the
        // no-override entry and celtra1 sits at index 1.
        var selected = if (gamUnitIdOverride == null) 0 else array.indexOf(gamUnitIdOverride)
        b_2(context)
            .setUpperCaseTitle("Override GAM ad unit ID")
            .setSingleChoiceItems(array, selected) { dialog: DialogInterface, which: Int ->
                selected = which
                // The last entry opens the dialog for entering a custom unit ID
                if (selected == array.lastIndex) {
                    // Choosing the add entry dismisses the chooser at once, so any selection made
                    // earlier in it is dropped without being saved.
                    dialog.dismiss()
                    showCustomUnitIdDialog(context, onUnitIdOverrideChanged)
                }
            }
            .setPositiveButton(StringResources.ok_button) { _: DialogInterface?, _: Int ->
                val result: String? = if (selected == 0) null else array.getOrNull(selected)
                // Index 0 maps to null, and getOrNull also turns -1 (nothing checked) into null,
                // so OK with no choice clears the override. The callback runs only when the stored
                // value actually changes.
                if (gamUnitIdOverride != result) {
                    gamUnitIdOverride = result
                    onUnitIdOverrideChanged.invoke()
                }
            }
            .setNegativeButton(StringResources.cancel_button, null)
            .setNeutralButton("Reset") { _: DialogInterface?, _: Int ->
                customUnitIdOverrides = null
                // Reset always deletes the custom ID list, but it clears the override and notifies
                // the caller only when an override was set.
                if (gamUnitIdOverride != null) {
                    gamUnitIdOverride = null
                    onUnitIdOverrideChanged.invoke()
                }
            }
            .show()
    }

    private fun showCustomUnitIdDialog(context: Context, onUnitIdOverrideChanged: () -> Unit) {
        val dialogView = View.inflate(context, Layout.text_input_dialog, null)
        val editText = dialogView.findViewById<EditText>(Id.text_input)
        // The field starts with the shared prefix, and the cursor is moved to the end so that
        // typing continues after it.
        editText.setText("/GAM_NETWORK_CODE/", TextView.BufferType.EDITABLE)
        editText.setSelection(editText.text.length)

        // The dismiss listener runs after Add, Cancel or back, and the reopened chooser rereads
        // the preferences, so a newly added ID appears in its list. The new ID is not selected
        // automatically.
        val dialog = b_2(context)
            .setUpperCaseTitle("Enter custom GAM unit ID")
            .setView(dialogView)
            .setPositiveButton(StringResources.add_button) { _: DialogInterface?, _: Int ->
                val customUnitId = editText.text.toString().trim().replace(" ", "")
                // The input is trimmed and all spaces are stripped, so " /a /b " becomes "/a/b".
                // IDs already among the fixed test IDs are skipped because the chooser lists them
                // anyway.
                if (!knownTestUnitIds.contains(customUnitId)) {
                    // A new set is assigned through the private setter, so the stored count is
                    // updated along with the set.
                    customUnitIdOverrides = (customUnitIdOverrides
                        ?: mutableSetOf())
                        .apply { add(customUnitId) }
                }
            }
            .setNegativeButton(StringResources.cancel_button, null)
            // Return to the unit ID chooser once this dialog closes
            .setOnDismissListener { showGamUnitIdDialog(context, onUnitIdOverrideChanged) }
            .create()
        // Asking for the soft keyboard before show() makes it open together with the dialog;
        // requestFocus afterwards puts typing into the field.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        editText.requestFocus()
    }

    fun showFlcpmOverrideDialog(context: Context, onFlcpmOverrideChanged: () -> Unit) {
        val dialogView = View.inflate(context, Layout.text_input_dialog, null)
        val editText = dialogView.findViewById<EditText>(Id.text_input)
        // Only the keyboard type changes; the field's key handling stays as it was.
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        // A null override leaves the field empty. selectAll lets new typing replace an existing
        // value.
        editText.setText(flcpmOverride)
        editText.selectAll()
        val dialog = b_2(context)
            .setUpperCaseTitle("Enter FLCPM override")
            .setView(dialogView)
            .setPositiveButton(StringResources.save_button) { _: DialogInterface?, _: Int ->
                val textValue = editText.text.toString().trim()
                val result = textValue.emptyToNull()
                // The trimmed text passes through emptyToNull, and the setter and callback run
                // only when the result differs from the stored value.
                if (flcpmOverride != result) {
                    flcpmOverride = result
                    onFlcpmOverrideChanged.invoke()
                }
            }
            .setNegativeButton(StringResources.cancel_button, null)
            .setNeutralButton(StringResources.clear_button) { _: DialogInterface?, _: Int ->
                flcpmOverride = null
                // Unlike Save, Clear always notifies the caller, even when no override was stored.
                onFlcpmOverrideChanged.invoke()
            }
            .create()
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        editText.requestFocus()
    }

    /**
     * Same flow as the FLCPM dialog, but the field keeps its default keyboard, so any text can be
     * entered.
     */
    fun showPrerollAdOverrideDialog(context: Context, onPrerollAdOverrideChanged: () -> Unit) {
        val dialogView = View.inflate(context, Layout.text_input_dialog, null)
        val editText = dialogView.findViewById<EditText>(Id.text_input)
        editText.setText(prerollAdUnitIdOverride)
        editText.selectAll()
        val dialog = b_2(context)
            .setUpperCaseTitle("Enter pre-roll ad override")
            .setView(dialogView)
            .setPositiveButton(StringResources.save_button) { _: DialogInterface?, _: Int ->
                val textValue = editText.text.toString().trim()
                val result = textValue.emptyToNull()
                if (prerollAdUnitIdOverride != result) {
                    prerollAdUnitIdOverride = result
                    onPrerollAdOverrideChanged.invoke()
                }
            }
            .setNegativeButton(StringResources.cancel_button, null)
            .setNeutralButton(StringResources.clear_button) { _: DialogInterface?, _: Int ->
                prerollAdUnitIdOverride = null
                // As with FLCPM, Clear notifies the caller even when nothing was stored.
                onPrerollAdOverrideChanged.invoke()
            }
            .create()
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        editText.requestFocus()
    }
}
