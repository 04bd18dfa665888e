package text

import androidx.core.text.HtmlCompat

/** Makes server text fit for display: markup and entities out, space trimmed. */
object TextCleaner {
    /** [text] as plain text, or null when there is none left. */
    fun clean(text: String?): String? {
        if (text == null) return null
        val plain = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
        return plain.ifEmpty { null }
    }
}
