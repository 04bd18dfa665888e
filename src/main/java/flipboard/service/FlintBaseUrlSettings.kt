/*
 * Keeps developer overrides in shared preferences (a Flint base URL choice, a set of custom base
 * URLs, an ad override and an order override) and shows the dialogs that edit them.
 * showBaseUrlDialog lists the app default, saved custom URLs, the known URLs and an "add" entry.
 * Picking the add entry closes the list and opens showCustomBaseUrlDialog. Closing that dialog in
 * any way reopens the list, rebuilt so that a newly saved URL appears. Callers pass a callback
 * that runs after a value changes, so they can react to the new setting.
 */
package flipboard.service

import android.content.Context
import android.text.InputType
import android.view.View
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import res.Id
import res.Layout
import res.StringResources
import app.cache.setUpperCaseTitle
import qa.b_2
import util.emptyToNull

/**
 * Provide a UI for flint base url settings
 */
internal object FlintBaseUrlSettings {
    private const val PREFIX_LENGTH = 8
    private const val DEFAULT_BASE_URL = "https://ad.newsapp.example"
    /**
     * A linked set keeps insertion order, so the list shows these URLs in this order. Entered URLs
     * that match one of them are not stored again as custom.
     */
    private val KNOWN_BASE_URLS = linkedSetOf(DEFAULT_BASE_URL, "https://ad-beta.newsapp.example")

    // Saved base url override if there is one, otherwise the default
    @JvmStatic
    fun getBaseUrl(): String = getBaseUrlOverride() ?: DEFAULT_BASE_URL

    /**
     * Always the built-in URL, whatever override is saved.
     */
    @JvmStatic
    fun getDefaultBaseUrl(): String = DEFAULT_BASE_URL

    fun getAdOverride(): String? {
        return AppPreferences.getSharedPreferences().getString("ad_override", null)
    }

    /**
     * A null argument removes the key, so getAdOverride returns null afterwards rather than a
     * stored empty value.
     */
    fun setAdOverride(adOverride: String?) {
        with(AppPreferences.getSharedPreferences().edit()) {
            if (adOverride == null) {
                remove("ad_override")
            } else {
                putString("ad_override", adOverride)
            }
            apply()
        }
    }

    fun getOrderOverride(): String? {
        return AppPreferences.getSharedPreferences().getString("order_override", null)
    }

    fun setOrderOverride(orderOverride: String?) {
        with(AppPreferences.getSharedPreferences().edit()) {
            if (orderOverride == null) {
                remove("order_override")
            } else {
                putString("order_override", orderOverride)
            }
            apply()
        }
    }

    /**
     * Null means no override, which getBaseUrl turns into DEFAULT_BASE_URL.
     */
    private fun getBaseUrlOverride(): String? {
        return AppPreferences.getSharedPreferences().getString("pref_key_flint_base_url_override", null)
    }

    private fun saveBaseUrlOverride(baseUrl: String?) {
        with(AppPreferences.getSharedPreferences().edit()) {
            if (baseUrl == null) {
                remove("pref_key_flint_base_url_override")
            } else {
                putString("pref_key_flint_base_url_override", baseUrl)
            }
            apply()
        }
    }

    private fun getCustomOverrides(): MutableSet<String>? {
        return AppPreferences.getSharedPreferences().getStringSet("pref_key_flint_base_url_custom_overrides_set", null)
    }

    /**
     * The set and a separate size entry are written or removed together.
     */
    private fun saveCustomOverrides(stringSet: MutableSet<String>?) {
        with(AppPreferences.getSharedPreferences().edit()) {
            if (stringSet == null) {
                remove("pref_key_flint_base_url_custom_overrides_set")
                remove("pref_key_flint_base_url_custom_overrides_set_size")
            } else {
                putStringSet("pref_key_flint_base_url_custom_overrides_set", stringSet)
                putInt("pref_key_flint_base_url_custom_overrides_set_size", stringSet.size)
            }
            apply()
        }
    }

    private fun showCustomBaseUrlDialog(context: Context, onBaseUrlChanged: () -> Unit) {
        val customBaseUrlDialogRoot = View.inflate(context, Layout.text_input_dialog, null)
        val customBaseUrlEditText = customBaseUrlDialogRoot.findViewById<EditText>(Id.text_input)
        with (customBaseUrlEditText) {
            setRawInputType(InputType.TYPE_TEXT_VARIATION_URI)
            setText("https://" + ".newsapp.example", TextView.BufferType.EDITABLE)
            setSelection(PREFIX_LENGTH)
        }
        val customBaseUrlDialog = b_2(context).setUpperCaseTitle("Enter custom Flint base URL")
            .setView(customBaseUrlDialogRoot)
            .setPositiveButton(StringResources.add_button) { _, _ ->
                val customBaseUrl = customBaseUrlEditText.text.toString().trim()
                // toHttpUrlOrNull gives null for text that is not an http or https URL. The entry
                // is then dropped, and the dialog still closes, which reopens the list.
                if (customBaseUrl.toHttpUrlOrNull() == null) {
                    Toast.makeText(context, "Custom Flint base URL is invalid!", Toast.LENGTH_LONG).show()
                    return@setPositiveButton
                }
                if (customBaseUrl !in KNOWN_BASE_URLS) {
                    // Known URLs are already added to every list, so only other URLs join the
                    // stored custom set.
                    val customOverrides = getCustomOverrides() ?: mutableSetOf()
                    customOverrides.add(customBaseUrl)
                    saveCustomOverrides(customOverrides)
                }
            }
            .setNegativeButton(StringResources.cancel_button, null)
            .setOnDismissListener {
                // Runs on add, cancel or back alike. The list is rebuilt here, so the new URL
                // appears.
                showBaseUrlDialog(context, onBaseUrlChanged)
            }.create()
        // Asks for the soft keyboard as soon as the dialog shows.
        customBaseUrlDialog.window?.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
        customBaseUrlDialog.show()
        customBaseUrlEditText.requestFocus()
    }

    fun showBaseUrlDialog(context: Context, onBaseUrlChanged: () -> Unit) {
        // In the resulting array, index 0 always means "no override" and the last index is the add
        // entry. Because this is a set, a URL saved both as custom and as known appears once. The
        // default URL also appears on its own, because the label of entry 0 is different text.
        val choices = mutableSetOf<String>().apply {
            add("(Follow app default):\n$DEFAULT_BASE_URL")
            getCustomOverrides()?.let { addAll(it) }
            addAll(KNOWN_BASE_URLS)
            add("(Add custom URL…)")
        }.toTypedArray()
        // The elvis operator only covers "no saved override". A saved URL that is missing from
        // choices gives -1, which leaves no item checked.
        var selectedIndex = getBaseUrlOverride()?.let { override ->
            choices.indexOf(override)
        } ?: 0
        b_2(context).setUpperCaseTitle("Override Flint base URL")
            .setSingleChoiceItems(choices, selectedIndex) { dialog, which ->
                selectedIndex = which
                // Picking the add entry closes this list and hands over to the entry dialog. That
                // dialog reopens the list when it closes.
                if (which == choices.lastIndex) {
                    dialog.dismiss()
                    showCustomBaseUrlDialog(context, onBaseUrlChanged)
                }
            }.setPositiveButton(StringResources.done_button) { _, _ ->
                val oldBaseUrl = getBaseUrl()
                // Index 0, or any index outside choices (through getOrNull), stores null and
                // removes the override.
                saveBaseUrlOverride(if (selectedIndex == 0) null else choices.getOrNull(selectedIndex))

                if (oldBaseUrl != getBaseUrl()) {
                    onBaseUrlChanged()
                }
            }
            .setNegativeButton(StringResources.cancel_button, null)
            .setNeutralButton("Reset") { _, _ ->
                saveCustomOverrides(null)
                val oldBaseUrl = getBaseUrl()
                saveBaseUrlOverride(null)
                if (oldBaseUrl != getBaseUrl()) {
                    onBaseUrlChanged()
                }
            }.show()
    }

    fun showAdOverrideDialog(context: Context, onAdOverrideChanged: () -> Unit) {
        val adOverrideDialogRoot = View.inflate(context, Layout.text_input_dialog, null)
        val adOverrideEditText = adOverrideDialogRoot.findViewById<EditText>(Id.text_input)
        // Prefilled with the current value and fully selected, so typing replaces it.
        adOverrideEditText.setText(getAdOverride())
        adOverrideEditText.selectAll()
        val adOverrideDialog = b_2(context).setUpperCaseTitle("Enter ad override")
            .setView(adOverrideDialogRoot)
            .setPositiveButton(StringResources.set_button) { _, _ ->
                val adOverride = adOverrideEditText.text.toString().trim().emptyToNull()
                // The value is saved, and the callback runs, only when the trimmed entry differs
                // from what is stored.
                if (getAdOverride() != adOverride) {
                    setAdOverride(adOverride)
                    onAdOverrideChanged()
                }
            }
            .setNegativeButton(StringResources.cancel_button, null)
            .setNeutralButton(StringResources.clear_button) { _, _ ->
                setAdOverride(null)
                // Clear always runs the callback, even if no override was stored.
                onAdOverrideChanged()
            }.create()
        adOverrideDialog.window?.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
        adOverrideDialog.show()
        adOverrideEditText.requestFocus()
    }

    fun showOrderOverrideDialog(context: Context, onOrderOverrideChanged: () -> Unit) {
        val orderOverrideDialogRoot = View.inflate(context, Layout.text_input_dialog, null)
        val orderOverrideEditText = orderOverrideDialogRoot.findViewById<EditText>(Id.text_input)
        // Number input class, so the keyboard offers digits for the order value.
        orderOverrideEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        orderOverrideEditText.setText(getOrderOverride())
        orderOverrideEditText.selectAll()
        val orderOverrideDialog = b_2(context).setUpperCaseTitle("Enter order override")
            .setView(orderOverrideDialogRoot)
            .setPositiveButton(StringResources.set_button) { _, _ ->
                val orderOverride = orderOverrideEditText.text.toString().trim().emptyToNull()
                // Same check as the ad dialog: the save and the callback happen only on a real
                // change.
                if (getOrderOverride() != orderOverride) {
                    setOrderOverride(orderOverride)
                    onOrderOverrideChanged()
                }
            }
            .setNegativeButton(StringResources.cancel_button, null)
            .setNeutralButton(StringResources.clear_button) { _, _ ->
                setOrderOverride(null)
                // Like the ad dialog's Clear, this runs the callback even when nothing was stored.
                onOrderOverrideChanged()
            }.create()
        orderOverrideDialog.window?.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
        orderOverrideDialog.show()
        orderOverrideEditText.requestFocus()
    }
}
