package host

import android.app.AlertDialog
import android.content.Context
import app.R
import java.util.Locale

/**
 * A small dialog that offers to open one suggested item (such as an FAQ article) and reports the
 * choice; at most one is open at a time.
 */
class SelectionMenu(private val context: Context) {

    /** Hears the user's choice. */
    fun interface SelectionCallback {
        fun onSelected(value: String)
    }

    private var dialog: AlertDialog? = null

    /** Offers to open item [id] (in [language]) under [title]; the choice reports [id]. */
    fun show(id: String, language: String, title: String?, callback: SelectionCallback) {
        dismiss()
        val languageName = Locale.forLanguageTag(language).getDisplayLanguage(Locale.getDefault())
        dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(context.getString(R.string.chat_faq_open_prompt, languageName))
            .setPositiveButton(R.string.chat_faq_open) { _, _ -> callback.onSelected(id) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
