package flipboard.service

import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Where the app's API server is: the saved override ("pref_key_flap_base_url_override", set from
 * the internal tools or by a test that starts a local server) or the default
 * https://api.newsapp.example.
 */
object FlapConfig {
    const val DEFAULT_BASE_URL = "https://api.newsapp.example"
    const val PREF_KEY_BASE_URL_OVERRIDE = "pref_key_flap_base_url_override"

    /** The base URL in use. */
    @JvmStatic
    fun baseUrl(): String = AppPreferences.getSharedPreferences().getString(PREF_KEY_BASE_URL_OVERRIDE, null) ?: DEFAULT_BASE_URL

    /** Saves [url] as the override (null: back to the default); the API client follows at once. */
    @JvmStatic
    fun setBaseUrl(url: String?) {
        AppPreferences.getSharedPreferences().edit().apply {
            if (url == null) remove(PREF_KEY_BASE_URL_OVERRIDE) else putString(PREF_KEY_BASE_URL_OVERRIDE, url)
        }.commit()
    }

    /**
     * Asks for a new base URL in a dialog; [onChanged] runs when the user saved one that differs
     * from the current URL. An empty entry resets to the default.
     */
    @JvmStatic
    fun addListener(context: Context, onChanged: () -> Unit) {
        val input = EditText(context).apply {
            setRawInputType(InputType.TYPE_TEXT_VARIATION_URI)
            setText(baseUrl())
            selectAll()
        }
        MaterialAlertDialogBuilder(context)
            .setTitle("Flap base URL")
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val entered = input.text.toString().trim()
                val newUrl = if (entered.isEmpty()) null else entered
                if (newUrl != null && newUrl.toHttpUrlOrNull() == null) {
                    Toast.makeText(context, "Invalid URL", Toast.LENGTH_LONG).show()
                    return@setPositiveButton
                }
                val old = baseUrl()
                setBaseUrl(newUrl)
                if (old != baseUrl()) onChanged()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
