package flipboard.gui.section

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.TextView
import res.R

/** The "terms and privacy" line of the sign-in screens, with its two links. */
object LegalTextHelper {
    /** The app's terms of use. */
    const val TERMS_URL = "https://www.newsapp.example/terms"

    /** The app's privacy policy. */
    const val PRIVACY_URL = "https://www.newsapp.example/privacy"

    /** Puts the line in [textView] with tappable terms and privacy links (tagged with [navFrom]). */
    @JvmStatic
    fun setupTermsAndPrivacy(textView: TextView, navFrom: String) {
        val context = textView.context
        val terms = context.getString(R.string.legal_terms_link)
        val privacy = context.getString(R.string.legal_privacy_link)
        val text = SpannableStringBuilder(context.getString(R.string.legal_agreement_prefix)).append(' ')
        appendLink(text, terms, "$TERMS_URL?from=$navFrom")
        text.append(' ').append(context.getString(R.string.legal_and)).append(' ')
        appendLink(text, privacy, "$PRIVACY_URL?from=$navFrom")
        textView.text = text
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun appendLink(text: SpannableStringBuilder, label: String, url: String) {
        val start = text.length
        text.append(label)
        text.setSpan(URLSpan(url), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
